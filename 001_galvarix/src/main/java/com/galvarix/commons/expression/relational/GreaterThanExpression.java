/*
 * Strict greater-than test built on RelationalExpression, whose compute routes pairs containing a
 * null to handleNull and non-null pairs to computeExp.
 */
package com.galvarix.commons.expression.relational;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class GreaterThanExpression extends RelationalExpression {

	public GreaterThanExpression(char invert) throws InvalidInvertCharException {
		this(null,null,invert);
	}
	
	public GreaterThanExpression() throws InvalidInvertCharException {
		this(null,null,NOT_INVERT_CHAR);
	}
	
	public GreaterThanExpression(ExpressionElement firstOperand,ExpressionElement secondOperand) throws InvalidInvertCharException {
		this(firstOperand,secondOperand,NOT_INVERT_CHAR);
	}
	
	public GreaterThanExpression(ExpressionElement firstOperand, ExpressionElement secondOperand, char invert) throws InvalidInvertCharException {
		super(firstOperand, secondOperand, invert);
	}
	
	@Override
	public String operator() {
		return ">";
	}
	
	@Override
	protected boolean handleNull(Comparable operand1, Comparable operand2){
		return false;
	}

	@Override
	public boolean computeExp(Comparable operand1, Comparable operand2) {
		return operand1.compareTo(operand2)>0;
	}
}
