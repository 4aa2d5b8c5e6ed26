package com.galvarix.commons.expression.exception;

/**
 * An expression with a token out of place
 */
public class UnknownTokenInExpressionException extends InvalidExpressionException {

	public UnknownTokenInExpressionException(String expression, String token, String type) {
		super(expression, "Unknown token " + token + " (" + type + ") in the expression: " + expression);
	}

}
