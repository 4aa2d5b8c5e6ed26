/*
 * Subtraction node with operator '-' whose compute returns first minus second. The constructors
 * only forward the operands and invert char, defaulting to not inverted.
 */
package com.galvarix.commons.expression.arithmetic;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class MinusExpression extends ArithmeticExpression{
    public MinusExpression(char invert) throws InvalidInvertCharException{
        this(null, null, invert);
    }
    public MinusExpression() throws InvalidInvertCharException{
        this(null,null,ExpressionElement.NOT_INVERT_CHAR);
    }

    public MinusExpression(ExpressionElement firstOperand, ExpressionElement secondOperand) throws InvalidInvertCharException {
        this(firstOperand, secondOperand, ExpressionElement.NOT_INVERT_CHAR);
    }

    public MinusExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
        super(firstOperand, secondOperand, invert);
    }

    @Override
    public char operator() {
        return '-';
    }

    @Override
    public double compute(Double operand1, Double operand2) {
        // Order matters because the first operand is the minuend: 5 and 3 give 2, and resolve on
        // an inverted node turns that into -2.
        return operand1 - operand2;
    }
    
}
