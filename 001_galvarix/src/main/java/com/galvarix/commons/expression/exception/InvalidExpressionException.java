/*
 * Read error that keeps the text of the expression that failed; its subcode is
 * EXCEPTION_CODE_FOR_READ from the visitor error base, and a null message falls back to quoting
 * that text.
 */
package com.galvarix.commons.expression.exception;

import com.galvarix.commons.expression.visitor.exception.ExpressionVisitorException;

/**
 * An expression that can't be read
 */
public class InvalidExpressionException extends ExpressionVisitorException {

	private final String expression;

	public InvalidExpressionException(String expression) {
		this.expression = expression;
	}

	public InvalidExpressionException(String expression, Throwable cause) {
		// The cause must not be null, since its message is read here and becomes this error's
		// message.
		super(cause.getMessage(), cause);
		this.expression = expression;
	}

	public InvalidExpressionException(String expression, String message) {
		super(message);
		this.expression = expression;
	}

	@Override
	public String getDefaultMessage() {
		return "Invalid expression: " + expression;
	}

	@Override
	public Object getSubcode() {
		return EXCEPTION_CODE_FOR_READ;
	}

}
