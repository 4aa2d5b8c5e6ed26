/*
 * Tests the text parser through the parse helper, which other test classes import along with GMT.
 * Covers operator precedence and printing, the cause carried by each parse error, the reader for
 * Excel and old CSV formulas, and that text from WriteExpressionVisitor parses back to the same
 * tree.
 */
package com.galvarix.commons.expression;

import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.exception.*;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.visitor.*;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class ParseExpressionTest {

    /**
     * Date literals are read in this fixed zone, so millisecond values in the tests do not depend
     * on the host's zone.
     */
    static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    static ExpressionElement parse(String text) throws Exception {
        // handleExpression returns Object, and the text reader gives an ExpressionElement.
        return (ExpressionElement) ReadExpressionVisitorFactory.getInstance(text, GMT).handleExpression();
    }

    @Test
    void parsesEveryKindOfElement() throws Exception {
        // Multiplication binds before addition and subtraction, which group from the left. Numbers
        // print as doubles, and a negated group prints as -(...).
        assertEquals("((1.0 + (2.0 * \"price\")) - -(3.0 / 4.5))", parse("1 + 2 * \"price\" - -(3 / 4.5)").toString());
        assertEquals("(((\"a\" == 'x') && !(\"b\" >= '15/03/2024')) || !\"c\")",
                parse("\"a\" == 'x' && !(\"b\" >= '15/03/2024') || !\"c\"").toString());
        assertEquals("((\"d\" != \"null\") && (\"@limit\" < DATE_PART(\"day\"; 1.0)))",
                parse("\"d\" != \"null\" && (\"@limit\" < date_part(\"day\"; 1))").toString());
        // !true folds to the constant false, day and month are padded to two digits, and the last
        // literal is not a real calendar day, so it is kept as written.
        assertEquals("((false && -DAY('01/02/2020')) && (\"x\" != '31/02/2024'))",
                parse("!true && -DAY('1/2/2020') && \"x\" != '31/02/2024'").toString());
        // Parentheses around a single number are dropped, and -(1) becomes the constant -1.0.
        assertEquals("(-1.0 + 2.0)", parse("-(1) + (2)").toString());
        // A ValueOperand built from only an invert char holds no value.
        assertNull(new ValueOperand('-').getValue());
    }

    @Test
    void refusesBadExpressions() {
        // Each pair gives a bad text and the exception class expected as the cause of the
        // InvalidExpressionException that parse throws.
        Object[][] cases = {
            {"(1 + 2", UnbalancedParenthesesExpression.class}, {" ", EmptyExpressionException.class},
            {"()", EmptyExpressionException.class}, {"1 +\n2", EOLNotSupportedException.class},
            {"1,5 * 2", InvalidDecimalSeparatorException.class}, {"1 + abc", UnknownTokenInExpressionException.class},
            {"DAY + 1", MissingParenthesesForFunctionException.class}, {"1 +", InvalidSubExpressionException.class},
            {"NOFUNC(1)", UnknownTokenInExpressionException.class}, {"DAY('01/01/2024'; 2)", InvalidParamValueException.class}};
        for (Object[] c : cases) {
            InvalidExpressionException e = assertThrows(InvalidExpressionException.class, () -> parse((String) c[0]));
            // The text is the assertion message, so a failing case names itself.
            assertEquals(c[1], e.getCause().getClass(), (String) c[0]);
        }
    }

    @Test
    void readsExcelAndOldCsvFormulas() throws Exception {
        // This reader takes bare field names and ',' between parameters. Its printed tree uses
        // quoted names and ';', like trees from the text parser.
        ExpressionElement e = (ExpressionElement) new ReadExcelAndOldCSVExpressionVisitor(
                "DATE_PART(sold_at, 1) * 2.5 + price / -4", GMT).handleExpression();
        assertEquals("((DATE_PART(\"sold_at\"; 1.0) * 2.5) + (\"price\" / -4.0))", e.toString());
    }

    @Test
    void writesTextThatParsesBackToTheSameTree() throws Exception {
        for (String text : new String[] {"-(\"a\" + 2) * (3 - \"b\") / -\"c\"",
                "\"a\" == 1 && (\"b\" == 'it\\'s' || !(\"c\" < '01/01/2024')) && !true",
                "-DATE_PART(\"d\"; 0) >= \"@min\" || \"e\" == \"null\""}) {
            ExpressionElement e = parse(text);
            // Written text must parse back to the same printed tree. This covers escaped quotes,
            // inversions, "null" and global variables.
            String written = (String) new WriteExpressionVisitor(e).handleExpression();
            assertEquals(e.toString(), parse(written).toString(), written);
        }
    }
}
