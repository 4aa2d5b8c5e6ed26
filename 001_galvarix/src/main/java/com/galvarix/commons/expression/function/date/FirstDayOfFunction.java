package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FirstDayOfFunction extends DateFunction {

    public static final String FUNCTION_NAME = "FIRST_DAY_OF";

    public FirstDayOfFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    public FirstDayOfFunction(ExpressionElement field, ExpressionElement fieldModifier, ExpressionElement modifier, char invert) throws Exception {
        super(FUNCTION_NAME, invert);

        ArrayList<ExpressionElement> params = new ArrayList<ExpressionElement>(3);
        params.add(field);
        params.add(fieldModifier);
        params.add(modifier);
        setParams(params);
    }

    public FirstDayOfFunction(ExpressionElement field, ExpressionElement dateModifier, char invert) throws Exception {
        super(FUNCTION_NAME, invert);

        ArrayList<ExpressionElement> params = new ArrayList<ExpressionElement>(2);
        params.add(field);
        params.add(dateModifier);
        setParams(params);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        Byte field = 0;
        if (params.get(0) instanceof Double) {
            field = ((Double) params.get(0)).byteValue();
        } else if (params.get(0) instanceof Integer) {
            field = ((Integer) params.get(0)).byteValue();
        } else {
            throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(0).getClass().getName());
        }

        int mod = 0;
        int fmod = 0;
        if (params.size() == 3) {
            if (params.get(1) instanceof Double) {
                fmod = ((Double) params.get(1)).byteValue();
            } else if (params.get(1) instanceof Integer) {
                fmod = ((Integer) params.get(1)).byteValue();
            } else {
                throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(1).getClass().getName());
            }

            if (params.get(2) instanceof Double) {
                mod = ((Double) params.get(2)).byteValue();
            } else if (params.get(2) instanceof Integer) {
                mod = ((Integer) params.get(2)).byteValue();
            } else {
                throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(2).getClass().getName());
            }

            return resolveDate(field, fmod, mod);

        } else if (params.size() == 2) {
            if (params.get(1) instanceof Date) {
                return resolveDate(field, (Date) params.get(1));
            } else {
                throw new InvalidAttributeTypeException("Expected Date for array element, but found " + params.get(1).getClass().getName());
            }
        }

        return resolveDate(field, fmod, mod);
    }

    private Date resolveDate(Byte field, int fmod, int mod) throws Exception {
        Calendar calendar = getUserCalendar();

        switch (fmod) {
            case DATE_FIELD_YEAR:
                calendar.add(Calendar.YEAR, mod);
                break;

            case DATE_FIELD_MONTH:
                calendar.add(Calendar.MONTH, mod);
                break;

            case DATE_FIELD_DAY:
                calendar.add(Calendar.DAY_OF_MONTH, mod);
                break;

            default:
                int[] exp = {DATE_FIELD_YEAR, DATE_FIELD_MONTH, DATE_FIELD_DAY};
                throw new InvalidParamValueException(exp, fmod);
        }

        switch (field) {
            case DATE_FIELD_YEAR:
                return resolveForYear(calendar);

            case DATE_FIELD_MONTH:
                return resolveForMonth(calendar);

            case DATE_FIELD_WEEK:
                return resolveForWeek(calendar);

            case DATE_FIELD_FORTNIGHT:
                return resolveForFortnight(calendar);

            default:
                int[] expect = {DATE_FIELD_YEAR, DATE_FIELD_MONTH, DATE_FIELD_FORTNIGHT, DATE_FIELD_WEEK};
                throw new InvalidParamValueException(expect, field);
        }
    }

    private Date resolveForYear(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private Date resolveForMonth(Calendar calendar) {
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private Date resolveForFortnight(Calendar calendar) {

        if (calendar.get(Calendar.DATE) < 16) {
            calendar.set(Calendar.DATE, 1);
        } else {
            calendar.set(Calendar.DATE, 16);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private Date resolveForWeek(Calendar calendar) {

        boolean firstDayIsMonday = calendar.getFirstDayOfWeek() == Calendar.MONDAY;
        boolean condition = firstDayIsMonday && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;

        if (!condition) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            calendar.add(Calendar.DATE, -1);
        } else {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    private Date resolveDate(Byte field, Date date) throws Exception {
        Calendar calendar = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
        calendar.setTime(date);

        switch (field) {
            case DATE_FIELD_YEAR:
                return resolveForYear(calendar);

            case DATE_FIELD_MONTH:
                return resolveForMonth(calendar);

            case DATE_FIELD_WEEK:
                return resolveForWeek(calendar);

            case DATE_FIELD_FORTNIGHT:
                return resolveForFortnight(calendar);

            default:
                int[] exp = {DATE_FIELD_YEAR, DATE_FIELD_MONTH, DATE_FIELD_FORTNIGHT, DATE_FIELD_WEEK};
                throw new InvalidParamValueException(exp, field);
        }
    }

    @Override
    public Date resolve() throws Exception {
        ArrayList ps = new ArrayList();

        ps.add(getInt(getParams().get(0)));

        if (getParams().size() == 3) {

            ps.add(getInt(getParams().get(1)));

            ps.add(getInt(getParams().get(2)));
        } else if (getParams().size() == 2) {
            ps.add(getDate(getParams().get(1)));
        }

        return (Date) resolve(ps);
    }

    @Override
    public int getMaxParams() {
        return 3;
    }

    @Override
    public int getMinParams() {
        return 1;
    }
}
