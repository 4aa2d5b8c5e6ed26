// The `functions` and `resolve` objects that the JavaScript of WriteJSVisitor calls.
// Dates are epoch milliseconds, read in GMT as the Java date functions do.
const DAY = 864e5, u = t => new Date(t);
const today = () => { const n = new Date(); return Date.UTC(n.getUTCFullYear(), n.getUTCMonth(), n.getUTCDate()); };
const addMonths = (t, k) => { const d = u(t), y = d.getUTCFullYear(), m = d.getUTCMonth() + k;
  return Date.UTC(y, m, Math.min(d.getUTCDate(), u(Date.UTC(y, m + 1, 0)).getUTCDate())); };
const shift = (t, f, k) => [addMonths(t, 12 * k), addMonths(t, k), t + k * DAY][f];
const dayOf = (edge, f, a, b) => edge(f, b === undefined ? (a === undefined ? today() : a) : shift(today(), a, b));
const ymd = t => { const d = u(t); return [d.getUTCFullYear(), d.getUTCMonth(), d.getUTCDate(), d.getUTCDay()]; };
const first = (f, t) => { const [y, m, d, w] = ymd(t);
  return [Date.UTC(y, 0, 1), Date.UTC(y, m, 1), , Date.UTC(y, m, d < 16 ? 1 : 16), , Date.UTC(y, m, d - w)][f]; };
const last = (f, t) => { const [y, m, d, w] = ymd(t);
  return [Date.UTC(y, 11, 31), Date.UTC(y, m + 1, 0), , d < 16 ? Date.UTC(y, m, 15) : Date.UTC(y, m + 1, 0), , Date.UTC(y, m, d + 6 - w)][f]; };
const interval = (ref, p) => { const d = u(ref);
  if (p[2] == -1) d.setUTCFullYear(p[5]); else if (p[2] == 1) d.setUTCFullYear(d.getUTCFullYear() + p[5]);
  if (p[1] == -1) d.setUTCMonth(p[4] - 1); else if (p[1] == 1) d.setUTCMonth(d.getUTCMonth() + p[4]);
  if (p[0] == -1) { if (p[3] == 32) d.setUTCMonth(d.getUTCMonth() + 1, 0); else d.setUTCDate(p[3]); }
  else if (p[0] == 1) d.setUTCDate(d.getUTCDate() + p[3]);
  return d.getTime(); };
const functions = {
  avg: (...a) => a.reduce((s, x) => s + x, 0) / a.length,
  between: (v, l, h) => l <= v && v <= h,
  if: (c, t, e) => c ? t : e,
  inList: (v, ...l) => l.includes(v),
  left: (s, n) => s.substring(0, n),
  like: (s, p) => new RegExp('^' + p.replace(/[.*+?^${}()|[\]\\]/g, '\\$&').replace(/%/g, '.*').replace(/_/g, '.') + '$', 's').test(s),
  round: (x, d) => Math.round(x * Math.pow(10, d)) / Math.pow(10, d),
  random: x => Math.random() * x,
  dateInterval: (f, v, ref, ...p) => v >= interval(ref, p.slice(0, 6)) && v <= interval(ref, p.slice(6)),
  datePart: (t, p) => { const [y, m, d, w] = ymd(t); return [y, m + 1, d, d < 16 ? 1 : 2, , w + 1][p]; },
  dayFromToday: k => today() + k * DAY,
  day: t => u(t).getUTCDate(),
  firstDayOf: (f, a, b) => dayOf(first, f, a, b),
  lastDayOf: (f, a, b) => dayOf(last, f, a, b),
  month: t => u(t).getUTCMonth() + 1,
  year: t => u(t).getUTCFullYear(),
  weekDay: t => u(t).getUTCDay() + 1,
  newDate: (d, m, y) => Date.UTC(y, m - 1, d),
  numOfDays: (a, b) => Math.trunc((b - a) / DAY),
  numOfMonths: (a, b) => { const [y1, m1, d1] = ymd(a), [y2, m2, d2] = ymd(b), m = (y2 - y1) * 12 + m2 - m1;
    return m > 0 && d2 < d1 ? m - 1 : m < 0 && d2 > d1 ? m + 1 : m; },
  previousDate: (t, f) => [addMonths(t, -12), addMonths(t, -1), t - DAY, , , t - 7 * DAY][f]
};
// what the page around the expression holds: its columns, variables and client side functions
const page = { 'clientside-column': { c1: 4 }, 'clientside-variable': { rate: 0.5 }, 'clientside-function': { twice: id => 2 * page['clientside-column'][id] } };
const resolve = (kind, name, ...args) => kind == 'clientside-function' ? page[kind][name](...args) : page[kind][name];
