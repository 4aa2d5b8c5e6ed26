/*
 * Error for a name that Function's registry of function classes does not hold, with code 012.002;
 * the default message quotes the rejected name.
 */
package com.galvarix.commons.expression.exception;

import com.galvarix.commons.exception.GalvarixException;

/**
 * A function name that no function class has
 */
public class InvalidFunctionNameException extends GalvarixException {

	private final String function;

	public InvalidFunctionNameException(String function) {
		this.function = function;
	}

	@Override
	public Object getCode() {
		return "012.002";
	}

	@Override
	public String getDefaultMessage() {
		return "Invalid function name \"" + function + "\"";
	}

}
