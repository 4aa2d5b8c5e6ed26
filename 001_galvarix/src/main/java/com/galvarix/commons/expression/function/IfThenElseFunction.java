/*
 * IF function: with three evaluated params, returns the second when the first is Boolean true and
 * the third when it is false.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

public class IfThenElseFunction extends Function {

    public static final String FUNCTION_NAME = "IF";

    public IfThenElseFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        if (params.get(0) instanceof Boolean) {
            // Both branches arrive already evaluated and may be of any type; only the chosen one
            // is returned.
            return ((Boolean) params.get(0)) ? params.get(1) : params.get(2);
        } else {
            throw new InvalidAttributeTypeException("Expected Boolean for array element, but found " + params.get(0).getClass().getName());
        }
    }

    @Override
    public int getMaxParams() {
        return 3;
    }

    @Override
    public int getMinParams() {
        return 3;
    }
}
