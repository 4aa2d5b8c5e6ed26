/*
 * Evaluates every expression function from parsed text: the helpers parse in a given time zone,
 * evaluate after parsing in GMT, and print dates as dd/MM/yyyy in GMT. One test runs a table of
 * calls and their printed results, one checks the today-based functions in two far-apart zones
 * against java.time, and one checks that wrong param counts fail at parse time and wrong types or
 * date fields fail at evaluation.
 */
package com.galvarix.commons.expression;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.exception.InvalidExpressionException;
import com.galvarix.commons.expression.function.date.DateFunction;
import com.galvarix.commons.expression.visitor.ReadExpressionVisitorFactory;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;
import org.junit.jupiter.api.Test;

/** Every function evaluated through ResolveExpressionVisitor from parsed text. */
public class ExpressionFunctionsTest {

    /**
     * Used both to read dates and to print them, so a parsed '15/03/2024' prints back unchanged.
     */
    static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    static ExpressionElement parse(String text, TimeZone zone) throws Exception {
        return (ExpressionElement) ReadExpressionVisitorFactory.getInstance(text, zone).handleExpression();
    }

    static Object eval(String text) throws Exception {
        return new ResolveExpressionVisitor(parse(text, GMT)).handleExpression();
    }

    static String show(Object value) {
        // Non-dates go through String.valueOf, so numeric results print as doubles such as "3.0".
        return value instanceof Date ? FastDateFormat.getInstance("dd/MM/yyyy", GMT).format(value) : String.valueOf(value);
    }

