/*
 * The system operand whose text is "null", built with the no-argument SystemOperand constructor.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * The system operand "null"
 */
public class NullOperand extends SystemOperand {

	public static final String OPERAND = "null";

	public NullOperand() throws InvalidInvertCharException {
		super();
	}

	@Override
	public String getOperand() {
		return OPERAND;
	}
}
