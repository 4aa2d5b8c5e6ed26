package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DayFromTodayFunction extends DateFunction {

    public static final String FUNCTION_NAME = "DAY_FROM_TODAY";
    public static final byte DAY_MODIFIER_YESTERDAY = -1;
    public static final byte DAY_MODIFIER_NONE = 0;
    public static final byte DAY_MODIFIER_TOMORROW = 1;

    public DayFromTodayFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    public DayFromTodayFunction(ExpressionElement dayModifier,
            char invert)
            throws Exception {

        super(FUNCTION_NAME, invert);

        ArrayList<ExpressionElement> params = new ArrayList<ExpressionElement>(1);
        params.add(dayModifier);
        setParams(params);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        Byte mod = DAY_MODIFIER_NONE;
        if (params.get(0) instanceof Double) {
            mod = ((Double) params.get(0)).byteValue();
        } else if (params.get(0) instanceof Integer) {
            mod = ((Integer) params.get(0)).byteValue();
        } else {
            throw new InvalidAttributeTypeException("Expected Integer ou Double for array element, but found " + params.get(0).getClass().getName());
        }

        return resolve(mod);
    }

    @Override
    public int getMaxParams() {
        return 1;
    }

    @Override
    public int getMinParams() {
        return 1;
    }

    @Override
    public Date resolve() throws Exception {
        return resolve(getByte(getParams().get(0)));
    }

    private Date resolve(Byte mod) throws ParseException {
        Calendar calendar = getUserCalendar();

        if (mod != DAY_MODIFIER_NONE) {

            calendar.add(Calendar.DAY_OF_MONTH, mod);
        }

        return calendar.getTime();
    }
}
