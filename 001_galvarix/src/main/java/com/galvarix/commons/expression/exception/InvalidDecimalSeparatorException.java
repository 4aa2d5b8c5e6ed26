package com.galvarix.commons.expression.exception;

/**
 * A number written with a wrong decimal separator
 */
public class InvalidDecimalSeparatorException extends InvalidExpressionException {

	public InvalidDecimalSeparatorException(String value) {
		super(value, "Invalid decimal separator in " + value + ", use '.'");
	}

}
