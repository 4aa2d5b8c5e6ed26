/*
 * Base for expression leaves: each is built with its invert char, keeps a content that subclasses
 * define, and on a visit calls the visitor's prefix, infix and postfix operand hooks in turn.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.visitor.ExpressionVisitor;

public abstract class Operand extends ExpressionElement {

	public Operand(char invert) throws InvalidInvertCharException {
		setInvertChar(invert);
	}

	@Override
	public void accept(ExpressionVisitor visitor) throws Exception {
		// A leaf has no children, so the three hooks run back to back on the same operand.
		visitor.prefixVisitOperandExpression(this);
		visitor.infixVisitOperandExpression(this);
		visitor.posfixVisitOperandExpression(this);
	}

	public abstract Object getContent();

	public abstract void setContent(Object content) throws Exception;
}
