package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * A placeholder that stands for any operand; it has no content.
 */
public class JokerOperand extends Operand {

	public JokerOperand() throws InvalidInvertCharException {
		super(NOT_INVERT_CHAR);
	}

	@Override
	public Object getContent() {
		return null;
	}

	@Override
	public void setContent(Object content) {
		throw new UnsupportedOperationException("A joker has no content");
	}

	@Override
	public String toString() {
		return "*";
	}
}
