/*
 * Chooses a reader by the expression's shape: text starting with a brace that contains a quoted
 * clazz key, or a bare clazz key, goes to one of two JSON readers, and anything else goes to the
 * string reader.
 */
package com.galvarix.commons.expression.visitor;

import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class ReadExpressionVisitorFactory {

    public static ReadExpressionVisitor getInstance (String expression, TimeZone dateFunctionTimeZone) {
        if (StringUtils.trim (expression).startsWith ("{")) {
            // A quoted "clazz": never contains the bare clazz: substring, and brace text with
            // neither key falls through to the string reader.
            if (StringUtils.contains (expression, "\"clazz\":"))
                return new NewReadJsonExpressionVisitor (expression, dateFunctionTimeZone);
            else if (StringUtils.contains (expression, "clazz:"))
                return new ReadJsonExpressionVisitor (expression, dateFunctionTimeZone);
        }
        return new NewReadStringExpressionVisitor (expression, dateFunctionTimeZone);
    }

}
