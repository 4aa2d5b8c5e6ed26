/*
 * Reads expressions in Excel mode: default tokenizer syntax, parsed numbers, comma delimiters and
 * plain words as identifiers.
 */
package com.galvarix.commons.expression.visitor;

import java.util.TimeZone;

public class ReadExcelAndOldCSVExpressionVisitor extends NewReadStringExpressionVisitor {

    public ReadExcelAndOldCSVExpressionVisitor() {
        super(null, null, true);
    }

    public ReadExcelAndOldCSVExpressionVisitor(String expression, TimeZone tz) {
        super(expression, tz, true);
    }
}
