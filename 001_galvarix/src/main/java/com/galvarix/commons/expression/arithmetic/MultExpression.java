/*
 * Multiplication node with operator '*'. It overrides toString to add another pair of parentheses
 * around Sum or Minus operands, on top of the parentheses those operands already print through
 * ArithmeticExpression.toString.
 */
package com.galvarix.commons.expression.arithmetic;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class MultExpression extends ArithmeticExpression{
    public MultExpression(char invert) throws InvalidInvertCharException{
        this(null, null, invert);
    }
    public MultExpression() throws InvalidInvertCharException{
        this(null,null,ExpressionElement.NOT_INVERT_CHAR);
    }

    public MultExpression(ExpressionElement firstOperand, ExpressionElement secondOperand) throws InvalidInvertCharException {
        this(firstOperand, secondOperand, ExpressionElement.NOT_INVERT_CHAR);
    }

    public MultExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
        super(firstOperand, secondOperand, invert);
    }

    @Override
    public char operator() {
        return '*';
    }

    @Override
    public double compute(Double operand1, Double operand2) {
        return operand1 * operand2;
    }

    

    @Override
    public String toString() {
        String prefix1 = "",sufix1 = "";
        String prefix2 = "",sufix2 = "";
        // Only Sum and Minus operands are wrapped. For example, a Sum operand printing "(a + b)"
        // becomes "((a + b))", while a Div or Mult operand is left as it prints.
        if(firstOperand instanceof SumExpression || firstOperand instanceof MinusExpression) {
            prefix1 = "(";
            sufix1 = ")";
        }
        if(secondOperand instanceof SumExpression || secondOperand instanceof MinusExpression) {
            prefix2 = "(";
            sufix2 = ")";
        }
        // An inverted node adds a leading "-" around the whole product, e.g. "-(((a + b)) * c)"
        // where c stands for the second operand's own text.
        if(isInvertExpression()) {
            return "-("+prefix1+firstOperand.toString()+sufix1+" "+operator()+" "+prefix2+secondOperand.toString()+sufix2+")";
        }else {
            return "("+prefix1+firstOperand.toString()+sufix1+" "+operator()+" "+prefix2+secondOperand.toString()+sufix2+")";
        }
    }
    
    
}
