/*
 * Base for visitors that build an expression tree from a textual form kept in the protected
 * expression field, which subclasses fill in. Any failure in the inherited handleExpression is
 * rethrown as an InvalidExpressionException carrying that text. It also holds the time zone handed
 * to date functions while reading.
 */
package com.galvarix.commons.expression.visitor;

import com.galvarix.commons.expression.exception.ExpressionRuntimeException;
import com.galvarix.commons.expression.exception.InvalidExpressionException;

import java.util.TimeZone;

public abstract class ReadExpressionVisitor extends ExpressionVisitor {

	/**
	 * Source text that subclasses parse; it is also the text reported when handling fails.
	 */
	protected String expression;
	private TimeZone dateFunctionTimeZone = null;

	public ReadExpressionVisitor(TimeZone dateFunctionTimeZone) {
		this.dateFunctionTimeZone = dateFunctionTimeZone;
	}

	@Override
	protected abstract void init() throws Exception;

	@Override
	protected abstract void start() throws Exception;

	@Override
	protected abstract void stop() throws Exception;

	@Override
	protected abstract Object getResult() throws Exception;

	@Override
	public Object handleExpression() throws Exception {
		try {
			return super.handleExpression();
		}
		catch (Exception e) {
			throw new InvalidExpressionException(expression, e);
		}
	}

	/**
	 * @return the dateFunctionTimeZone
	 */
	public TimeZone getDateFunctionTimeZone() {
		// Null is accepted at construction; the error is raised here, only when a caller actually
		// asks for the zone.
		if (dateFunctionTimeZone == null) {
			throw new ExpressionRuntimeException("Sorry, I don't know dateFunctionTimeZone");
		}
		return dateFunctionTimeZone;
	}

	/**
	 * @param dateFunctionTimeZone the dateFunctionTimeZone to set
	 */
	public void setDateFunctionTimeZone(TimeZone dateFunctionTimeZone) {
		this.dateFunctionTimeZone = dateFunctionTimeZone;
	}

}
