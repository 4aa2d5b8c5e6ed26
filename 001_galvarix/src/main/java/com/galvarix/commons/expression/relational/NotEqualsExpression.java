/*
 * Inequality test whose answers are always the opposite of EqualsExpression for the same operands,
 * both for pairs containing a null and for compareTo results.
 */
package com.galvarix.commons.expression.relational;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class NotEqualsExpression extends RelationalExpression {

	public NotEqualsExpression(char invert) throws InvalidInvertCharException {
		this(null,null,invert);
	}
	
	public NotEqualsExpression() throws InvalidInvertCharException {
		this(null,null,NOT_INVERT_CHAR);
	}
	
	public NotEqualsExpression(ExpressionElement firstOperand,ExpressionElement secondOperand) throws InvalidInvertCharException {
		this(firstOperand,secondOperand,NOT_INVERT_CHAR);
	}
	
	public NotEqualsExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
		super(firstOperand, secondOperand, invert);
	}
	
	@Override
	public String operator() {
		return "!=";
	}
	
	@Override
	protected boolean handleNull(Comparable operand1, Comparable operand2) {
		if(operand1==null){
			return operand2==null ? false : true;
		}
		// only the second operand is null here, so both differ
		return true;
	}

	@Override
	public boolean computeExp(Comparable operand1, Comparable operand2) {
		return operand1.compareTo(operand2)!=0;
	}
}
