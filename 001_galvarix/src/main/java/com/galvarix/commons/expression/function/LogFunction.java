/*
 * LOG function: logarithm of the first numeric param, in base 10 unless a second param gives the
 * base.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

public class LogFunction extends Function {

    public static final String FUNCTION_NAME = "LOG";

    public LogFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Double resolve(ArrayList params) throws Exception {
        // Slot 0 holds the value and slot 1 the base, which stays 10 when only one param is given.
        double[] ps = {0, 10};
        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) instanceof Number) {
                ps[i] = ((Number) params.get(i)).doubleValue();
            } else {
                throw new InvalidAttributeTypeException("Expected Integer or Double for array element, but found " + params.get(i).getClass().getName());
            }
        }
        // Change of base: LOG(8; 2) is ln 8 / ln 2, about 3.0; a value of 0 gives -Infinity and a
        // negative value NaN, with no exception.
        return Math.log(ps[0]) / Math.log(ps[1]);
    }

    @Override
    public int getMaxParams() {
        return 2;
    }

    @Override
    public int getMinParams() {
        return 1;
    }
}
