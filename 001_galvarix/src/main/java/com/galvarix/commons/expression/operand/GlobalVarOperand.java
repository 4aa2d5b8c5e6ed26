/*
 * Global variable operand whose content is the variable text. isValidOperand accepts text starting
 * with "@". toString prints the text in double quotes, prefixed by the invert char when inverted.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * A global variable, written "@name" in double quotes
 */
public class GlobalVarOperand extends Operand {

	private String operand;

	public GlobalVarOperand(String operand, char invert) throws InvalidInvertCharException {
		super(invert);
		this.operand = operand;
	}

	public static boolean isValidOperand(String operand) {
		// Only the first character is checked, so "@" alone counts as valid.
		return operand.startsWith("@");
	}

	public String getOperand() {
		return this.operand;
	}

	@Override
	public Object getContent() {
		return getOperand();
	}

	@Override
	public void setContent(Object content) {
		this.operand = (String) content;
	}

	@Override
	public String toString() {
		return (isInvertExpression() ? String.valueOf(getInvertChar()) : "") + "\"" + this.operand + "\"";
	}
}
