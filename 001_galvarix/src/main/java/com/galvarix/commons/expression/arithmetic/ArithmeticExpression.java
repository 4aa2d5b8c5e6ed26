/*
 * Binary arithmetic node with two operand subtrees. accept walks the tree, calling prefix, infix
 * and postfix callbacks around the two operands. resolve applies the subclass's compute to operand
 * values already evaluated and negates the result when the node is inverted. The static helpers
 * map the four operator chars to subclasses and sort them into the '+'/'-' and '*'/'/' groups.
 */
package com.galvarix.commons.expression.arithmetic;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.visitor.ExpressionVisitor;

public abstract class ArithmeticExpression extends ExpressionElement {
    protected ExpressionElement firstOperand;
    protected ExpressionElement secondOperand;
    
    /**
     * Operands start null; accept and toString dereference both, so they must be set before either
     * is used.
     */
    public ArithmeticExpression(char invert) throws InvalidInvertCharException{
        this(null,null,invert);
    }

    public ArithmeticExpression(ExpressionElement firstOperand,ExpressionElement secondOperand,char invert) throws InvalidInvertCharException {
        this.firstOperand = firstOperand;
        this.secondOperand = secondOperand;
        setInvertChar(invert);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws Exception{
        // The order is fixed: prefix, first subtree, infix, second subtree, postfix. For example,
        // a sum of a and b produces prefix(+), a's visits, infix(+), b's visits, postfix(+).
        visitor.prefixVisitArithmeticExpression(this);
        firstOperand.accept(visitor);
        visitor.infixVisitArithmeticExpression(this);
        secondOperand.accept(visitor);
        visitor.posfixVisitArithmeticExpression(this);
    }

    public ExpressionElement getFirstOperand() {
        return firstOperand;
    }

    public ExpressionElement getSecondOperand() {
        return secondOperand;
    }

    public void setFirstOperand(ExpressionElement firstOperand) {
        this.firstOperand = firstOperand;
    }

    public void setSecondOperand(ExpressionElement secondOperand) {
        this.secondOperand = secondOperand;
    }
    
    /**
     * returns the operator char
     * @return operator char
     */
    public abstract char operator();

    /**
     * Operands arrive boxed; in the subclasses here, a null operand throws NullPointerException
     * when it is unboxed for the arithmetic.
     */
    protected abstract double compute(Double operand1, Double operand2) throws Exception;
    
    public double resolve(Double operand1, Double operand2) throws Exception{
        // Any invert char other than '\0' negates, '!' included. For example, an inverted sum
        // resolved with 2 and 3 returns -5.
        if(isInvertExpression()){
            return -compute(operand1,operand2);
        }else {
            return compute(operand1,operand2);
        }
    }

    /**
     * Only '+', '-', '*' and '/' map to classes; any other char throws InvalidOperatorException
     * carrying that char. The invert char is validated by the subclass constructor, which can
     * throw InvalidInvertCharException.
     */
    public static ArithmeticExpression getInstance(char operator,char invert) throws  InvalidOperatorException, InvalidInvertCharException{
        switch(operator){
            case '+':
                return new SumExpression(invert);
            case '-':
                return new MinusExpression(invert);
            case '*':
                return new MultExpression(invert);
            case '/':
                return new DivExpression(invert);
            default:
                throw new InvalidOperatorException(operator);
        }
    }
    
    public static boolean isValidOperator(char operator){
        switch(operator){
            case '+':
            case '-':
            case '*':
            case '/':
                return true;
            default:
                return false;
        }
    }
    /**
     * True only for '+' and '-'; MultExpression.toString wraps operands of these two kinds in
     * extra parentheses.
     */
    public static boolean isSumOrMinusOperator(char operator){
        switch(operator){
            case '+':
            case '-':
                return true;
            default:
                return false;
        }
    }
    public static boolean isMultiOrDivOperator(char operator){
        switch(operator){
            case '*':
            case '/':
                return true;
            default:
                return false;
        }
    }

    /**
     * The output is always fully parenthesised, and an inverted node gets a leading '-' even when
     * its invert char is '!', e.g. "-(a + b)".
     */
    @Override
    public String toString() {
        if(isInvertExpression()) {
            return "-("+firstOperand.toString()+" "+operator()+" "+secondOperand.toString()+")";
        }else {
            return "("+firstOperand.toString()+" "+operator()+" "+secondOperand.toString()+")";
        }
    }

    
    
}
