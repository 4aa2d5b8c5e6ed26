/*
 * Holds a variable name as its content, with setContent replacing the name. toString prints the
 * name in double quotes, prefixed by the invert char when inverted.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * A variable resolved on the client side; its content is the variable's name.
 */
public class ClientSideVariableOperand extends Operand {

	private String name;

	public ClientSideVariableOperand(String name, char invert) throws InvalidInvertCharException {
		super(invert);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public Object getContent() {
		return getName();
	}

	@Override
	public void setContent(Object content) {
		// The cast means setContent accepts only a String or null; any other type fails with
		// ClassCastException.
		this.name = (String) content;
	}

	@Override
	public String toString() {
		return (isInvertExpression() ? String.valueOf(getInvertChar()) : "") + "\"" + this.name + "\"";
	}
}
