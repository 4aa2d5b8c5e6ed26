/*
 * Implements NUM_OF_MONTHS: takes two Dates, reads both in TIMEZONE_FOR_NO_USER_DATE_ADJUST and
 * returns the signed count of months from the first to the second as a Double. It compares
 * calendar year, month and day-of-month fields, not elapsed milliseconds.
 */
package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NumOfMonthsFunction extends DateFunction {

    public static final String FUNCTION_NAME = "NUM_OF_MONTHS";

    public NumOfMonthsFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        Calendar[] c = new Calendar[2];
        for (int i = 0; i < 2; i++) {
            if (params.get(i) instanceof Date) {
                c[i] = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
                c[i].setTime((Date) params.get(i));
            } else {
                throw new InvalidAttributeTypeException("Expected Date for array element, but found " + params.get(i).getClass().getName());
            }
        }

        // E.g. from 31 Jan 2024 to 15 Mar 2024: (2024 - 2024) * 12 + 2 - 0 = 2 months.
        int months = (c[1].get(Calendar.YEAR) - c[0].get(Calendar.YEAR)) * 12 + c[1].get(Calendar.MONTH) - c[0].get(Calendar.MONTH);
        // For that example, 15 - 31 = -16, so the adjustment below brings the result to 1;
        // reversed, -2 months with +16 days becomes -1.
        int days = c[1].get(Calendar.DAY_OF_MONTH) - c[0].get(Calendar.DAY_OF_MONTH);

        // a month that has not passed whole does not count
        if (months > 0 && days < 0) {
            months--;
        } else if (months < 0 && days > 0) {
            months++;
        }

        return (double) months;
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
