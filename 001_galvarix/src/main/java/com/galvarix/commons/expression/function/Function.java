/*
 * Abstract node for a function call in an expression tree, plus a static registry from upper-case
 * names to function classes. A name is checked with isValidFunction and turned into an empty
 * instance with getValidFunctionInstance; params are then attached through setParams, which checks
 * their count against each subclass's getMinParams and getMaxParams. Visitors walk the node
 * through accept, and each subclass's resolve receives the params already evaluated. The helpers
 * getDate, getInt and getByte let a subclass evaluate a raw param subtree itself.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidParamValueException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidFunctionNameException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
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
import com.galvarix.commons.expression.visitor.ExpressionVisitor;
import com.galvarix.commons.expression.visitor.ResolveExpressionVisitor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Base of all functions: its name as written in expressions and its params.
 */
public abstract class Function extends ExpressionElement {

    /**
     * Function classes by the name written in expressions (upper case)
     */
    private static final HashMap<String, Class<? extends Function>> FUNCTIONS = new HashMap<>();

    static {
        // Keys are the FUNCTION_NAME constants; lookups upper-case the requested name, so a key
        // must itself be upper case to be found. A repeated name would replace the earlier class.
        FUNCTIONS.put(DatePartFunction.FUNCTION_NAME, DatePartFunction.class);
        FUNCTIONS.put(DayFromTodayFunction.FUNCTION_NAME, DayFromTodayFunction.class);
        FUNCTIONS.put(DateIntervalFunction.FUNCTION_NAME, DateIntervalFunction.class);
        FUNCTIONS.put(FirstDayOfFunction.FUNCTION_NAME, FirstDayOfFunction.class);
        FUNCTIONS.put(DayFunction.FUNCTION_NAME, DayFunction.class);
        FUNCTIONS.put(AbsFunction.FUNCTION_NAME, AbsFunction.class);
        FUNCTIONS.put(AvgFunction.FUNCTION_NAME, AvgFunction.class);
        FUNCTIONS.put(BetweenFunction.FUNCTION_NAME, BetweenFunction.class);
        FUNCTIONS.put(ClientSideFunction.FUNCTION_NAME, ClientSideFunction.class);
        FUNCTIONS.put(IfThenElseFunction.FUNCTION_NAME, IfThenElseFunction.class);
        FUNCTIONS.put(InListFunction.FUNCTION_NAME, InListFunction.class);
        FUNCTIONS.put(LeftFunction.FUNCTION_NAME, LeftFunction.class);
        FUNCTIONS.put(LikeFunction.FUNCTION_NAME, LikeFunction.class);
        FUNCTIONS.put(LogFunction.FUNCTION_NAME, LogFunction.class);
        FUNCTIONS.put(MaxFunction.FUNCTION_NAME, MaxFunction.class);
        FUNCTIONS.put(MinFunction.FUNCTION_NAME, MinFunction.class);
        FUNCTIONS.put(PowFunction.FUNCTION_NAME, PowFunction.class);
        FUNCTIONS.put(RandomFunction.FUNCTION_NAME, RandomFunction.class);
        FUNCTIONS.put(RoundFunction.FUNCTION_NAME, RoundFunction.class);
        FUNCTIONS.put(SqrtFunction.FUNCTION_NAME, SqrtFunction.class);
        FUNCTIONS.put(LastDayOfFunction.FUNCTION_NAME, LastDayOfFunction.class);
        FUNCTIONS.put(MonthFunction.FUNCTION_NAME, MonthFunction.class);
        FUNCTIONS.put(NewDateFunction.FUNCTION_NAME, NewDateFunction.class);
        FUNCTIONS.put(NumOfDaysFunction.FUNCTION_NAME, NumOfDaysFunction.class);
        FUNCTIONS.put(NumOfMonthsFunction.FUNCTION_NAME, NumOfMonthsFunction.class);
        FUNCTIONS.put(PreviuosDateFunction.FUNCTION_NAME, PreviuosDateFunction.class);
        FUNCTIONS.put(WeekDayFunction.FUNCTION_NAME, WeekDayFunction.class);
        FUNCTIONS.put(YearFunction.FUNCTION_NAME, YearFunction.class);
    }

    /**
     * Name as written in expressions, fixed at construction and printed by toString.
     */
    private final String function;
    /**
     * Starts empty and is replaced whole by setParams; getParams returns this same list, so
     * changes made through it reach the node directly.
     */
    private ArrayList<ExpressionElement> params;

