/*
 * Implements NEW_DATE: builds a Date at midnight from three numbers, day, month and year in that
 * order, using a calendar in TIMEZONE_FOR_NO_USER_DATE_ADJUST. resolve() converts the three raw
 * parameters with getInt before delegating to resolve(ArrayList).
 */
package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NewDateFunction extends DateFunction {

    public static final String FUNCTION_NAME = "NEW_DATE";

    public NewDateFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        int[] ps = new int[3];
        for (int i = 0; i < 3; i++) {
            if (params.get(i) instanceof Number) {
                // intValue truncates a Double, so 5.9 becomes day 5.
                ps[i] = ((Number) params.get(i)).intValue();
            } else {
                throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(i).getClass().getName());
            }
        }

        Calendar calendar = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
        // clear zeroes the time fields, so the result has no leftover hours, minutes or
        // milliseconds.
        calendar.clear();
        // Parameters are day, month, year with a 1-based month, e.g. (5, 3, 2024) gives 5 March
        // 2024; a default Calendar is lenient, so (32, 1, 2024) rolls to 1 February 2024.
        calendar.set(ps[2], ps[1] - 1, ps[0]);

        return calendar.getTime();
    }

    @Override
    public int getMaxParams() {
        return 3;
    }

    @Override
    public int getMinParams() {
        return 3;
    }

    @Override
    public Date resolve() throws Exception {
        ArrayList ps = new ArrayList();

        for (int i = 0; i < 3; i++) {
            ps.add(getInt(getParams().get(i)));
        }

        return (Date) resolve(ps);
    }
}
