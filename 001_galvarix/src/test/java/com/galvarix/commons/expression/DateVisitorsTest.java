/*
 * Checks the date visitors: finding every DATE_INTERVAL call and resolving its bounds, and
 * rewriting comparisons on the field DIM_DATE_X so they cover the whole period holding the
 * compared date. The last part feeds a remapped expression back through ResolveExpressionVisitor,
 * with field values set by hand.
 */
package com.galvarix.commons.expression;

import static com.galvarix.commons.expression.ExpressionFunctionsTest.GMT;
import static com.galvarix.commons.expression.ExpressionFunctionsTest.parse;
import static com.galvarix.commons.expression.ExpressionFunctionsTest.show;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateIntervalFunction;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.visitor.FindDateIntervalsVisitor;
import com.galvarix.commons.expression.visitor.GetFieldsVisitor;
import com.galvarix.commons.expression.visitor.RemapFieldsToFactVisitor;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/** The date visitors. */
public class DateVisitorsTest {

    @Test
    void dateIntervalsAndTheirBounds() throws Exception {
        // from the 1st of the previous month to yesterday; from a month later to the end of that month
        ExpressionElement e = parse("DATE_INTERVAL(\"d\"; \"d\"; '15/03/2024'; -1; 1; 0; 1; -1; 0; 1; 0; 0; -1; 0; 0)"
                + " && (1 < 2 || !DATE_INTERVAL(\"d\"; \"d\"; NEW_DATE(15; 3; 2024); 0; 1; 0; 0; 1; 0; -1; 0; 0; 32; 0; 0))", GMT);
        // Both calls are found, the second even though it sits under an OR and a negation.
        ArrayList<DateIntervalFunction> found = (ArrayList<DateIntervalFunction>) new FindDateIntervalsVisitor(e).handleExpression();
        assertEquals(2, found.size());
        String[] bounds = new String[4];
        // The begin and end of call i go to slots 2i and 2i+1 of the array.
        for (int i = 0; i < 2; i++) {
            bounds[2 * i] = show(found.get(i).resolveBeginDate().getTime());
            bounds[2 * i + 1] = show(found.get(i).resolveEndDate().getTime());
        }
        // the second end comes before its begin, so it is taken from the begin
        assertArrayEquals(new String[] {"01/02/2024", "14/03/2024", "15/04/2024", "30/04/2024"}, bounds);
    }

    /** reads the comparison, resolves its fields to the DIM_DATE field of the granularity, and remaps it */
    static ExpressionElement remap(String text, String field, String innerIdentifier) throws Exception {
        ExpressionElement e = parse(text, GMT);
        GetFieldsVisitor fields = new GetFieldsVisitor(e);
        fields.handleExpression();
        // Every field gets the same name and inner identifier before the remapping visitor runs.
        for (IdentifierOperand f : fields.getIdentifiers()) {
            f.setFieldName(field);
            f.setInnerIdentifier(innerIdentifier);
        }
        RemapFieldsToFactVisitor visitor = new RemapFieldsToFactVisitor();
        visitor.setExpression(e);
        return (ExpressionElement) visitor.handleExpression();
    }

    @Test
    void dateFieldComparisonsAreRemappedToTheFactTable() throws Exception {
        // Each case holds the text, the inner identifier and the expected result; with "4" an
        // equality on 01/03/2024 widens to BETWEEN 01/03 and 31/03, with "14" 01/02 covers only
        // 01/02 to 15/02, and with "3" nothing changes.
        String[][] cases = {
            {"\"f\" == '01/03/2024'", "4", "BETWEEN(\"f\"; '01/03/2024'; '31/03/2024')"},
            {"\"f\" != '01/01/2024'", "2", "!BETWEEN(\"f\"; '01/01/2024'; '30/04/2024')"},
            {"!(\"f\" == '01/03/2024')", "4", "!BETWEEN(\"f\"; '01/03/2024'; '31/03/2024')"},
            {"!(\"f\" != '01/03/2024')", "4", "BETWEEN(\"f\"; '01/03/2024'; '31/03/2024')"},
            {"\"f\" == '01/11/2024'", "6", "BETWEEN(\"f\"; '01/11/2024'; '31/12/2024')"},
            {"\"f\" >= '01/07/2024'", "8", "(\"f\" >= '01/07/2024')"},
            {"\"f\" > '01/07/2024'", "8", "(\"f\" > '31/12/2024')"},
            {"\"f\" <= '01/04/2024'", "16", "(\"f\" <= '30/06/2024')"},
            {"\"f\" < '16/03/2024'", "14", "(\"f\" < '16/03/2024')"},
            {"\"f\" == '01/02/2024'", "14", "BETWEEN(\"f\"; '01/02/2024'; '15/02/2024')"},
            {"\"f\" == '16/02/2024'", "14", "BETWEEN(\"f\"; '16/02/2024'; '29/02/2024')"},
            {"\"f\" == 2024", "13", "BETWEEN(\"f\"; '01/01/2024'; '31/12/2024')"},
            {"\"f\" <= '2023'", "13", "(\"f\" <= '31/12/2023')"},
            {"\"f\" == '01/03/2024' && IF(\"f\" < '01/03/2024'; true; \"f\" == \"null\")", "4",
                "(BETWEEN(\"f\"; '01/03/2024'; '31/03/2024') && IF((\"f\" < '01/03/2024'); true; (\"f\" == \"null\")))"},
            {"\"f\" == '01/03/2024'", "3", "(\"f\" == '01/03/2024')"},
        };
        // Across the cases, >= and < keep their date while > and <= move to the period's last day,
        // negated comparisons turn into BETWEEN or its negation, and comparisons inside IF stay as
        // written.
        for (String[] c : cases) {
            assertEquals(c[2], remap(c[0], "DIM_DATE_X", c[1]).toString(), c[0] + " " + c[1]);
        }
        // With the field name SALES the same comparison stays unchanged.
        assertEquals("(\"f\" == '01/03/2024')", remap("\"f\" == '01/03/2024'", "SALES", "4").toString());

        // the remapped field is to be resolved again, now in the fact table; BETWEEN gives the comparison's answer
        ExpressionElement between = remap("\"f\" != '16/02/2024'", "DIM_DATE_X", "14");
        // The negated BETWEEN is the root function, and its first param is the field.
        IdentifierOperand f = (IdentifierOperand) ((Function) between).getParams().get(0);
        assertFalse(f.isResolved());
        String[] answers = new String[3];
        // The day before the half-month, its first day and its last day; only the first lies
        // outside 16/02 to 29/02, so only it satisfies the != comparison.
        String[] values = {"15/02/2024", "16/02/2024", "29/02/2024"};
        for (int i = 0; i < 3; i++) {
            // The same field is given each value in turn, and the expression is resolved afresh.
            f.setFieldValue(DateOperand.parseDate(values[i], "dd/MM/yyyy"));
            answers[i] = String.valueOf(new ResolveExpressionVisitor(between).handleExpression());
        }
        assertArrayEquals(new String[] {"true", "false", "false"}, answers);
    }
}
