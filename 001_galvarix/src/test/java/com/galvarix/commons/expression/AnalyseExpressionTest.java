/*
 * Checks the visitors that analyse a parsed expression: field collection in each date mode,
 * removal of repeated AND terms on a copy, in-place remapping of numeric identifiers and deep
 * cloning.
 */
package com.galvarix.commons.expression;

import static com.galvarix.commons.expression.ParseExpressionTest.parse;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.visitor.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class AnalyseExpressionTest {

    /**
     * Four field references: "a" twice at the top level, "d" inside DAY and "e" inside DATE_PART.
     */
    static final String DATES = "\"a\" > 1 && DAY(\"d\") == 2 && DATE_PART(\"e\"; 1) == \"a\"";

    static List<String> fields(GetFieldsVisitor visitor) throws Exception {
        return ((ArrayList<IdentifierOperand>) visitor.handleExpression()).stream()
                .map(f -> (String) f.getContent()).collect(Collectors.toList());
    }

    @Test
    void getsFieldsInEachDateMode() throws Exception {
        ExpressionElement e = parse(DATES);
        // The default mode keeps every field in order of appearance, repeats and date-function
        // fields included.
        assertEquals(List.of("a", "d", "e", "a"), fields(new GetFieldsVisitor(e)));
        GetFieldsVisitor separated = new GetFieldsVisitor(e, GetFieldsVisitor.EXPAND_DATE_IN_SEPARATED_ARRAY);
        // Separated mode leaves out the fields used inside DAY and DATE_PART, so only the two
        // plain "a" remain.
        assertEquals(List.of("a", "a"), fields(separated));
        GetFieldsVisitor both = new GetFieldsVisitor(e, GetFieldsVisitor.EXPAND_DATE_IN_BOTH_ARRAYS);
        assertEquals(List.of("a", "d", "e", "a"), fields(both));
        for (GetFieldsVisitor v : List.of(separated, both)) {
            assertEquals(List.of("DAY", "DATE_PART"), v.getDateFunctions().stream().map(Function::getFunction).collect(Collectors.toList()));
        }
    }

    @Test
    void deduplicatesAndOperandsOnAClone() throws Exception {
        ExpressionElement e = parse("\"a\" == 1 && (\"b\" == 2 && \"a\" == 1) && \"a\" == 1");
        String before = e.toString();
        // The three copies of "a" == 1 collapse to one placed after "b" == 2; numbers print as
        // doubles.
        assertEquals("((\"b\" == 2.0) && (\"a\" == 1.0))", new DeduplicateExpressionVisitor(e).handleExpression().toString());
        // The input's text is unchanged, so the removal was done on a copy.
        assertEquals(before, e.toString());
        // an OR's branches do not share their operands; a visitor that is used again starts afresh
        String or = "(((\"a\" == 1.0) && (\"b\" == 2.0)) || ((\"a\" == 1.0) && (\"c\" == 3.0)))";
        DeduplicateExpressionVisitor dedup = new DeduplicateExpressionVisitor(parse(or));
        assertEquals(or, dedup.handleExpression().toString());
        dedup.setExpression(parse("(\"a\" == 1 && \"b\" == 2) && \"d\" == 4"));
        // Nothing from the OR case carries over: the new result holds exactly the new expression's
        // three terms.
        assertEquals("(((\"a\" == 1.0) && (\"b\" == 2.0)) && (\"d\" == 4.0))", dedup.handleExpression().toString());
    }

    @Test
    void remapsNumericIdentifiers() throws Exception {
        ExpressionElement e = parse("\"x\" + \"y\" + \"z\"");
        List<IdentifierOperand> ids = (List<IdentifierOperand>) new GetFieldsVisitor(e).handleExpression();
        // Only the first identifier is numeric; "sales" has no entry to map and the third is never
        // set.
        ids.get(0).setIdentifier("12");
        ids.get(1).setIdentifier("sales");
        HashMap<Integer, Integer> map = new HashMap<>(); map.put(12, 34);
        RemapIdentifierVisitor remap = new RemapIdentifierVisitor(map);
        remap.setExpression(e);
        // Remapping changes the identifiers in place and returns the same root.
        assertSame(e, remap.handleExpression());
        assertEquals(List.of("34", "sales"), List.of(ids.get(0).getIdentifier(), ids.get(1).getIdentifier()));
        assertNull(ids.get(2).getIdentifier());
    }

    @Test
    void clonesDeeply() throws Exception {
        // The clone is checked on a tree that mixes functions, OR, unary minus, negation and
        // literals.
        ExpressionElement e = parse(DATES + " || -\"@v\" != \"null\" && !false");
        ExpressionElement copy = (ExpressionElement) e.clone();
        assertNotSame(e, copy);
        assertEquals(e.toString(), copy.toString());
        ((IdentifierOperand) ((List<?>) new GetFieldsVisitor(copy).handleExpression()).get(0)).setContent("changed");
        // Changing a field of the copy alters only the copy's text, so no operand is shared.
        assertNotEquals(e.toString(), copy.toString());
    }
}
