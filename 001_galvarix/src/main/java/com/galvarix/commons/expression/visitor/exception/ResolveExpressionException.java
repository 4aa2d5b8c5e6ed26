/*
 * Raised when an expression element cannot be resolved. It carries the offending
 * ExpressionElement, which handlers can read or replace, and reports code "011.003" through the
 * inherited getCode. When no message is given, getDefaultMessage supplies generic text.
 */
package com.galvarix.commons.expression.visitor.exception;

import com.galvarix.commons.expression.ExpressionElement;

public class ResolveExpressionException extends ExpressionVisitorException {

	private ExpressionElement expression;
	
	/**
	 * Passes no message to the superclass, so callers fall back to getDefaultMessage.
	 */
	public ResolveExpressionException (ExpressionElement exp) {
		this.expression = exp;
	}
	
	public ResolveExpressionException(ExpressionElement exp, String message, Throwable cause) {
		super(message, cause);
		this.expression = exp;
	}

	public ResolveExpressionException(ExpressionElement exp, String message) {
		super(message);
		this.expression = exp;
	}

	public ExpressionElement getExpression() {
		return expression;
	}

	public void setExpression(ExpressionElement expression) {
		this.expression = expression;
	}

	@Override
	public String getDefaultMessage() {
		return "Can't resolve this expression";
	}

	@Override
	public Object getSubcode() {
		return EXCEPTION_CODE_FOR_RESOLVE;
	}

}
