/*
 * Logical OR node: LogicExpression.getInstance creates it for "||", and compute combines two
 * resolved operand values with short-circuit ||.
 */
package com.galvarix.commons.expression.logic;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class OrExpression extends LogicExpression {

	public OrExpression(char invert) throws InvalidInvertCharException {
		super(invert);
	}

	@Override
	public String operator() {
		return "||";
	}

	@Override
	protected boolean compute(Boolean operand1, Boolean operand2) {
		return operand1 || operand2;
	}
}