    @Test
    void everyFunctionEvaluatesFromText() throws Exception {
        // Params are separated by ';', numbers come back as doubles, and a lowercase name such as
        // abs is accepted. ROUND(-2.5) gives -2.0; WEEK_DAY gives 1 for Sunday 17/03/2024 and 6
        // for Friday 15/03/2024; NUM_OF_MONTHS counts whole months, so 15/01 to 14/03 is 1;
        // PREVIOUS_DATE with 1 steps back a month and clamps 31/03 to 29/02; with 3, LAST_DAY_OF
        // ends the half of February that holds the date, and with 5, LAST_DAY_OF and FIRST_DAY_OF
        // give the Saturday and Sunday bounding 13/03/2024.
        String[][] cases = {
            {"ABS(-2.5)", "2.5"}, {"abs(3)", "3.0"}, {"-ABS(-3)", "-3.0"},
            {"AVG(1; 2; 6)", "3.0"}, {"AVG(4)", "4.0"},
            {"MAX(1; 7; 3)", "7.0"}, {"MAX(-1)", "-1.0"}, {"MIN(1; 7; 3)", "1.0"}, {"MIN(-2; DATE_PART('15/03/2024'; 1))", "-2.0"},
            {"SQRT(16)", "4.0"}, {"SQRT(2.25)", "1.5"},
            {"POW(3)", "9.0"}, {"POW(2; 10)", "1024.0"},
            {"LOG(100)", "2.0"}, {"LOG(8; 2)", "3.0"},
            {"ROUND(2.567)", "3.0"}, {"ROUND(2.567; 2)", "2.57"}, {"ROUND(-2.5)", "-2.0"},
            {"BETWEEN(5; 1; 10)", "true"}, {"BETWEEN(11; 1; 10)", "false"}, {"!BETWEEN(11; 1; 10)", "true"},
            {"BETWEEN('b'; 'a'; 'c')", "true"}, {"BETWEEN('15/03/2024'; '01/03/2024'; '31/03/2024')", "true"},
            {"BETWEEN('01/04/2024'; '01/03/2024'; '31/03/2024')", "false"},
            {"IF(1 < 2; 'a'; 'b')", "a"}, {"IF(1 > 2; 'a'; 'b')", "b"},
            {"IN_LIST(3; 1; 2; 3)", "true"}, {"IN_LIST('x'; 'a'; 'b')", "false"}, {"IN_LIST(YEAR('15/03/2024'); 2023; 2024)", "true"},
            {"LEFT('galvarix'; 3)", "gal"}, {"LEFT('ab'; 5)", "ab"},
            {"LIKE('galvarix'; 'gal%')", "true"}, {"LIKE('galvarix'; 'g_l%x')", "true"}, {"LIKE('galvarix'; '%z%')", "false"},
            {"LIKE('a.c'; 'a_c')", "true"}, {"LIKE('abc'; 'a.c')", "false"},
            {"MONTH('15/03/2024')", "3.0"}, {"MONTH('01/12/2023')", "12.0"},
            {"YEAR('15/03/2024')", "2024.0"}, {"YEAR('01/12/2023')", "2023.0"},
            {"WEEK_DAY('15/03/2024')", "6.0"}, {"WEEK_DAY('17/03/2024')", "1.0"},
            {"NEW_DATE(15; 3; 2024)", "15/03/2024"}, {"NEW_DATE(31; 12; 1999) == '31/12/1999'", "true"},
            {"NUM_OF_DAYS('01/03/2024'; '15/03/2024')", "14.0"}, {"NUM_OF_DAYS('01/01/2024'; '01/01/2023')", "-365.0"},
            {"NUM_OF_MONTHS('15/01/2024'; '14/03/2024')", "1.0"}, {"NUM_OF_MONTHS('15/01/2024'; '15/03/2024')", "2.0"},
            {"NUM_OF_MONTHS('15/03/2024'; '16/01/2024')", "-1.0"},
            {"PREVIOUS_DATE('31/03/2024'; 0)", "31/03/2023"}, {"PREVIOUS_DATE('31/03/2024'; 1)", "29/02/2024"},
            {"PREVIOUS_DATE('31/03/2024'; 2)", "30/03/2024"}, {"PREVIOUS_DATE('31/03/2024'; 5)", "24/03/2024"},
            {"LAST_DAY_OF(0; '10/02/2024')", "31/12/2024"}, {"LAST_DAY_OF(1; '10/02/2024')", "29/02/2024"},
            {"LAST_DAY_OF(3; '10/02/2024')", "15/02/2024"}, {"LAST_DAY_OF(3; '20/02/2024')", "29/02/2024"},
            {"LAST_DAY_OF(5; '13/03/2024')", "16/03/2024"}, {"FIRST_DAY_OF(5; '13/03/2024')", "10/03/2024"},
            {"FIRST_DAY_OF(3; '20/02/2024')", "16/02/2024"}, {"DAY('15/03/2024')", "15.0"}, {"DAY('01/12/2023')", "1.0"},
            {"DATE_PART('20/03/2024'; 3)", "2.0"}, {"DATE_PART('20/03/2024'; 0)", "2024.0"},
            {"DATE_INTERVAL('15/03/2024'; '31/03/2024'; '10/03/2024'; -1; 0; 0; 1; 0; 0; -1; 0; 0; 32; 0; 0)", "true"},
            {"DATE_INTERVAL('15/03/2024'; '01/04/2024'; '10/03/2024'; -1; 0; 0; 1; 0; 0; -1; 0; 0; 32; 0; 0)", "false"},
        };
        for (String[] c : cases) {
            assertEquals(c[1], show(eval(c[0])), c[0]);
        }
        // RANDOM is checked only for its range, from 0 up to but not including 10.
        double random = (Double) eval("RANDOM(10)");
        assertTrue(random >= 0 && random < 10);

        // resolve() without params gives the date of the functions that compute one, through nested date functions
        DateFunction f = (DateFunction) parse("LAST_DAY_OF(1; PREVIOUS_DATE(NEW_DATE(15; 3; 2024); 0))", GMT);
        // PREVIOUS_DATE with 0 moves 15/03/2024 back a year, and LAST_DAY_OF with 1 takes the last
        // day of that month.
        assertEquals("31/03/2023", show(f.resolve()));
        // MONTH yields a number, not a date, so resolve() is refused.
        assertThrows(UnsupportedOperationException.class, () -> ((DateFunction) parse("MONTH('15/03/2024')", GMT)).resolve());
    }