    /**
     * The name is stored as given, without a registry check; params start as an empty list.
     */
    public Function(String function, char invert) throws InvalidFunctionNameException, InvalidInvertCharException, Exception {
        this.function = function;
        this.params = new ArrayList<>();
        setInvertChar(invert);
    }

    /**
     * Params go through setParams, so a list of the wrong size throws InvalidParamValueException
     * after the name and invert char are set.
     */
    public Function(String function, ArrayList<ExpressionElement> params, char invert) throws InvalidFunctionNameException, InvalidInvertCharException, Exception {
        this(function, invert);
        setParams(params);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception {
        // Visit order is prefix once, then each param with an infix call between neighbours, then
        // postfix: for ROUND(a; 2) that is prefix, a, infix, 2, postfix. With no params only
        // prefix and postfix run.
        visitor.prefixVisitFunctionExpression(this);
        for (int i = 0; i < params.size(); i++) {
            if (i > 0) {
                visitor.infixVisitFunctionExpression(this);
            }
            params.get(i).accept(visitor);
        }
        visitor.posfixVisitFunctionExpression(this);
    }

    public String getFunction() {
        return function;
    }

    public ArrayList<ExpressionElement> getParams() {
        return params;
    }

    public void setParams(ArrayList<ExpressionElement> params) throws InvalidParamValueException {
        // Bounds are inclusive: for ROUND, which allows 1 to 2, a list of three throws with the
        // range and the actual size. The list itself is stored, not copied.
        if (params.size() < getMinParams() || params.size() > getMaxParams()) {
            throw new InvalidParamValueException(new int[] {getMinParams(), getMaxParams()}, params.size());
        }
        this.params = params;
    }

    public abstract int getMinParams();

    public abstract int getMaxParams();

    /**
     * Computes the function over its evaluated params.
     * The result is not inverted: ResolveExpressionVisitor applies the invert char.
     * @param params evaluated params
     * @return the result
     * @throws Exception
     */
    public abstract Object resolve(ArrayList params) throws Exception;

    /**
     * @param param a param not evaluated yet
     * @return its value as a date
     */
    protected Date getDate(Object param) throws Exception {
        // A result that isn't a Date throws ClassCastException.
        return (Date) evaluate(param);
    }

    /**
     * @param param a param not evaluated yet
     * @return its value as an int
     */
    protected int getInt(Object param) throws Exception {
        // intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
        return ((Number) evaluate(param)).intValue();
    }

    /**
     * @param param a param not evaluated yet
     * @return its value as a byte
     */
    protected byte getByte(Object param) throws Exception {
        // byteValue keeps only the low 8 bits, so 300 gives 44.
        return ((Number) evaluate(param)).byteValue();
    }

    private Object evaluate(Object param) throws Exception {
        // The param must be an ExpressionElement; each call builds a new visitor, so nothing is
        // cached between calls.
        return new ResolveExpressionVisitor((ExpressionElement) param).handleExpression();
    }

    public static boolean isValidFunction(String function) {
        // Case-insensitive: round and Round both match ROUND; a null name upper-cases to null and
        // finds no entry.
        return FUNCTIONS.containsKey(StringUtils.upperCase(function));
    }

    public static Function getValidFunctionInstance(String function, char invert) throws InvalidFunctionNameException, InvalidInvertCharException, Exception {
        Class<? extends Function> clazz = FUNCTIONS.get(StringUtils.upperCase(function));
        if (clazz == null) {
            throw new InvalidFunctionNameException(function);
        }
        // Each registered class needs a public no-argument constructor; reflection errors from
        // getConstructor or newInstance propagate as the declared Exception.
        Function instance = clazz.getConstructor().newInstance();
        // The requested invert char replaces the one set by the constructor; the instance still
        // has no params, which setParams supplies later.
        instance.setInvertChar(invert);
        return instance;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The invert char, when set, is written directly before the name.
        if (isInvertExpression()) {
            sb.append(getInvertChar());
        }
        sb.append(function).append("(");
        for (int i = 0; i < params.size(); i++) {
            // Params are joined with a semicolon and a space; with no params the output is the
            // name followed by ().
            sb.append(i > 0 ? "; " : "").append(params.get(i));
        }
        return sb.append(")").toString();
    }
}
