/*
 * Implements PREVIOUS_DATE: takes a Date and a field code and steps the date back one year, month,
 * day or week, in TIMEZONE_FOR_NO_USER_DATE_ADJUST. resolve() converts the raw parameters with
 * getDate and getByte and delegates to resolve(ArrayList). Any other field code raises
 * InvalidParamValueException listing the accepted codes.
 */
package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PreviuosDateFunction extends DateFunction {

    public static final String FUNCTION_NAME = "PREVIOUS_DATE";

    public PreviuosDateFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        // The date is checked before the number, so when both are wrong the error names the first
        // argument.
        if (!(params.get(0) instanceof Date)) {
            throw new InvalidAttributeTypeException("Expected Date for array element, but found " + params.get(0).getClass().getName());
        } else if (!(params.get(1) instanceof Number)) {
            throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(1).getClass().getName());
        }

        Calendar calendar = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
        calendar.setTime((Date) params.get(0));
        // byteValue truncates a Double, so 2.7 selects the same field as 2.
        byte field = ((Number) params.get(1)).byteValue();

        switch (field) {
            case DATE_FIELD_YEAR:
                calendar.add(Calendar.YEAR, -1);
                break;

            case DATE_FIELD_MONTH:
                // Calendar.add clamps the day when the target month is shorter, e.g. 31 March 2024
                // becomes 29 February 2024.
                calendar.add(Calendar.MONTH, -1);
                break;

            case DATE_FIELD_DAY:
                // The step crosses month boundaries, e.g. 1 March 2024 becomes 29 February 2024.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                break;

            case DATE_FIELD_WEEK:
                // A week is done as seven days back, so the weekday is kept.
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                break;

            default:
                int[] expect = {DATE_FIELD_YEAR, DATE_FIELD_MONTH, DATE_FIELD_DAY, DATE_FIELD_WEEK};
                throw new InvalidParamValueException(expect, field);
        }

        return calendar.getTime();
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
        ArrayList ps = new ArrayList();

        ps.add(getDate(getParams().get(0)));
        ps.add(getByte(getParams().get(1)));

        return (Date) resolve(ps);
    }
}
