/*
 * Read error whose message embeds the whole expression text whose parentheses don't balance.
 */
package com.galvarix.commons.expression.exception;

/**
 * An expression whose parentheses don't close
 */
public class UnbalancedParenthesesExpression extends InvalidExpressionException {

	public UnbalancedParenthesesExpression(String expression) {
		super(expression, "Unbalanced parentheses in the expression: " + expression);
	}

}
