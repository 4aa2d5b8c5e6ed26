/*
 * Turns an expression tree into JavaScript source text. start hands this visitor to the
 * expression's accept method. Operands push their JS text onto a stack in the prefix hook.
 * Arithmetic, relational, logic and function nodes pop their children's text in the postfix hook,
 * build their own text in a buffer and push it back as one entry, so children must be visited
 * before their parent's postfix hook. After init and start, the popped root text is wrapped by
 * getResult in a function whose parameters, functions and resolve, are the names the generated
 * calls use. A flag tracks whether the walk is inside a client-side function, which changes how
 * column operands are written and forbids nesting.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.arithmetic.DivExpression;
import com.galvarix.commons.expression.arithmetic.MinusExpression;
import com.galvarix.commons.expression.arithmetic.MultExpression;
import com.galvarix.commons.expression.arithmetic.SumExpression;
import com.galvarix.commons.expression.exception.ExpressionRuntimeException;
import com.galvarix.commons.expression.function.AbsFunction;
import com.galvarix.commons.expression.function.AvgFunction;
import com.galvarix.commons.expression.function.BetweenFunction;
import com.galvarix.commons.expression.function.ClientSideFunction;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.IfThenElseFunction;
import com.galvarix.commons.expression.function.InListFunction;
import com.galvarix.commons.expression.function.LeftFunction;
import com.galvarix.commons.expression.function.LikeFunction;
import com.galvarix.commons.expression.function.LogFunction;
import com.galvarix.commons.expression.function.MaxFunction;
import com.galvarix.commons.expression.function.MinFunction;
import com.galvarix.commons.expression.function.PowFunction;
import com.galvarix.commons.expression.function.RandomFunction;
import com.galvarix.commons.expression.function.RoundFunction;
import com.galvarix.commons.expression.function.SqrtFunction;
import com.galvarix.commons.expression.function.date.DateIntervalFunction;
import com.galvarix.commons.expression.function.date.DatePartFunction;
import com.galvarix.commons.expression.function.date.DayFromTodayFunction;
import com.galvarix.commons.expression.function.date.DayFunction;
import com.galvarix.commons.expression.function.date.FirstDayOfFunction;
import com.galvarix.commons.expression.function.date.LastDayOfFunction;
import com.galvarix.commons.expression.function.date.MonthFunction;
import com.galvarix.commons.expression.function.date.NewDateFunction;
import com.galvarix.commons.expression.function.date.NumOfDaysFunction;
import com.galvarix.commons.expression.function.date.NumOfMonthsFunction;
import com.galvarix.commons.expression.function.date.PreviuosDateFunction;
import com.galvarix.commons.expression.function.date.WeekDayFunction;
import com.galvarix.commons.expression.function.date.YearFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.ClientSideVariableOperand;
import com.galvarix.commons.expression.operand.ComponentColumnOperand;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.NullOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.EqualsExpression;
import com.galvarix.commons.expression.relational.NotEqualsExpression;
import com.galvarix.commons.expression.relational.RelationalExpression;

import java.util.Stack;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.text.StringEscapeUtils;

/**
 * Visitor responsible for generate javascript output of expression elements.
 *
 */
public class WriteJSVisitor extends ExpressionVisitor {

    /**
     * True from the prefix hook of a ClientSideFunction until its postfix hook; while set, column
     * operands are written as quoted ids.
     */
    private boolean clientSideFuntionNode = false;
    /**
     * Text of the node currently being built; visit() pushes it and replaces it with an empty
     * builder, so each postfix hook starts from an empty buffer.
     */
    private StringBuilder buffer;
    private ExpressionElement expression;
    /**
     * Holds one finished JS fragment per visited child, in visiting order, so a node's last
     * operand is on top.
     */
    private Stack<String> stack;

    public WriteJSVisitor() {
        this(null);
    }

    /**
     * The expression may be null here, but it must be set before start, which calls accept on it.
     */
    public WriteJSVisitor(ExpressionElement expression) {
        this.expression = expression;
    }

    public ExpressionElement getExpression() {
        return expression;
    }

    public void setExpression(ExpressionElement expression) {
        this.expression = expression;
    }

