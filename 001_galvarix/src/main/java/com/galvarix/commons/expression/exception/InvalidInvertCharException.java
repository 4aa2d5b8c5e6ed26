/*
 * Error for a rejected invert char, with code 012.001; it passes no message up, so getMessage
 * gives the default that shows the char in single quotes.
 */
package com.galvarix.commons.expression.exception;

import com.galvarix.commons.exception.GalvarixException;

/**
 * An invert char that isn't one of ExpressionElement.INVERT_CHARS
 */
public class InvalidInvertCharException extends GalvarixException {

	private final char invertChar;

	public InvalidInvertCharException(char invertChar) {
		this.invertChar = invertChar;
	}

	@Override
	public Object getCode() {
		return "012.001";
	}

	@Override
	public String getDefaultMessage() {
		return "Invalid invert char '" + invertChar + "'";
	}

}
