/*
 * Abstract base for expression visitor exceptions. getCode is final and joins the fixed prefix
 * "011." to each subclass's getSubcode, so a resolve failure reports "011.003".
 */
package com.galvarix.commons.expression.visitor.exception;

import com.galvarix.commons.exception.GalvarixException;

/**
 * Exceptions from Expression Visitors (Writter and Reader)
 * 
 *
 */
public abstract class ExpressionVisitorException extends GalvarixException {

	protected final static String EXCEPTION_CODE_FOR_READ = "001";
	protected final static String EXCEPTION_CODE_FOR_WRITE = "002";
	protected final static String EXCEPTION_CODE_FOR_RESOLVE = "003";

	public ExpressionVisitorException() {
		super();
	}

	public ExpressionVisitorException(String message, Throwable cause) {
		super(message, cause);
	}

	public ExpressionVisitorException(String message) {
		super(message);
	}

	/**
	 * Subclasses cannot override this; they pick only the part after the dot.
	 */
	@Override
	public final Object getCode() {
		return "011." + getSubcode();
	}
	
	public abstract Object getSubcode();

}
