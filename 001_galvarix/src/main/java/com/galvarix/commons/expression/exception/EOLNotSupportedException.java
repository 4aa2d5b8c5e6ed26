package com.galvarix.commons.expression.exception;

/**
 * An expression with a new line
 */
public class EOLNotSupportedException extends InvalidExpressionException {

	public EOLNotSupportedException(String expression) {
		super(expression, "New lines are not supported in the expression: " + expression);
	}

}
