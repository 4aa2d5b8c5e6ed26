/*
 * Read error for an expression without elements, whose kept expression text is empty.
 */
package com.galvarix.commons.expression.exception;

/**
 * An expression without elements
 */
public class EmptyExpressionException extends InvalidExpressionException {

	public EmptyExpressionException() {
		super("", "Empty expression");
	}

}
