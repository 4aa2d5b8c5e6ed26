/*
 * MAX function: the largest of one or more evaluated numeric params, returned as a Double.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

public class MaxFunction extends Function {

    public static final String FUNCTION_NAME = "MAX";

    public MaxFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        // Starting at negative infinity lets the first number always win: MAX(3; -1; 7) goes
        // -Infinity, 3, 3, 7. An empty list would return -Infinity.
        double max = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) instanceof Number) {
                // Math.max returns NaN as soon as either side is NaN, and it stays NaN.
                max = Math.max(max, ((Number) params.get(i)).doubleValue());
            } else {
                throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(i).getClass().getName());
            }
        }
        return max;
    }

    @Override
    public int getMaxParams() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinParams() {
        return 1;
    }
}
