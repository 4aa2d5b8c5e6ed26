package com.galvarix.commons.expression.exception;

/**
 * A part of an expression that can't be read
 */
public class InvalidSubExpressionException extends InvalidExpressionException {

	public InvalidSubExpressionException(String subExpression) {
		super(subExpression, "Invalid sub expression: " + subExpression);
	}

}
