/*
 * Checks the JavaScript that WriteJSVisitor writes, in two ways. As text, the body of each
 * function is compared with the CASES table. As code, every function is run in one Node.js process
 * together with expression-functions.js, and each result must match what ResolveExpressionVisitor
 * gives for the same expression. Every written function has the form (function(functions, resolve)
 * { return ...; }). js() strips that wrapper and node() runs a list of such functions. Client-side
 * columns, variables and functions become resolve(...) calls that only the page can answer.
 */
package com.galvarix.commons.expression;

import static com.galvarix.commons.expression.ExpressionFunctionsTest.GMT;
import static com.galvarix.commons.expression.ExpressionFunctionsTest.parse;
import static org.junit.jupiter.api.Assertions.*;

import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.arithmetic.MultExpression;
import com.galvarix.commons.expression.arithmetic.SumExpression;
import com.galvarix.commons.expression.exception.ExpressionRuntimeException;
import com.galvarix.commons.expression.function.ClientSideFunction;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.operand.ClientSideVariableOperand;
import com.galvarix.commons.expression.operand.ComponentColumnOperand;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;
import com.galvarix.commons.expression.visitor.WriteJSVisitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The JavaScript that WriteJSVisitor writes, as text and run under Node.js. */
public class WriteJSVisitorTest {

    /** expression text, the JavaScript it gives (runs of spaces shown as one) */
    static final String[][] CASES = {
        {"1 + 2 * 3", "( 1.0 + ( 2.0 * 3.0 ) )"},
        {"(1 + 2) * 3 - 4 / 2", "( ( ( ( 1.0 + 2.0 ) ) * 3.0 ) - ( 4.0 / 2.0 ) )"},
        {"-(1 - 2)", "( -( 1.0 - 2.0 ) )"},
        {"'it\\'s' == 'b'", "'it\\'s' === 'b'"},
        {"!(1 != 2)", "!( 1.0 !== 2.0 )"},
        {"1 > 2 && (1 < 2 || 2 >= 1)", "( 1.0 > 2.0 && ( 1.0 < 2.0 || 2.0 >= 1.0 ) )"},
        {"!(5 <= 6 || 'x' == 'y')", "!( ( 5.0 <= 6.0 || 'x' === 'y' ) )"},
        {"'15/03/2024' == '15/03/2024'", "1710460800000 === 1710460800000"},
        {"\"null\" == \"null\"", "null === null"},
        {"ABS(-2) + SQRT(16)", "( Math.abs( -2.0 ) + Math.sqrt( 16.0 ) )"},
        {"-ABS(2)", "-Math.abs( 2.0 )"},
        {"AVG(1; 2; 6)", "functions.avg( 1.0,2.0,6.0 )"},
        {"LOG(1000)", "(Math.log( 1000.0) / Math.log(10) )"},
        {"LOG(8; 2)", "(Math.log( 8.0) / Math.log(2.0) )"},
        {"10 / LOG(100)", "( 10.0 / (Math.log( 100.0) / Math.log(10) ) )"},
        {"ROUND(2.5) + ROUND(2.567; 0)", "( Math.round( 2.5 ) + Math.round( 2.567 ) )"},
        {"ROUND(2.567; 2)", "functions.round( 2.567,2.0 )"},
        {"POW(3) - POW(2; 10)", "( Math.pow( 3.0,2 ) - Math.pow( 2.0,10.0 ) )"},
        {"MAX(1; 7; 3) / MIN(2; 7)", "( Math.max( 1.0,7.0,3.0 ) / Math.min( 2.0,7.0 ) )"},
        {"!BETWEEN(5; 1; 10)", "!functions.between( 5.0,1.0,10.0 )"},
        {"BETWEEN('15/03/2024'; '01/03/2024'; '31/03/2024')", "functions.between( 1710460800000,1709251200000,1711843200000 )"},
        {"IF(1 < 2; 'a'; 'b')", "functions.if( 1.0 < 2.0 ,'a','b' )"},
        {"-IF(1 < 2; 2; 3)", "-functions.if( 1.0 < 2.0 ,2.0,3.0 )"},
        {"IN_LIST(3; 1; 2; 3)", "functions.inList( 3.0,1.0,2.0,3.0 )"},
        {"LEFT('galvarix'; 3)", "functions.left( 'galvarix',3.0 )"},
        {"LIKE('galvarix'; 'g_l%')", "functions.like( 'galvarix','g_l%' )"},
        {"DATE_PART('15/03/2024'; 1) + DAY('15/03/2024')", "( functions.datePart( 1710460800000,1.0 ) + functions.day( 1710460800000 ) )"},
        {"DAY_FROM_TODAY(-1)", "functions.dayFromToday( -1.0 )"},
        {"FIRST_DAY_OF(1; 1; -1)", "functions.firstDayOf( 1.0,1.0,-1.0 )"},
        {"LAST_DAY_OF(5; '13/03/2024')", "functions.lastDayOf( 5.0,1710288000000 )"},
        {"MONTH('15/03/2024') + YEAR('15/03/2024') - WEEK_DAY('15/03/2024')",
            "( ( functions.month( 1710460800000 ) + functions.year( 1710460800000 ) ) - functions.weekDay( 1710460800000 ) )"},
        {"NEW_DATE(15; 3; 2024)", "functions.newDate( 15.0,3.0,2024.0 )"},
        {"NUM_OF_DAYS('01/03/2024'; '15/03/2024')", "functions.numOfDays( 1709251200000,1710460800000 )"},
        {"NUM_OF_MONTHS('15/01/2024'; '14/03/2024')", "functions.numOfMonths( 1705276800000,1710374400000 )"},
        {"PREVIOUS_DATE('31/03/2024'; 1)", "functions.previousDate( 1711843200000,1.0 )"},
        {"DATE_INTERVAL('15/03/2024'; '15/03/2024'; '01/03/2024'; -1; 0; 0; 1; 0; 0; -1; 0; 0; 32; 0; 0)",
            "functions.dateInterval( 1710460800000,1710460800000,1709251200000,-1.0,0.0,0.0,1.0,0.0,0.0,-1.0,0.0,0.0,32.0,0.0,0.0 )"},
        {"!DATE_INTERVAL('15/03/2024'; '15/03/2024'; '01/03/2024'; -1; 0; 0; 1; 0; 0; -1; 0; 0; 32; 0; 0)",
            "!functions.dateInterval( 1710460800000,1710460800000,1709251200000,-1.0,0.0,0.0,1.0,0.0,0.0,-1.0,0.0,0.0,32.0,0.0,0.0 )"},
    };

