/*
 * LEFT function: returns the first n characters of a string, taking exactly two params, the string
 * and a numeric length.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class LeftFunction extends Function {

    public static final String FUNCTION_NAME = "LEFT";

    public LeftFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public String resolve(ArrayList params) throws Exception {
        // The string is checked before the length, so with both params wrong the error names the
        // first param's class.
        if (!(params.get(0) instanceof String)) {
            throw new InvalidAttributeTypeException("Expected String for array element, but found " + params.get(0).getClass().getName());
        } else if (!(params.get(1) instanceof Number)) {
            throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(1).getClass().getName());
        }

        // A fractional length truncates, so LEFT("abcdef"; 2.7) gives "ab"; a length beyond the
        // string returns the whole string and a negative one returns "".
        return StringUtils.left((String) params.get(0), ((Number) params.get(1)).intValue());
    }

    @Override
    public int getMaxParams() {
        return 2;
    }

    @Override
    public int getMinParams() {
        return 2;
    }
}
