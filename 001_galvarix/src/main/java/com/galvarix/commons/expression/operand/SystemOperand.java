/*
 * Operands that the system supplies rather than the data: always built as not inverted, with their
 * written text as a read-only content. The static methods recognise and build them from text, and
 * the null operand is the only one they accept.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.exception.arithmetic.InvalidOperatorException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * An operand that the system gives, written "in double quotes" as fields are.
 */
public abstract class SystemOperand extends Operand {

	public SystemOperand() throws InvalidInvertCharException {
		super(NOT_INVERT_CHAR);
	}

	/**
	 * @return the operand as written, also its JavaScript
	 */
	public abstract String getOperand();

	public static boolean isValidOperand(String operand) {
		// Any other text, null included, gives false.
		return NullOperand.OPERAND.equals(operand);
	}

	public static SystemOperand getValidOperandInstance(String operand) throws InvalidOperatorException, InvalidInvertCharException {
		if (NullOperand.OPERAND.equals(operand)) {
			return new NullOperand();
		}
		throw new InvalidOperatorException(operand);
	}

	@Override
	public Object getContent() {
		return getOperand();
	}

	@Override
	public void setContent(Object content) {
		// The content is the fixed operand text, so replacing it is refused.
		throw new UnsupportedOperationException("A system operand has a fixed content");
	}

	@Override
	public String toString() {
		return "\"" + getOperand() + "\"";
	}
}
