/*
 * BETWEEN function: true when the first evaluated param lies between the second and third, both
 * ends included.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.Date;

public class BetweenFunction extends Function {

    public static final String FUNCTION_NAME = "BETWEEN";

    public BetweenFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    /**
     * Params are checked by setParams, so a list that isn't exactly three long throws.
     */
    public BetweenFunction(ArrayList<ExpressionElement> params, char invert) throws Exception {
        super(FUNCTION_NAME, params, invert);
    }

    @Override
    public Boolean resolve(ArrayList params) throws Exception {
        Comparable[] ps = new Comparable[3];
        for (int i = 0; i < 3; i++) {
            Object param = params.get(i);
            if (param instanceof Number) {
                // Converting every Number to Double lets an Integer 5 and a Double 5.0 compare as
                // equal.
                ps[i] = ((Number) param).doubleValue();
            } else if (param instanceof String || param instanceof Date) {
                // Strings compare by character order and dates by time; all three params must be
                // of one kind, since comparing a Double with a String throws ClassCastException.
                ps[i] = (Comparable) param;
            } else {
                throw new InvalidAttributeTypeException("Expected Number, String or Date for array element, but found " + param.getClass().getName());
            }
        }

        // Low bound is ps[1] and high bound ps[2]: BETWEEN(5; 1; 5) checks 1 <= 5 and 5 <= 5, so
        // it is true.
        return ps[1].compareTo(ps[0]) <= 0 && ps[0].compareTo(ps[2]) <= 0;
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