    @Test
    void todayFunctionsUseTheReadersTimeZone() throws Exception {
        // 26 hours apart: the two zones never share the same date
        for (String zone : new String[] {"Pacific/Kiritimati", "Etc/GMT+12"}) {
            TimeZone tz = TimeZone.getTimeZone(zone);
            // Expected dates come from java.time, using today in the same zone the expression is
            // parsed in.
            LocalDate today = LocalDate.now(tz.toZoneId());
            // DAY_FROM_TODAY(-1) is yesterday, FIRST_DAY_OF(1; 1; -1) is the first day of last
            // month and LAST_DAY_OF(5; 2; 1) is the first Saturday from tomorrow on; the one-param
            // forms work on today.
            String[][] cases = {
                {"DAY_FROM_TODAY(-1)", day(today.minusDays(1))},
                {"FIRST_DAY_OF(1; 1; -1)", day(today.minusMonths(1).withDayOfMonth(1))},
                {"LAST_DAY_OF(5; 2; 1)", day(today.plusDays(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)))},
                {"LAST_DAY_OF(1; 0; 0)", day(today.with(TemporalAdjusters.lastDayOfMonth()))},
                {"FIRST_DAY_OF(1)", day(today.withDayOfMonth(1))}, {"LAST_DAY_OF(0)", day(today.withDayOfYear(today.lengthOfYear()))},
            };
            for (String[] c : cases) {
                // Evaluation through the visitor and a direct resolve() must give the same day.
                assertEquals(c[1], show(new ResolveExpressionVisitor(parse(c[0], tz)).handleExpression()), zone + " " + c[0]);
                assertEquals(c[1], show(((DateFunction) parse(c[0], tz)).resolve()), zone + " " + c[0]);
            }
        }
    }

    static String day(LocalDate date) {
        // Midnight UTC of the day, so printing in GMT shows that same day.
        return show(Date.from(date.atStartOfDay(ZoneOffset.UTC).toInstant()));
    }

    @Test
    void wrongCallsAreRefused() throws Exception {
        // a wrong number of params is refused by the reader
        for (String text : new String[] {"ABS(1; 2)", "POW(1; 2; 3)", "LEFT('a')", "IF(true; 1)", "IN_LIST(1)", "NUM_OF_DAYS('01/01/2024')", "LAST_DAY_OF(1; 2; 3; 4)"}) {
            Throwable e = assertThrows(InvalidExpressionException.class, () -> parse(text, GMT), text);
            // The reader wraps the refusal, so the test follows the cause chain to its root.
            while (e.getCause() != null) {
                e = e.getCause();
            }
            assertInstanceOf(InvalidParamValueException.class, e, text);
        }
        // a param of the wrong type is refused by the function
        for (String text : new String[] {"SQRT('x')", "MAX(1; 'x')", "LEFT(3; 1)", "LIKE('a'; 1)", "IF('a'; 1; 2)", "BETWEEN(true; 1; 2)",
                "MONTH(3)", "NUM_OF_MONTHS('01/01/2024'; 2)", "NEW_DATE('1'; 2; 2024)", "PREVIOUS_DATE(1; 1)"}) {
            // These parse without error and fail only when evaluated.
            assertThrows(InvalidAttributeTypeException.class, () -> eval(text), text);
        }
        // a date field that the function does not know
        assertThrows(InvalidParamValueException.class, () -> eval("PREVIOUS_DATE('15/03/2024'; 3)"));
        // Unlike the cases above, these fail with a value error rather than a type error.
        assertThrows(InvalidParamValueException.class, () -> eval("LAST_DAY_OF(2; '15/03/2024')"));
    }
}