    /**
     * Fails unless the fixed wrapper is present. The substring then drops the head and the four
     * closing characters "; })", and runs of whitespace are collapsed, which is why the table
     * shows single spaces.
     */
    static String js(ExpressionElement e) throws Exception {
        String js = (String) new WriteJSVisitor(e).handleExpression();
        String head = "(function(functions, resolve) { return ";
        assertTrue(js.startsWith(head) && js.endsWith("; })"), js);
        return js.substring(head.length(), js.length() - 4).replaceAll("\\s+", " ").trim();
    }

    /** runs each JavaScript function under Node.js with the functions and resolve objects of expression-functions.js */
    static JSONArray node(List<String> functions) throws Exception {
        // The script is the resource's text followed by one line that calls every function with
        // the functions and resolve objects that the resource defines, and logs all results as one
        // JSON array.
        String script;
        // The resource must be on the test class path, or getResourceAsStream gives null and
        // readAllBytes fails.
        try (InputStream in = WriteJSVisitorTest.class.getResourceAsStream("/expression-functions.js")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    + "\nconsole.log(JSON.stringify([" + String.join(",\n", functions) + "].map(f => f(functions, resolve))));\n";
        }
        // Needs node on the PATH. Error output is merged into standard output, so a script error
        // shows up in the exit-code assertion message.
        Process p = new ProcessBuilder("node").redirectErrorStream(true).start();
        // Closing the stream ends node's standard input, and only then does node run the script.
        try (OutputStream out = p.getOutputStream()) {
            out.write(script.getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so node cannot block on a full pipe. A false result
        // from waitFor after 30 seconds fails the test.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue(), output);
        // The output must be exactly one JSON array, so any other console output would break this
        // parse.
        return new JSONArray(output);
    }

    @Test
    void javaScriptGivesWhatResolveExpressionVisitorGives() throws Exception {
        List<String> functions = new ArrayList<>();
        List<Object> expected = new ArrayList<>();
        for (String[] c : CASES) {
            // The text check comes first. The full function is then kept for the single node run.
            assertEquals(c[1], js(parse(c[0], GMT)), c[0]);
            functions.add((String) new WriteJSVisitor(parse(c[0], GMT)).handleExpression());
            Object value = new ResolveExpressionVisitor(parse(c[0], GMT)).handleExpression();
            // Dates are compared as millisecond times, the same way the written JavaScript passes
            // date literals.
            expected.add(value instanceof Date ? ((Date) value).getTime() : value);
        }
        JSONArray results = node(functions);
        for (int i = 0; i < CASES.length; i++) {
            Object value = expected.get(i), result = results.get(i);
            if (value instanceof Number) {
                // Numbers are compared as doubles within 1e-9, because JSON may give an Integer
                // where Java has a Double, such as 8 for 8.0, and because of rounding in Math
                // functions.
                assertEquals(((Number) value).doubleValue(), ((Number) result).doubleValue(), 1e-9, CASES[i][0]);
            } else {
                // org.json reads a JSON null as JSONObject.NULL, so a Java null is mapped to it
                // before comparing.
                assertEquals(value == null ? JSONObject.NULL : value, result, CASES[i][0]);
            }
        }
    }

    @Test
    void clientSideElementsAreResolvedByTheBrowser() throws Exception {
        // a column and a variable of the page
        ExpressionElement product = new MultExpression(new ComponentColumnOperand("c1", ExpressionElement.NOT_INVERT_CHAR), new ClientSideVariableOperand("rate", ExpressionElement.NOT_INVERT_CHAR), '-');
        // Here each operand carries its own '-', so the minus is written before each resolve call.
        // In product the '-' belongs to the expression and wraps the whole product.
        ExpressionElement negated = new SumExpression(new ComponentColumnOperand("c1", '-'), new ClientSideVariableOperand("rate", '-'));
        // a page function: the columns in it are given by their ids
        ClientSideFunction twice = (ClientSideFunction) parse("CLIENT_SIDE_FUNCTION(1)", GMT);
        twice.setName("twice");
        twice.getParams().set(0, new ComponentColumnOperand("c1", ExpressionElement.NOT_INVERT_CHAR));
        // The sum's first operand is replaced by a ROUND with 0 digits, which is written as
        // Math.round. Its first parameter then becomes the page function.
        ArithmeticExpression sum = (ArithmeticExpression) parse("ROUND(CLIENT_SIDE_FUNCTION(1); 0) + RANDOM(0)", GMT);
        sum.setFirstOperand(parse("ROUND(1; 0)", GMT));
        ((Function) sum.getFirstOperand()).getParams().set(0, twice);

        String[] written = {js(product), js(negated), js(twice), js(sum)};
        assertArrayEquals(new String[] {
            "( -( resolve('clientside-column','c1') * resolve('clientside-variable','rate') ) )",
            "( -resolve('clientside-column','c1') + -resolve('clientside-variable','rate') )",
            "resolve('clientside-function','twice', 'c1' )",
            "( Math.round( resolve('clientside-function','twice', 'c1' ) ) + functions.random( 0.0 ) )"}, written);
        List<String> functions = new ArrayList<>();
        for (String w : written) {
            // The stripped text is wrapped again with the same head and tail that js() removed, so
            // node() can call it.
            functions.add("(function(functions, resolve) { return " + w + "; })");
        }
        // The fourth value equals the third, so in this run rounding keeps 8 and
        // functions.random(0.0) adds nothing.
        assertEquals("[-2,-4.5,8,8]", node(functions).toString());

        // the server does not resolve them, and one cannot be nested in another
        assertThrows(UnsupportedOperationException.class, () -> new ResolveExpressionVisitor(parse("CLIENT_SIDE_FUNCTION(1)", GMT)).handleExpression());
        ExpressionElement nested = parse("ABS(CLIENT_SIDE_FUNCTION(CLIENT_SIDE_FUNCTION(1)))", GMT);
        // Nesting one page function in another is refused when the JavaScript is written, not when
        // the text is parsed.
        assertThrows(ExpressionRuntimeException.class, () -> new WriteJSVisitor(nested).handleExpression());
    }
}
