/*
 * Read error whose message names the function written without parentheses, while the full
 * expression is kept separately.
 */
package com.galvarix.commons.expression.exception;

/**
 * A function written without parentheses
 */
public class MissingParenthesesForFunctionException extends InvalidExpressionException {

	public MissingParenthesesForFunctionException(String expression, String function) {
		super(expression, "Missing parentheses for function " + function);
	}

}
