/*
 * Addition node with operator '+' whose compute returns the sum of the two operands. The
 * constructors forward the operands and invert char to ArithmeticExpression, defaulting to not
 * inverted.
 */
package com.galvarix.commons.expression.arithmetic;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class SumExpression extends ArithmeticExpression{
    public SumExpression(char invert) throws InvalidInvertCharException{
        this(null, null, invert);
    }
    public SumExpression() throws InvalidInvertCharException{
        this(null,null,ExpressionElement.NOT_INVERT_CHAR);
    }

    public SumExpression(ExpressionElement firstOperand, ExpressionElement secondOperand) throws InvalidInvertCharException {
        this(firstOperand, secondOperand, ExpressionElement.NOT_INVERT_CHAR);
    }

    public SumExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
        super(firstOperand, secondOperand, invert);
    }

    @Override
    public char operator() {
        return '+';
    }
    /**
     * Operand order does not change the value, e.g. 2 and 3 give 5 either way, and a null operand
     * throws NullPointerException on unboxing.
     */
    @Override
    public double compute(Double operand1, Double operand2) {
        return operand1 + operand2;
    }
    
}