    /**
     * Closes the current node: its whole text becomes a single stack entry and the buffer is
     * emptied for the next node.
     */
    private void visit() {
        stack.push(buffer.toString());
        buffer = new StringBuilder();
    }

    /**
     * Every string piece gets a trailing space, so output such as ( a + b ) carries extra spaces,
     * which JavaScript ignores.
     */
    private void visit(String content) {
        buffer.append(content).append(" ");
    }

    /**
     * A char is appended without a space, so a sign or negation sits directly against the next
     * piece, as in -Math.abs( x ).
     */
    private void visit(char content) {
        buffer.append(content);
    }

    @Override
    public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
    }

    @Override
    public void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
    }

    /**
     * Builds the node's text from its two operand entries and pushes it back as one entry; the
     * result is always wrapped in parentheses.
     */
    @Override
    public void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
        String prefix1 = "";
        String sufix1 = "";
        String prefix2 = "";
        String sufix2 = "";
        // The second operand is popped first because it was pushed last.
        String sndOp = stack.pop();
        String fstOp = stack.pop();
        visit("(");
        // For * and /, a + or - operand gets an extra pair of parentheses on top of its own.
        if (exp instanceof MultExpression || exp instanceof DivExpression) {
            if (exp.getFirstOperand() instanceof SumExpression || exp.getFirstOperand() instanceof MinusExpression) {
                prefix1 = "(";
                sufix1 = ")";
            }
            if (exp.getSecondOperand() instanceof SumExpression || exp.getSecondOperand() instanceof MinusExpression) {
                prefix2 = "(";
                sufix2 = ")";
            }
        }
        // Inversion negates the whole inner expression, giving ( -( first op second ) ).
        if (exp.isInvertExpression()) {
            visit('-');
            visit("(");
        }
        visit(prefix1);
        visit(fstOp);
        visit(sufix1);
        visit(exp.operator());
        visit(prefix2);
        visit(sndOp);
        visit(sufix2);
        if (exp.isInvertExpression()) {
            visit(")");
        }
        visit(")");
        // Pushes the finished text so the parent node can pop it as a single operand.
        visit();
    }

    @Override
    public void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception {
    }

    @Override
    public void infixVisitRelationalExpression(RelationalExpression exp) throws Exception {
    }

    /**
     * Writes first operator second, optionally wrapped in !( ... ), and pushes it as one entry.
     */
    @Override
    public void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception {
        String sndOp = stack.pop();
        String fstOp = stack.pop();
        if (exp.isInvertExpression()) {
            visit("!(");
        }
        visit(fstOp);
        // Equality and inequality are written as JavaScript strict comparisons, so values of
        // different types never compare equal; other relations use the node's own operator text.
        if (exp instanceof EqualsExpression) {
            visit("===");
        } else if (exp instanceof NotEqualsExpression) {
            visit("!==");
        } else {
            visit(exp.operator());
        }
        visit(sndOp);
        if (exp.isInvertExpression()) {
            visit(")");
        }
        visit();
    }

    @Override
    public void prefixVisitLogicExpression(LogicExpression exp) throws Exception {
    }

    @Override
    public void infixVisitLogicExpression(LogicExpression exp) throws Exception {
    }

    /**
     * The operands are always wrapped in parentheses so nested logic keeps its grouping; inversion
     * adds an outer !( ... ).
     */
    @Override
    public void posfixVisitLogicExpression(LogicExpression exp) throws Exception {
        String sndOp = stack.pop();
        String fstOp = stack.pop();
        if (exp.isInvertExpression()) {
            visit("!(");
        }
        visit("(");
        visit(fstOp);
        visit(exp.operator());
        visit(sndOp);
        visit(")");
        if (exp.isInvertExpression()) {
            visit(")");
        }
        visit();
    }

    /**
     * Marks entry into a client-side function; meeting one while the flag is already set means one
     * is nested in another, which is rejected.
     */
    @Override
    public void prefixVisitFunctionExpression(Function exp) throws Exception {
        if (exp instanceof ClientSideFunction) {
            if (clientSideFuntionNode) {
                throw new ExpressionRuntimeException("ClientSideFuntions can't be nested");
            }
            clientSideFuntionNode = true;
        }
    }

    @Override
    public void infixVisitFunctionExpression(Function exp) throws Exception {
    }

    /**
     * Writes the JS call prefix for the function type, then pops one stack entry per parameter and
     * joins them with commas as the arguments.
     */
    @Override
    public void posfixVisitFunctionExpression(Function exp) throws Exception {
        // Inversion prefixes numeric functions with '-', boolean ones such as between, inList,
        // left and like with '!', and a few with the node's own invert char.
        if (exp instanceof AbsFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("Math.abs(");
        } else if (exp instanceof AvgFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.avg(");
        } else if (exp instanceof BetweenFunction) {
            if (exp.isInvertExpression()) {
                visit('!');
            }
            visit("functions.between(");
        } else if (exp instanceof ClientSideFunction) {
            // The flag is cleared here so column operands visited after this function are resolved
            // normally again.
            if (!clientSideFuntionNode) {
                throw new ExpressionRuntimeException("Whow can we leaving ClientSideFuntions without clientSideFuntionNode=true ?");
            }
            clientSideFuntionNode = false;
            if (exp.isInvertExpression()) {
                visit(exp.getInvertChar());
            }

            // The escaped name keeps quotes and backslashes inside the single-quoted literal; the
            // trailing comma is followed by the arguments, giving
            // resolve('clientside-function','name', args ).
            visit("resolve('clientside-function','" + StringEscapeUtils.escapeEcmaScript(((ClientSideFunction) exp).getName()) + "',");
        } else if (exp instanceof IfThenElseFunction) {
            if (exp.isInvertExpression()) {
                visit(exp.getInvertChar());
            }
            visit("functions.if(");
        } else if (exp instanceof InListFunction) {
            if (exp.isInvertExpression()) {
                visit('!');
            }
            visit("functions.inList(");
        } else if (exp instanceof LeftFunction) {
            if (exp.isInvertExpression()) {
                visit('!');
            }
            visit("functions.left(");
        } else if (exp instanceof LikeFunction) {
            if (exp.isInvertExpression()) {
                visit('!');
            }
            visit("functions.like(");
        } else if (exp instanceof LogFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("(Math.log(");
        } else if (exp instanceof RoundFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            // With one parameter, rounding is to a whole number.
            if (exp.getParams().size() == 1) {
                visit("Math.round(");
            } else {
                // A second argument whose text is a number equal to zero is dropped: for round(x,
                // 0) it is removed from the node's parameter list, which changes the expression
                // itself, and its stack entry is discarded. The loop below then sees one parameter
                // and writes Math.round( x ).
                if (NumberUtils.isNumber(exp.getParams().get(1).toString()) && Double.valueOf(exp.getParams().get(1).toString()) == 0) {
                    exp.getParams().remove(1);
                    stack.pop();
                    visit("Math.round(");
                } else {
                    visit("functions.round(");
                }
            }
        } else if (exp instanceof MaxFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("Math.max(");
        } else if (exp instanceof MinFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("Math.min(");
        } else if (exp instanceof PowFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("Math.pow(");
        } else if (exp instanceof RandomFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.random(");
        } else if (exp instanceof SqrtFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("Math.sqrt(");
        } else if (exp instanceof DateIntervalFunction) {
            if (exp.isInvertExpression()) {
                visit(exp.getInvertChar());
            }
            visit("functions.dateInterval(");
        } else if (exp instanceof DatePartFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.datePart(");
        } else if (exp instanceof DayFromTodayFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.dayFromToday(");
        } else if (exp instanceof DayFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.day(");
        } else if (exp instanceof FirstDayOfFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.firstDayOf(");
        } else if (exp instanceof LastDayOfFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.lastDayOf(");
        } else if (exp instanceof MonthFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.month(");
        } else if (exp instanceof NewDateFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.newDate(");
        } else if (exp instanceof NumOfDaysFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.numOfDays(");
        } else if (exp instanceof NumOfMonthsFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.numOfMonths(");
        } else if (exp instanceof PreviuosDateFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.previousDate(");
        } else if (exp instanceof WeekDayFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.weekDay(");
        } else if (exp instanceof YearFunction) {
            if (exp.isInvertExpression()) {
                visit('-');
            }
            visit("functions.year(");
        } else {
            throw new UnsupportedOperationException("Not supported yet.");
        }
        // The first pop gives the last parameter. For parameters p1, p2, p3 pushed in order, the
        // loop pops p2 giving p2,p3, then p1 giving p1,p2,p3.
        String params = stack.pop();
        if (exp instanceof LogFunction) {
            // One parameter gives a base-10 log, (Math.log( x) / Math.log(10) ); with two, the
            // first is divided by the log of the second. The opening parenthesis written before
            // Math.log is closed by the final ) below.
            if (exp.getParams().size() == 1) {
                params = params + ") / Math.log(10)";
            } else {
                params = stack.pop() + ") / Math.log(" + params + ")";
            }
        } else {
            for (int i = 1; i < exp.getParams().size(); i++) {
                params = stack.pop() + "," + params;
            }
        }
        // A single-argument pow squares its argument: pow(x) becomes Math.pow( x,2 ).
        if (exp instanceof PowFunction) {
            if (exp.getParams().size() == 1) {
                params = params + ",2";
            }
        }
        visit(params);
        visit(")");
        visit();
    }

    /**
     * Operands write nothing to the buffer; each pushes its JS text straight onto the stack as one
     * entry. Branches are checked in order, so a type that matches an earlier branch never reaches
     * a later one.
     */
    @Override
    public void prefixVisitOperandExpression(Operand exp) throws Exception {
        // Text is escaped and put in single quotes so the literal stays intact in the generated
        // source.
        if (exp instanceof TextOperand) {
            stack.push("'" + StringEscapeUtils.escapeEcmaScript(((TextOperand) exp).getText()) + "'");
        } else if (exp instanceof DateOperand) {
            // Dates become their millisecond time value, so the JS code compares and passes them
            // as numbers.
            stack.push(((DateOperand) exp).getDate().getTime() + "");
        } else if (exp instanceof ValueOperand) {
            // Written as the operand's own string form, with no quoting.
            stack.push(exp.toString());
        } else if (exp instanceof NullOperand) {
            stack.push(((NullOperand) exp).getOperand());
        } else if (exp instanceof ClientSideVariableOperand) {
            // The variable's value is looked up when the generated function runs, through its
            // resolve parameter; an inverted operand gets its invert char in front of the call.
            stack.push((exp.isInvertExpression() ? String.valueOf(exp.getInvertChar()) : "") + "resolve('clientside-variable','" + StringEscapeUtils.escapeEcmaScript(((ClientSideVariableOperand) exp).getName()) + "')");
        } else if (exp instanceof ComponentColumnOperand) {
            // Inside a client-side function the column is passed as its quoted id rather than a
            // resolved value, and inversion is not applied.
            if (clientSideFuntionNode) {
                stack.push("'" + StringEscapeUtils.escapeEcmaScript(((ComponentColumnOperand) exp).getId()) + "'");
            } else {
                stack.push((exp.isInvertExpression() ? String.valueOf(exp.getInvertChar()) : "") + "resolve('clientside-column','" + StringEscapeUtils.escapeEcmaScript(((ComponentColumnOperand) exp).getId()) + "')");
            }
        } else {
            throw new UnsupportedOperationException("Operand " + exp + " Not supported yet.");
        }
    }

    @Override
    public void infixVisitOperandExpression(Operand exp) throws Exception {
    }

    @Override
    public void posfixVisitOperandExpression(Operand exp) throws Exception {
    }

    /**
     * Holds the root's text after start; before start it is empty, so getResult would give
     * (function(functions, resolve) { return ; }).
     */
    String result = "";

    /**
     * Wraps the text in a function expression; the generated calls reach helpers through functions
     * and run-time values through resolve, both supplied by whoever calls it.
     */
    @Override
    public Object getResult() throws Exception {
        return "(function(functions, resolve) { return " + result + "; })";
    }

    /**
     * Must run before start, since the buffer and stack are only created here; calling it again
     * discards leftover text from an earlier walk.
     */
    @Override
    public void init() throws Exception {
        buffer = new StringBuilder();
        stack = new Stack<>();
    }

    @Override
    public void start() throws Exception {
        expression.accept(this);
        // The root is finished last, so its text is the top entry.
        result = stack.pop();
    }

    @Override
    public void stop() throws Exception {
    }
}
