/*
 * Boolean literal operand whose inversion is folded into the stored value at construction. The
 * superclass is told it is not inverted, so toString prints the plain stored value.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

public class BooleanOperand extends Operand {

	/**
	 * The value, with the inversion already applied: "!true" is kept as false.
	 */
	private Boolean value;

	public BooleanOperand(String text, char invert) throws InvalidInvertCharException {
		// Boolean.valueOf is true only for "true" in any case; any other text, including null,
		// becomes false.
		this(Boolean.valueOf(text), invert);
	}

	public BooleanOperand(Boolean value, char invert) throws InvalidInvertCharException {
		super(NOT_INVERT_CHAR);
		// E.g. text "true" with any invert char other than NOT_INVERT_CHAR stores false.
		this.value = invert == NOT_INVERT_CHAR ? value : Boolean.valueOf(!value);
	}

	public static boolean isBooleanOperand(String text) {
		return "true".equals(text) || "false".equals(text);
	}

	@Override
	public Object getContent() {
		return this.value;
	}

	@Override
	public void setContent(Object content) {
		this.value = (Boolean) content;
	}

	@Override
	public String toString() {
		return String.valueOf(this.value);
	}
}
