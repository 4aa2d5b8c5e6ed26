package com.galvarix.commons.expression.exception;

/**
 * Unchecked error of the expression visitors
 */
public class ExpressionRuntimeException extends RuntimeException {

	public ExpressionRuntimeException(String message) {
		super(message);
	}

}
