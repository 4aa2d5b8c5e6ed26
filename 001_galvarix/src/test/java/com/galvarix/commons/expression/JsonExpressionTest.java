/*
 * Checks that expression trees survive a trip through JSON. A parsed expression is written with
 * JSONBuilder and read back through ReadExpressionVisitorFactory, which picks a reader from the
 * JSON text itself. Two shapes are covered: the one JSONBuilder writes, read by
 * NewReadJsonExpressionVisitor, and a hand-written shape with clazz, type and invert keys, read by
 * ReadJsonExpressionVisitor. Trees are compared by their printed form and by the metadata of an
 * identifier.
 */
package com.galvarix.commons.expression;

import static com.galvarix.commons.expression.ParseExpressionTest.GMT;
import static com.galvarix.commons.expression.ParseExpressionTest.parse;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.expression.exception.InvalidExpressionException;
import com.galvarix.commons.expression.exception.InvalidFunctionNameException;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.visitor.*;
import com.galvarix.commons.http.JSONBuilder;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonExpressionTest {

    @Test
    void readsBackWhatJsonBuilderWrites() throws Exception {
        ExpressionElement e = parse("-(\"a\" + 2.5) * \"@v\" > -DATE_PART('15/03/2024'; 1) && (!false || \"b\" != \"null\")"
                + " && !(DAY(\"c\") == 1) && 'it\\'s' == \"d\"");
        // The first field found by GetFieldsVisitor gets metadata of every kind, so the trip is
        // checked for these properties and not only for the printed text.
        IdentifierOperand a = (IdentifierOperand) ((List<?>) new GetFieldsVisitor(e).handleExpression()).get(0);
        a.setFieldType(3); a.setFieldName("SALES"); a.setIdentifier("12"); a.setFieldAlias("s"); a.setInnerIdentifier("4");
        JSONBuilder builder = new JSONBuilder(e);
        // Sets the nesting limit to 30 levels, a value setMaxLevels accepts.
        builder.setMaxLevels(30);
        String json = builder.toString();
        ReadExpressionVisitor reader = ReadExpressionVisitorFactory.getInstance(json, GMT);
        // Text written by JSONBuilder must lead the factory to the new reader.
        assertInstanceOf(NewReadJsonExpressionVisitor.class, reader);
        ExpressionElement read = (ExpressionElement) reader.handleExpression();
        // The printed form covers operators, inversions, constants and functions at once.
        assertEquals(e.toString(), read.toString());
        IdentifierOperand readA = (IdentifierOperand) ((List<?>) new GetFieldsVisitor(read).handleExpression()).get(0);
        assertEquals(List.of(3, "SALES", "12", "s", "4"), List.of(readA.getFieldType(), readA.getFieldName(),
                readA.getIdentifier(), readA.getFieldAlias(), readA.getInnerIdentifier()));
    }

    @Test
    void readsTheOlderForm() throws Exception {
        // This operand is shared by two places, and its invert flag makes it print as -2.0 in both
        // the product and the DATE_PART parameter.
        String num = "{clazz:\"Operand\", type:\"number\", invert:true, content:2}";
        String json = "{clazz:\"Logic\", type:\"||\", invert:false,"
                + " operand1:{clazz:\"Relational\", type:\">=\", invert:true,"
                + "   operand1:{clazz:\"Arithmetic\", type:\"*\", invert:false, operand1:" + num + ","
                + "     operand2:{clazz:\"Operand\", type:\"ident\", invert:false, content:{fieldId:\"7\", fieldName:\"qty\"}}},"
                + "   operand2:{clazz:\"Function\", type:\"DATE_PART\", invert:false, params:["
                + "     {clazz:\"Operand\", type:\"date\", invert:false, content:\"2024-03-15\", format:\"yyyy-MM-dd\"}, " + num + "]}},"
                + " operand2:{clazz:\"Relational\", type:\"==\", invert:false,"
                + "   operand1:{clazz:\"Operand\", type:\"bool\", invert:true, content:true},"
                + "   operand2:{clazz:\"Operand\", type:\"text\", invert:false, content:\"x\"}}}";
        ReadExpressionVisitor reader = ReadExpressionVisitorFactory.getInstance(json, GMT);
        assertInstanceOf(ReadJsonExpressionVisitor.class, reader);
        // The inverted relational prints as !(...), the identifier prints its fieldId rather than
        // its fieldName, the inverted bool true becomes false, and the date content is read with
        // its own format key and printed day first.
        assertEquals("(!((-2.0 * \"7\") >= DATE_PART('15/03/2024'; -2.0)) || (false == 'x'))", reader.handleExpression().toString());
        // The unknown function name is only found when handleExpression runs. It arrives as an
        // InvalidExpressionException whose cause is InvalidFunctionNameException.
        Exception e = assertThrows(InvalidExpressionException.class, () -> ReadExpressionVisitorFactory.getInstance(
                "{clazz:\"Function\", type:\"NOFUNC\", invert:false, params:[]}", GMT).handleExpression());
        assertInstanceOf(InvalidFunctionNameException.class, e.getCause());
    }
}
