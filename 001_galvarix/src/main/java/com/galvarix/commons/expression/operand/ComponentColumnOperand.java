/*
 * Holds a column id as its content, plus a separate name. getContent, setContent and toString all
 * work on the id only. The name is set and read only through its own accessors.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

/**
 * A column of a component on the client side; its content is the column's id.
 */
public class ComponentColumnOperand extends Operand {

	private String id;
	/**
	 * Not part of getContent, setContent or toString; it stays null unless setName is called.
	 */
	private String name;

	public ComponentColumnOperand(String id, char invert) throws InvalidInvertCharException {
		super(invert);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Object getContent() {
		return getId();
	}

	@Override
	public void setContent(Object content) {
		setId((String) content);
	}

	@Override
	public String toString() {
		// Prints the id in double quotes, prefixed by the invert char when inverted.
		return (isInvertExpression() ? String.valueOf(getInvertChar()) : "") + "\"" + this.id + "\"";
	}
}
