/*
 * ABS function: takes exactly one evaluated param and returns its absolute value as a Double.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

public class AbsFunction extends Function {

    public static final String FUNCTION_NAME = "ABS";

    public AbsFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        // Any Number subtype is accepted and widened to double first, so an Integer -5 gives 5.0;
        // any other type throws InvalidAttributeTypeException naming its class.
        if (params.get(0) instanceof Number) {
            return Math.abs(((Number) params.get(0)).doubleValue());
        } else {
            throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(0).getClass().getName());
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
}
