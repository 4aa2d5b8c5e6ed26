/*
 * IN_LIST function: true when the first evaluated param equals any later param, false otherwise.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Objects;

public class InListFunction extends Function {

    public static final String FUNCTION_NAME = "IN_LIST";

    public InListFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Boolean resolve(ArrayList params) throws Exception {
        for (int i = 1; i < params.size(); i++) {
            // Objects.equals also compares types, so Integer 1 and Double 1.0 don't match; two
            // nulls do match.
            if (Objects.equals(params.get(0), params.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getMaxParams() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinParams() {
        return 2;
    }
}
