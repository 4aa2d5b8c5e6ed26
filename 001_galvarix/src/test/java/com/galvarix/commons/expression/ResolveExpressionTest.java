/*
 * Evaluates parsed expressions with ResolveExpressionVisitor. The helper parses the text, binds
 * each identifier to the map value under its quoted name, registers two global variables and then
 * resolves the tree.
 */
package com.galvarix.commons.expression;

import static com.galvarix.commons.expression.ParseExpressionTest.parse;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.exception.arithmetic.DivideByZeroException;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.visitor.GetFieldsVisitor;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResolveExpressionTest {

    static Object resolve(String text, Map<String, Object> fields) throws Exception {
        ExpressionElement e = parse(text);
        for (IdentifierOperand field : (ArrayList<IdentifierOperand>) new GetFieldsVisitor(e).handleExpression()) {
            // A field with no map entry gets null, and that is what the "null" comparisons rely
            // on.
            field.setFieldValue(fields.get(field.getContent()));
        }
        ResolveExpressionVisitor resolver = new ResolveExpressionVisitor(e);
        // Globals are looked up by their @ name when the tree resolves.
        resolver.addGlobalVar("@limit", 7.0);
        resolver.addGlobalVar("@on", true);
        return resolver.handleExpression();
    }

    @Test
    void resolvesWithFieldValuesAndGlobalVariables() throws Exception {
        Map<String, Object> fields = Map.of("price", 10.0, "qty", 4.0, "flag", false, "name", "Ann",
                "day", new Date(1710460800000L)); // 15/03/2024 GMT
        // Trace: 10 * 2 + -4 = 16, then 16 / 2 = 8, then 8 - 7 = 1.0.
        assertEquals(1.0, resolve("(\"price\" * 2 + -\"qty\") / (1 + 1) - \"@limit\"", fields));
        assertEquals(true, resolve("DATE_PART('15/03/2024'; 1) == 3 && -DATE_PART(\"day\"; 0) < -2000"
                + " && DAY(\"day\") == 15 && !\"flag\" && \"@limit\" > 5 && !(1 > 2) && !false && !(\"flag\" || \"qty\" > 5)", fields));
        // "missing" has no entry, so it equals "null". The && chain binds before the trailing ||
        // false.
        assertEquals(true, resolve("\"name\" == 'Ann' && \"day\" >= '15/03/2024' && \"missing\" == \"null\""
                + " && \"name\" != \"null\" || false", fields));
        assertEquals(false, resolve("\"flag\" || \"qty\" <= 3 || !(\"price\" == 10)", fields));
        // The global is negated before the sum, so 2 + -7 = -5.0.
        assertEquals(-5.0, resolve("2 + -\"@limit\"", fields));
        assertEquals(false, resolve("!\"@on\"", fields));
        // qty is 4, so the divisor is zero.
        assertThrows(DivideByZeroException.class, () -> resolve("1 / (\"qty\" - 4)", fields));
    }
}
