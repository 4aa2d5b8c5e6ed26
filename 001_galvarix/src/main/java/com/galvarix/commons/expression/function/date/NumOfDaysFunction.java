/*
 * Implements NUM_OF_DAYS: takes two Dates and returns the whole days from the first to the second
 * as a Double. Both arguments must be Dates, or InvalidAttributeTypeException is raised.
 */
package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NumOfDaysFunction extends DateFunction {

    public static final String FUNCTION_NAME = "NUM_OF_DAYS";

    public NumOfDaysFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        for (int i = 0; i < 2; i++) {
            if (!(params.get(i) instanceof Date)) {
                throw new InvalidAttributeTypeException("Expected Date for array element, but found " + params.get(i).getClass().getName());
            }
        }

        // Second minus first, so argument order sets the sign; a second date earlier than the
        // first gives a negative count.
        long millis = ((Date) params.get(1)).getTime() - ((Date) params.get(0)).getTime();

        // toDays truncates toward zero on raw milliseconds, so 36 hours gives 1 and -36 hours
        // gives -1.
        return (double) TimeUnit.MILLISECONDS.toDays(millis);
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
