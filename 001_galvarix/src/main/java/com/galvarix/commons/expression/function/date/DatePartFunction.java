package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePartFunction extends DateFunction {

    public static final String FUNCTION_NAME = "DATE_PART";

    public DatePartFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    public DatePartFunction(ExpressionElement date, ExpressionElement part, char invert) throws Exception {
        super(FUNCTION_NAME, invert);

        ArrayList<ExpressionElement> params = new ArrayList<ExpressionElement>(2);
        params.add(date);
        params.add(part);
        setParams(params);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        Object param = params.get(0);

        if (param == null) {
            return null;
        } else if (param instanceof Date) {
            Date date = (Date) param;

            param = params.get(1);
            Byte part;

            if (param instanceof Double) {
                part = ((Double) param).byteValue();
            } else if (param instanceof Integer) {
                part = ((Integer) param).byteValue();
            } else {
                throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + param.getClass().getName());
            }

            Calendar c = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
            c.setTime(date);

            switch (part) {
                case DATE_FIELD_DAY:
                    return c.get(Calendar.DAY_OF_MONTH);
                case DATE_FIELD_MONTH:
                    return c.get(Calendar.MONTH) + 1;
                case DATE_FIELD_YEAR:
                    return c.get(Calendar.YEAR);
                case DATE_FIELD_WEEK:
                    return c.get(Calendar.DAY_OF_WEEK);
                case DATE_FIELD_FORTNIGHT:
                    return c.get(Calendar.DAY_OF_MONTH) < 16 ? 1 : 2;
                default:
                    int[] expect = {DATE_FIELD_YEAR, DATE_FIELD_MONTH, DATE_FIELD_DAY, DATE_FIELD_FORTNIGHT, DATE_FIELD_WEEK};
                    throw new InvalidParamValueException(expect, part);
            }
        } else {
            throw new InvalidAttributeTypeException("Expected Date for array element, but found " + param.getClass().getName());
        }
    }

    @Override
    public int getMaxParams() {
        return 2;
    }

    @Override
    public int getMinParams() {
        return 2;
    }

    @Override
    public Date resolve() throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
