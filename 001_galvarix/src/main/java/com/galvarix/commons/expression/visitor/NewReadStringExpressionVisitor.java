/*
 * Parses an expression string into a tree of ExpressionElement objects in two phases. start()
 * tokenizes the string with a StreamTokenizer and checks that parentheses balance.
 * parseExpressionElement then splits the whole token list at its lowest-precedence top-level
 * operator and returns only the root element, pushing the still-unparsed left and right token
 * sub-lists onto a shared stack. accept(this) walks the tree, and the prefix and infix visit
 * callbacks pop those sub-lists and parse them into operands, which in turn push their own
 * sub-lists; function calls push one entry per parameter plus a count on a second stack. init()
 * must run before start() to create the token list and stacks, and getResult() returns the root
 * afterwards.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.arithmetic.ArithmeticExpression;
import com.galvarix.commons.expression.exception.EOLNotSupportedException;
import com.galvarix.commons.expression.exception.EmptyExpressionException;
import com.galvarix.commons.expression.exception.InvalidDecimalSeparatorException;
import com.galvarix.commons.expression.exception.InvalidExpressionException;
import com.galvarix.commons.expression.exception.InvalidSubExpressionException;
import com.galvarix.commons.expression.exception.MissingParenthesesForFunctionException;
import com.galvarix.commons.expression.exception.UnbalancedParenthesesExpression;
import com.galvarix.commons.expression.exception.UnknownTokenInExpressionException;
import com.galvarix.commons.expression.function.Function;
import com.galvarix.commons.expression.function.date.DateFunction;
import com.galvarix.commons.expression.logic.LogicExpression;
import com.galvarix.commons.expression.operand.BooleanOperand;
import com.galvarix.commons.expression.operand.DateOperand;
import com.galvarix.commons.expression.operand.GlobalVarOperand;
import com.galvarix.commons.expression.operand.IdentifierOperand;
import com.galvarix.commons.expression.operand.Operand;
import com.galvarix.commons.expression.operand.SystemOperand;
import com.galvarix.commons.expression.operand.TextOperand;
import com.galvarix.commons.expression.operand.ValueOperand;
import com.galvarix.commons.expression.relational.RelationalExpression;
import com.galvarix.commons.expression.visitor.ExpressionToken.TokenType;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NewReadStringExpressionVisitor extends ReadExpressionVisitor {

    static final Logger LOGGER = LogManager.getLogger(NewReadStringExpressionVisitor.class.getName());
    /**
     * Root element built by start(); null after init() until start() succeeds.
     */
    private ExpressionElement result;
    private ArrayList<ExpressionToken> tokenList;
    /**
     * Token sub-lists waiting to be parsed into operands by the visit callbacks; binary operators
     * push right then left, functions push their parameters left to right.
     */
    private Stack<List<ExpressionToken>> stack;
    /**
     * Parameter count of each function whose parameters are on the stack, so
     * prefixVisitFunctionExpression knows how many entries belong to it.
     */
    private Stack<Integer> paramCountStack;
    /**
     * Switches to the default StreamTokenizer syntax with parsed numbers and comma delimiters, and
     * lets plain words become identifiers.
     */
    private boolean isExcelFormula = false;

    public NewReadStringExpressionVisitor() {
        this(null, null);
    }

    public NewReadStringExpressionVisitor(String expression) {
        this(expression, null);
    }

    public NewReadStringExpressionVisitor(String expression, TimeZone dateFunctionTimeZone) {
        super(dateFunctionTimeZone);
        // expression is the inherited field that start() tokenizes, so with the no-argument
        // constructors it must be set through setExpression before start().
        this.expression = expression;
    }

    /**
     * Package-private entry for Excel mode, called by the subclass with true.
     */
    NewReadStringExpressionVisitor(String expression, TimeZone dateFunctionTimeZone, boolean isExcelFormula) {
        super(dateFunctionTimeZone);
        this.expression = expression;
        this.isExcelFormula = isExcelFormula;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    @Override
    public void prefixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
        // Pops the left-side tokens, which parseExpressionElement pushed last so they are on top;
        // parsing them may push further entries for that operand's own children.
        exp.setFirstOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    @Override
    public void infixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
        // Pops the right-side tokens pushed just before the left side; this works only if the
        // first operand's subtree has consumed every entry it pushed before this callback runs.
        exp.setSecondOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    /**
     * Both operands are already assigned, so nothing for this element remains on the stack.
     */
    @Override
    public void posfixVisitArithmeticExpression(ArithmeticExpression exp) throws Exception {
    }

    @Override
    public void prefixVisitRelationalExpression(RelationalExpression exp) throws Exception {
        // Same left-then-right popping as the arithmetic callbacks, because relational splits push
        // in the same order.
        exp.setFirstOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    @Override
    public void infixVisitRelationalExpression(RelationalExpression exp) throws Exception {
        exp.setSecondOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    @Override
    public void posfixVisitRelationalExpression(RelationalExpression exp) throws Exception {
    }

    @Override
    public void prefixVisitLogicExpression(LogicExpression exp) throws Exception {
        exp.setFirstOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    @Override
    public void infixVisitLogicExpression(LogicExpression exp) throws Exception {
        exp.setSecondOperand(parseExpressionElement(stack.pop(), ExpressionElement.NOT_INVERT_CHAR));
    }

    @Override
    public void posfixVisitLogicExpression(LogicExpression exp) throws Exception {
    }

    @Override
    public void prefixVisitFunctionExpression(Function exp) throws Exception {

        // The count was pushed together with the parameters when this function was parsed, so the
        // next size stack entries are its parameters, last parameter on top.
        int size = paramCountStack.pop();
        ArrayList<List<ExpressionToken>> ps = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ps.add(stack.pop());
        }

        ArrayList<ExpressionElement> params = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Popping reversed the order, so each parsed parameter is inserted at the front: for
            // f(a;b;c) ps is [c,b,a] and params grows [c], [b,c], [a,b,c]. Parsing the last
            // parameter first also leaves the first parameter's own pushed entries on top of the
            // stack.
            params.add(0, parseExpressionElement(ps.get(i), ExpressionElement.NOT_INVERT_CHAR));

        }
        exp.setParams(params);
    }

    @Override
    public void infixVisitFunctionExpression(Function exp) throws Exception {
    }

    @Override
    public void posfixVisitFunctionExpression(Function exp) throws Exception {
    }

    /**
     * Operands are built straight from one token and leave nothing on the stack to consume.
     */
    @Override
    public void prefixVisitOperandExpression(Operand exp) throws Exception {
    }

    @Override
    public void infixVisitOperandExpression(Operand exp) throws Exception {
    }

    @Override
    public void posfixVisitOperandExpression(Operand exp) throws Exception {
    }

    @Override
    public Object getResult() throws Exception {
        return result;
    }

    @Override
    public void init() throws Exception {
        // Must run before each start(): it creates the stacks and empties the token list, which
        // generateTokenList only appends to.
        result = null;
        stack = new Stack<>();
        paramCountStack = new Stack<>();
        tokenList = new ArrayList<>();
    }

    @Override
    public void start() throws Exception {
        generateTokenList();
        basicValidation();
        // Returns only the root; its operand token lists stay on the stack until accept walks the
        // tree.
        result = parseExpressionElement(tokenList, ExpressionElement.NOT_INVERT_CHAR);
        // The walk triggers the visit callbacks that pop the pending token lists and fill in
        // operands and function parameters.
        result.accept(this);

    }

    @Override
    public void stop() throws Exception {
    }

    /**
     * Builds one element from a token list: strips a leading sign or enclosing parentheses,
     * otherwise splits at a top-level operator, otherwise reads a single operand or function call.
     * invert is the sign char handed to the element it creates.
     */
    private ExpressionElement parseExpressionElement(List<ExpressionToken> tokens, char invert) throws Exception {

        //Check if invalid expression, even in case other exception were not found
        if (tokens.isEmpty()) {
            throw new EmptyExpressionException();
        }

        //Check for Negative expression
        if (isNegativeExpression(tokens)) {
            // The sign is removed and merged with the incoming inversion: in --(a) the outer call
            // passes '-' down, the inner call cancels it back to NOT_INVERT_CHAR, and (a) is
            // unwrapped to a plain operand.
            return parseExpressionElement(getValidTokenSubList(tokens, 1, tokens.size()), applyInversion(invert, getExpressionInversionChar(tokens)));
        }

        //Check for Positive expression
        if (isPositiveExpression(tokens)) {
            // A leading '+' is simply dropped and the incoming inversion is kept.
            return parseExpressionElement(getValidTokenSubList(tokens, 1, tokens.size()), invert);
        }

        //Check for external parenthesis
        if (hasExternalParenthesis(tokens)) {
            // Every token sits inside parentheses, as in (a+b), so the first and last tokens are
            // dropped.
            return parseExpressionElement(tokens.subList(1, getTokenListLastIndex(tokens)), invert);
        }

        // Indices of tokens outside any parentheses, in right-to-left order, so each loop below
        // meets the rightmost operator first: a-b-c splits into a-b and c, giving left-to-right
        // evaluation. The loops run from lowest to highest precedence so the loosest operator
        // becomes the root.
        ArrayList<Integer> firstLevelTokenPositionList = getFirstLevelTokens(tokens);

        //Logic operators
        for (int index : firstLevelTokenPositionList) {
            if (tokens.get(index).getType() == TokenType.OPERATOR && LogicExpression.isLogicChar(tokens.get(index).getAsOperatorChar())) {
                // Right side is pushed before left so the prefix visit pops the left operand first
                // and the infix visit the right one.
                stack.push(getRightSideExpression(index, tokens));
                stack.push(getLeftSideExpression(index, tokens));
                return LogicExpression.getInstance(tokens.get(index).getAsOperatorString(), invert);
            }
        }
        //Relational operators
        for (int index : firstLevelTokenPositionList) {
            if (tokens.get(index).getType() == TokenType.OPERATOR && RelationalExpression.isRelationalChar(tokens.get(index).getAsOperatorChar())) {
                stack.push(getRightSideExpression(index, tokens));
                stack.push(getLeftSideExpression(index, tokens));
                return RelationalExpression.getInstance(tokens.get(index).getAsOperatorString(), invert);
            }
        }
        //Sum and Minus operators
        for (int index : firstLevelTokenPositionList) {
            // A + or - at position 0 or right after another operator is a sign, not a binary
            // operator: in a*-b the '-' follows '*', so the split happens at '*' and -b is parsed
            // as a negative operand.
            if (tokens.get(index).getType() == TokenType.OPERATOR && ArithmeticExpression.isSumOrMinusOperator(tokens.get(index).getAsOperatorChar())
                    && index != 0 && tokens.get(index - 1).getType() != TokenType.OPERATOR) {
                stack.push(getRightSideExpression(index, tokens));
                stack.push(getLeftSideExpression(index, tokens));
                return ArithmeticExpression.getInstance(tokens.get(index).getAsOperatorChar(), invert);
            }
        }
        //Mult and Divide operators
        for (int index : firstLevelTokenPositionList) {
            // Checked last, so * and / bind tighter than + and -.
            if (tokens.get(index).getType() == TokenType.OPERATOR && ArithmeticExpression.isMultiOrDivOperator(tokens.get(index).getAsOperatorChar())) {
                stack.push(getRightSideExpression(index, tokens));
                stack.push(getLeftSideExpression(index, tokens));
                return ArithmeticExpression.getInstance(tokens.get(index).getAsOperatorChar(), invert);
            }
        }

        // Reached only when no top-level operator split the list, so the tokens must form exactly
        // one operand or one function call.
        ExpressionElement parsedExpression = null;
        ExpressionToken et = tokens.get(0);
        int processedTokenCount = 0;

        // Consider operand
        //Functions
        if (et.getType() == TokenType.CONSTANT && Function.isValidFunction(et.getToken().toString())) {
            // Requires '(' right after the name and returns the tokens up to its matching ')'.
            List<ExpressionToken> functionParameters = getFunctionParameters(tokens, 0);
            ArrayList<List<ExpressionToken>> parsedParameters = getParsedFunctionParameters(functionParameters);
            // Parameters are pushed left to right with their count, so
            // prefixVisitFunctionExpression can pop them back as a group.
            parsedParameters.forEach(parm -> stack.push(parm));
            paramCountStack.push(parsedParameters.size());
            parsedExpression = Function.getValidFunctionInstance(et.getToken().toString(), invert);

            // Date functions get the time zone passed to the constructor.
            if (parsedExpression instanceof DateFunction) {
                ((DateFunction) parsedExpression).setTimeZone(getDateFunctionTimeZone());
            }
            //the plus three represents the function name, open parenthesis and close parenthesis
            processedTokenCount = functionParameters.size() + 3;

        } //BooleanOperand        
        else if (et.getType() == TokenType.CONSTANT && BooleanOperand.isBooleanOperand(et.getToken().toString())) {
            parsedExpression = new BooleanOperand(et.getToken().toString(), invert);
            processedTokenCount = 1;
        } //Plain word in an Excel formula is an identifier
        else if (et.getType() == TokenType.CONSTANT && isExcelFormula) {
            // Outside Excel mode such a word falls through to the
            // UnknownTokenInExpressionException below.
            parsedExpression = new IdentifierOperand(et.getToken().toString(), invert);
            processedTokenCount = 1;
        } //Field Operand
        else if (et.getType() == TokenType.IDENTIFIER_OPERAND) {
            //System Field Operand
            if (SystemOperand.isValidOperand(et.getToken().toString())) {
                parsedExpression = SystemOperand.getValidOperandInstance(et.getToken().toString());
            } //GlobalVarOperand
            else if (GlobalVarOperand.isValidOperand(et.getToken().toString())) {
                parsedExpression = new GlobalVarOperand(et.getToken().toString(), invert);
            } //Field Operand
            else {
                parsedExpression = new IdentifierOperand(et.getToken().toString(), invert);
            }
            processedTokenCount = 1;
        } //TextOperand and DateOperand
        else if (et.getType() == TokenType.TEXT_OPERAND) {
            //DateOperand?
            if (DateOperand.parseDate(et.getToken().toString(), "dd/MM/yyyy") != null) {
                DateOperand dop = new DateOperand("dd/MM/yyyy");
                dop.setContent(et.getToken().toString());
                parsedExpression = dop;
            } else {
                parsedExpression = new TextOperand(et.getToken().toString(), invert);
            }
            processedTokenCount = 1;
        } //ValueOperand
        else if (et.getType() == TokenType.VALUE_OPERAND) {
            parsedExpression = new ValueOperand(Double.valueOf(et.getAsValue()), invert);
            processedTokenCount = 1;
        }
        // Covers tokens no branch accepts, such as a leading parameter delimiter or, outside Excel
        // mode, a word that is neither a function name nor a boolean.
        if (parsedExpression == null) {
            // The extra exception argument makes the warning include a stack trace.
            LOGGER.warn("Unknown Token: {}, Expression: {}", tokenToString(tokens.get(0)), expression, new Exception("Stracktracegenerator"));
            throw new UnknownTokenInExpressionException(expression, tokens.get(0).getToken().toString(), tokens.get(0).getType().name());
        }
        // One operand or one function call must use up all tokens: a call with a single-token
        // parameter uses name, '(', parameter and ')' for 4 tokens, so the same call followed by
        // another word, 5 tokens, fails here, as does a b.
        if (processedTokenCount != tokens.size()) {
            //Tokens left over after the operand
            throw new InvalidExpressionException(tokensToString(tokens));
        }
        return parsedExpression;
    }

    private void generateTokenList() throws IOException, InvalidExpressionException, InvalidOperatorException, InvalidDecimalSeparatorException {
        //Lexical scanner for word with "." and ","
        StreamTokenizer tf = new StreamTokenizer((new StringReader(expression)));
        // Outside Excel mode all default classes are cleared, so numbers arrive as words and are
        // converted below; letters, digits, '.', ',' and chars 0xA0 to 0xFF form words, both quote
        // chars delimit strings and ';' separates parameters.
        if (!isExcelFormula) {
            tf.resetSyntax();
            tf.wordChars('a', 'z');
            tf.wordChars('A', 'Z');
            tf.wordChars(0xA0, 0xFF);
            tf.whitespaceChars(0, 32);
            tf.quoteChar('"');
            tf.quoteChar('\'');
            tf.ordinaryChar(';');
            tf.wordChars(',', ',');
            tf.wordChars('.', '.');
            tf.wordChars('0', '9');
        }
        // Applied in both modes: in the default syntax '/' starts a comment and '-' starts a
        // number, so both must be turned into plain operator chars.
        tf.ordinaryChar('/');
        tf.ordinaryChar('-');
        // '_' is allowed inside names in both modes.
        tf.wordChars('_', '_');
        // Line breaks come back as TT_EOL and are rejected below instead of being skipped as
        // whitespace.
        tf.eolIsSignificant(true);
        int i;
        while ((i = tf.nextToken()) != StreamTokenizer.TT_EOF) {

            switch (i) {
                case StreamTokenizer.TT_EOL:
                    throw new EOLNotSupportedException(expression);

                case StreamTokenizer.TT_NUMBER:
                    if (!isExcelFormula) {
                        // Only the Excel syntax parses numbers; a minus before a number arrives as
                        // a separate operator because '-' was made ordinary.
                        throw new InvalidOperatorException(tf.nval, "Only Excel formulas may have TT_NUMBERs");
                    }
                    tokenList.add(new ExpressionToken(TokenType.VALUE_OPERAND, Double.valueOf(tf.nval)));
                    break;

                case StreamTokenizer.TT_WORD:
                    String sValue = tf.sval;

                    if (!isExcelFormula) {
                        // numeric words become value operands; numbers with a wrong decimal separator are rejected
                        try {
                            // Words Double.parseDouble accepts, such as 1.5 or 2e3, become values.
                            tokenList.add(new ExpressionToken(TokenType.VALUE_OPERAND, Double.valueOf(Double.parseDouble(sValue))));
                        } catch (NumberFormatException e) {
                            try {
                                // If the word parses only after removing ',' and '.', e.g. 1,5
                                // becoming 15, the separator is wrong and the expression is
                                // rejected; that exception is not a NumberFormatException, so it
                                // escapes the inner catch.
                                Double.parseDouble(StringUtils.replaceChars(sValue, ",.", null));
                                throw new InvalidDecimalSeparatorException(sValue);
                            } catch (NumberFormatException e1) {
                                // Neither form is numeric, so the word is kept as a name for a
                                // function, boolean or identifier.
                                tokenList.add(new ExpressionToken(TokenType.CONSTANT, sValue));
                            }
                        }
                    } else {
                        tokenList.add(new ExpressionToken(TokenType.CONSTANT, sValue));
                    }
                    break;
                // Double quotes hold a field or variable name, single quotes literal text or a
                // date.
                case '\"':
                    tokenList.add(new ExpressionToken(TokenType.IDENTIFIER_OPERAND, tf.sval));
                    break;
                case '\'':
                    tokenList.add(new ExpressionToken(TokenType.TEXT_OPERAND, tf.sval));
                    break;

                case '(':
                    tokenList.add(new ExpressionToken(TokenType.PARENTHESIS_OPEN, Character.valueOf((char) i)));
                    break;
                case ')':
                    tokenList.add(new ExpressionToken(TokenType.PARENTHESIS_CLOSE, Character.valueOf((char) i)));
                    break;
                case ';': //;
                    tokenList.add(new ExpressionToken(TokenType.PARAMETER_DELIMITER, Character.valueOf((char) i)));
                    break;

                case ',': //,
                    if (!isExcelFormula) {
                        throw new InvalidOperatorException(Character.valueOf(','), "Only Excel formulas may use comma as have PARAMETER_DELIMITERs");
                    }
                    tokenList.add(new ExpressionToken(TokenType.PARAMETER_DELIMITER, Character.valueOf((char) i)));
                    break;

                default:
                    char operator = (char) i;
                    // Two adjacent operator chars merge when together they form a logic or
                    // relational operator, e.g. '<' then '=' gives "<="; whitespace between them
                    // is skipped, so "< =" merges too. Otherwise the char stays separate, like the
                    // sign in a*-b.
                    if (tokenList.size() > 0 && tokenList.get(getTokenListLastIndex(tokenList)).getType() == TokenType.OPERATOR) {
                        String op = tokenList.get(getTokenListLastIndex(tokenList)).getAsOperatorChar() + "" + operator;
                        if (LogicExpression.isValidOperator(op)
                                || RelationalExpression.isValidOperator(op)) {
                            ExpressionToken<String> newEt = new ExpressionToken<>(TokenType.OPERATOR, op);
                            tokenList.set(getTokenListLastIndex(tokenList), newEt);
                        } else {
                            tokenList.add(new ExpressionToken(TokenType.OPERATOR, Character.valueOf(operator)));
                        }

                    } else {
                        tokenList.add(new ExpressionToken(TokenType.OPERATOR, Character.valueOf(operator)));
                    }
                    break;
            }

        }
        //Check for empty token list
        if (tokenList.isEmpty()) {
            // An expression made only of whitespace produces no tokens.
            throw new EmptyExpressionException();
        }
    }

    /**
     * Checks only that parentheses balance; the early break keeps a negative count, so ")a(" fails
     * even though it has as many opening as closing parentheses.
     */
    private void basicValidation() throws Exception {
        int parenthesisCount = 0;
        for (ExpressionToken et : tokenList) {
            switch (et.getType()) {
                case PARENTHESIS_OPEN:
                    parenthesisCount++;
                    break;

                case PARENTHESIS_CLOSE:
                    parenthesisCount -= 1;
                    break;

                default:
                    break;
            }
            if (parenthesisCount < 0) {
                break;
            }
        }
        if (parenthesisCount != 0) {
            LOGGER.warn("Unbalanced expression parenthesis: " + expression);
            throw new UnbalancedParenthesesExpression(expression);
        }
    }

    /**
     * True when every token lies inside some parentheses, as in (a+b); in (a)+(b) the '+' is at
     * top level, so the result is false.
     */
    private boolean hasExternalParenthesis(List<ExpressionToken> tokens) {
        return getFirstLevelTokens(tokens).isEmpty();
    }

    private int getTokenListLastIndex(List<ExpressionToken> tokens) {
        return tokens.size() - 1;
    }

    private int getTokenListFirstIndex() {
        return 0;
    }

    /**
     * Scans from the last token to the first while tracking depth and collects non-parenthesis
     * tokens at depth 0, so indices come out descending: a*(b+c) yields [1, 0].
     */
    private ArrayList<Integer> getFirstLevelTokens(List<ExpressionToken> tokens) {
        ArrayList<Integer> flTokens = new ArrayList<>();
        int parentesis = 0;
        ExpressionToken et;
        for (int i = getTokenListLastIndex(tokens); i >= 0; i--) {
            et = tokens.get(i);
            switch (et.getType()) {
                case PARENTHESIS_OPEN:
                    parentesis -= 1;
                    break;

                case PARENTHESIS_CLOSE:
                    parentesis += 1;
                    break;

                default:
                    if (parentesis == 0) {
                        flTokens.add(i);
                    }
                    break;
            }
        }
        return flTokens;
    }

    /**
     * The leading token's char if it is an invert operator, otherwise null.
     */
    private Character getExpressionInversionChar(List<ExpressionToken> tokens) {
        if (tokens.get(getTokenListFirstIndex()).isInvertOperator()) {
            return tokens.get(getTokenListFirstIndex()).getAsOperatorChar();
        }
        return null;
    }

    /**
     * Decides whether a leading invert operator applies to everything after it rather than only to
     * the first operand of a binary expression.
     */
    private boolean isNegativeExpression(List<ExpressionToken> tokens) {
        boolean isNegativeExpression = false;
        if (getExpressionInversionChar(tokens) != null) {
            if (tokens.size() == 2) {
                //(-a)
                isNegativeExpression = true;
            } else {
                ArrayList<Integer> flt = getFirstLevelTokens(tokens);
                //Here we have size=1 when the only first level token is the external operator
                //-(a+1)
                if (flt.size() == 1) {
                    isNegativeExpression = true;
                } //-DAY(a) or --(a), but not -(a)+(b)
                else if (flt.size() == 2 && (flt.get(0) == 1 || tokens.get(flt.get(0)).getType() != TokenType.OPERATOR)) {
                    isNegativeExpression = true;
                }
            }
        }
        return isNegativeExpression;
    }

    /**
     * Same shape test for a leading '+', except that any list with exactly two top-level tokens
     * also qualifies.
     */
    private boolean isPositiveExpression(List<ExpressionToken> tokens) {
        boolean isPositiveExpression = false;
        if (tokens.get(getTokenListFirstIndex()).getType() == TokenType.OPERATOR && tokens.get(getTokenListFirstIndex()).getAsOperatorChar() == '+') {
            if (tokens.size() == 2) {
                //(+a)
                isPositiveExpression = true;
            } else {
                ArrayList<Integer> flt = getFirstLevelTokens(tokens);
                //Here we have size=1 when the only first level token is the external operator
                //+(a+1)
                if (flt.size() == 1) {
                    isPositiveExpression = true;
                } //1-(a+1)
                else if (flt.size() == 2) {
                    isPositiveExpression = true;
                }
            }
        }
        return isPositiveExpression;
    }

    /**
     * Two inversions cancel: an incoming NOT_INVERT_CHAR takes the expression's char, any other
     * incoming char yields NOT_INVERT_CHAR.
     */
    private char applyInversion(char currentInvert, char expressionInvertChar) {
        //Return inversion char as NULL in case that two inversions found (currentInvert and expressionInvertChar)
        return (currentInvert == ExpressionElement.NOT_INVERT_CHAR ? expressionInvertChar : ExpressionElement.NOT_INVERT_CHAR);
    }

    private List getFunctionParameters(List<ExpressionToken> tokens, int functionIndex) throws InvalidExpressionException {
        // Checks the size first so a bare function name throws
        // MissingParenthesesForFunctionException instead of an index error.
        if (tokens.size() < 2 || tokens.get(functionIndex + 1).getType() != TokenType.PARENTHESIS_OPEN) {
            LOGGER.warn("Missing open parenthesis for Function {}, {} ", tokens.get(functionIndex).getToken().toString(), expression);
            throw new MissingParenthesesForFunctionException(expression, tokens.get(functionIndex).getToken().toString());
        }
        return getTokensBetweenParenthesis(tokens, functionIndex + 1);
    }

    /**
     * Returns a view of the tokens strictly between the parentheses, e.g. the three tokens a ; b
     * for f(a;b).
     */
    private List getTokensBetweenParenthesis(List<ExpressionToken> tokens, int openParenthesisIndex) throws InvalidExpressionException {
        int closeIndex = getCloseParenthesisIndex(tokens, openParenthesisIndex);
        return tokens.subList(openParenthesisIndex + 1, closeIndex);
    }

    /**
     * Counts depth from the opening parenthesis and returns the index where it drops back to zero,
     * so nested parentheses inside parameters are skipped.
     */
    private int getCloseParenthesisIndex(List<ExpressionToken> tokens, int openParenthesisIndex) throws InvalidExpressionException {
        int openedParenthesisCount = 0;
        ExpressionToken et;
        for (int closeIndex = openParenthesisIndex; closeIndex < tokens.size(); closeIndex++) {
            et = tokens.get(closeIndex);
            switch (et.getType()) {
                case PARENTHESIS_OPEN:
                    openedParenthesisCount += 1;
                    break;

                case PARENTHESIS_CLOSE:
                    openedParenthesisCount -= 1;
                    if (openedParenthesisCount == 0) {
                        return closeIndex;
                    }
                    break;

                default:
                    break;
            }
        }
        LOGGER.warn("Missing close parenthesis, for open index: {}, {}, {}", openParenthesisIndex, tokensToString(tokens), expression);
        throw new InvalidExpressionException(expression, "Missing close parenthesis, for open index: " + openParenthesisIndex + " " + tokensToString(tokens));
    }

    /**
     * Splits at top-level delimiters only, so f(g(a;b);c) gives two parameters; flt is descending,
     * so the loop runs from its end to visit indices left to right. An empty list still yields one
     * empty parameter, which parsing rejects with EmptyExpressionException.
     */
    private ArrayList<List<ExpressionToken>> getParsedFunctionParameters(List<ExpressionToken> functionParameters) {
        ArrayList<List<ExpressionToken>> list = new ArrayList<>();
        ArrayList<Integer> flt = getFirstLevelTokens(functionParameters);
        int paramStart = 0;
        for (int i = flt.size() - 1; i >= 0; i--) {
            if (functionParameters.get(flt.get(i)).getType() == TokenType.PARAMETER_DELIMITER) {
                list.add(functionParameters.subList(paramStart, flt.get(i)));
                paramStart = flt.get(i) + 1;
            }
        }
        list.add(functionParameters.subList(paramStart, functionParameters.size()));

        return list;
    }

    private String tokenToString(ExpressionToken token) {
        StringBuilder st = new StringBuilder();
        st.append("Token {").append("Type: ").append(token.getType()).append(", Value: '").append(token.getToken()).append("'}; ");
        return st.toString();
    }

    private String tokensToString(List<ExpressionToken> tokens) {
        StringBuilder st = new StringBuilder();
        tokens.forEach((et) -> {
            st.append(tokenToString(et));
        });
        return st.toString();
    }

    /**
     * An empty range means a missing operand, e.g. the right side of a+ or the left side of *a.
     */
    private List<ExpressionToken> getValidTokenSubList(List<ExpressionToken> tokens, int start, int end) throws InvalidSubExpressionException {
        if (start == end) {
            throw new InvalidSubExpressionException(tokensToString(tokens));
        } else {
            return tokens.subList(start, end);
        }
    }

    private List<ExpressionToken> getRightSideExpression(int index, List<ExpressionToken> tokens) throws InvalidSubExpressionException {
        return getValidTokenSubList(tokens, index + 1, tokens.size());
    }

    private List<ExpressionToken> getLeftSideExpression(int index, List<ExpressionToken> tokens) throws InvalidSubExpressionException {
        return getValidTokenSubList(tokens, 0, index);
    }

}
