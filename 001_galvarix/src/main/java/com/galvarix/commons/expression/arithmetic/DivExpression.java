/*
 * Division node with operator '/'. Its compute throws DivideByZeroException, with text such as
 * "4.0/0.0", when the divisor equals zero.
 */
package com.galvarix.commons.expression.arithmetic;

import com.galvarix.commons.exception.arithmetic.DivideByZeroException;
import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class DivExpression extends ArithmeticExpression{
    public DivExpression(char invert) throws InvalidInvertCharException{
        this(null, null, invert);
    }
    /**
     * Defaults to '\0', so the node is not inverted and resolve returns compute's result
     * unchanged.
     */
    public DivExpression() throws InvalidInvertCharException{
        this(null,null,ExpressionElement.NOT_INVERT_CHAR);
    }

    public DivExpression(ExpressionElement firstOperand, ExpressionElement secondOperand) throws InvalidInvertCharException {
        this(firstOperand, secondOperand, ExpressionElement.NOT_INVERT_CHAR);
    }

    public DivExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
        super(firstOperand, secondOperand, invert);
    }

    @Override
    public char operator() {
        return '/';
    }

    @Override
    public double compute(Double operand1, Double operand2)throws DivideByZeroException {
        // The divisor is unboxed for the comparison, so -0.0 also counts as zero, and a null
        // divisor throws NullPointerException before any division happens.
        if (operand2 == 0) {
            throw new DivideByZeroException(operand1+"/"+operand2);
        }
        return operand1 / operand2;
    }
    
}
