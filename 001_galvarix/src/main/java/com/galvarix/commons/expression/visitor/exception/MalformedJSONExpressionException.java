/*
 * Exception for an unknown attribute in a JSON expression, with fixed code "028". It extends
 * GalvarixException directly, so no "011." prefix is added.
 */
package com.galvarix.commons.expression.visitor.exception;

import com.galvarix.commons.exception.GalvarixException;

public class MalformedJSONExpressionException extends GalvarixException {

	private String attributeNmae;
	
	public MalformedJSONExpressionException (String attributeName) {
		this.attributeNmae = attributeName;
	}
	
	public MalformedJSONExpressionException (Throwable cause) {
		super(cause);
	}
	@Override
	public Object getCode() {
		return "028";
	}

	/**
	 * When built from a cause, the attribute name stays null and String.format prints it as
	 * "null".
	 */
	@Override
	public String getDefaultMessage() {
		return String.format("Json attribute: %s unknown", this.attributeNmae);
	}
}
