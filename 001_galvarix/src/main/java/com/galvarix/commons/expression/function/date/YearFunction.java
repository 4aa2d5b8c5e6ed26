/*
 * Implements YEAR: takes one Date, reads it in TIMEZONE_FOR_NO_USER_DATE_ADJUST and returns its
 * calendar year as a Double. A non-Date argument raises InvalidAttributeTypeException.
 */
package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class YearFunction extends DateFunction {

    public static final String FUNCTION_NAME = "YEAR";

    public YearFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        if (params.get(0) instanceof Date) {
            Calendar calendar = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
            calendar.setTime((Date) params.get(0));

            // The year comes from the fixed zone, so an instant at 23:30 on 31 December there
            // yields that year even where it is already January elsewhere.
            return (double) calendar.get(Calendar.YEAR);
        } else {
            throw new InvalidAttributeTypeException("Expected Date for array element, but found " + params.get(0).getClass().getName());
        }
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
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
