package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import org.apache.commons.lang3.StringUtils;

/**
 * A field of the expression, written "in double quotes"; its content is the field's name.
 */
public class IdentifierOperand extends Operand {

	private String content;
	private Integer fieldType;
	private String fieldName;
	private String identifier;
	private String fieldAlias;
	private String innerIdentifier;
	private boolean shoudBeResolvedToFactTable;

	/**
	 * Value of the field, set by the caller before the expression is resolved
	 */
	private Object fieldValue;

	public IdentifierOperand() throws InvalidInvertCharException {
		this(null, NOT_INVERT_CHAR);
	}

	public IdentifierOperand(String content, char invert) throws InvalidInvertCharException {
		super(invert);
		this.content = content;
	}

	@Override
	public Object getContent() {
		return this.content;
	}

	@Override
	public void setContent(Object content) {
		this.content = (String) content;
	}

	public Integer getFieldType() {
		return fieldType;
	}

	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getFieldAlias() {
		return fieldAlias;
	}

	public void setFieldAlias(String fieldAlias) {
		this.fieldAlias = fieldAlias;
	}

	public String getInnerIdentifier() {
		return innerIdentifier;
	}

	public void setInnerIdentifier(String innerIdentifier) {
		this.innerIdentifier = innerIdentifier;
	}

	public void setShoudBeResolvedToFactTable(boolean shoudBeResolvedToFactTable) {
		this.shoudBeResolvedToFactTable = shoudBeResolvedToFactTable;
	}

	/**
	 * @return true when the field is resolved to its inner identifier
	 */
	public boolean isResolved() {
		return innerIdentifier != null;
	}

	/**
	 * Forgets the field the identifier was resolved to, so that it is resolved again.
	 */
	public void setUnResolved() {
		this.fieldName = null;
		this.innerIdentifier = null;
	}

	public void setFieldValue(Object fieldValue) {
		this.fieldValue = fieldValue;
	}

	/**
	 * @return the value of the field, inverted if the expression is inverted
	 */
	public Object getFieldValue() {
		if (fieldValue instanceof Number) {
			double value = ((Number) fieldValue).doubleValue();
			return isInvertExpression() ? -value : value;
		}else if (fieldValue instanceof Boolean && isInvertExpression()) {
			return !((Boolean) fieldValue);
		}
		return fieldValue;
	}

	@Override
	public String toString() {
		return (isInvertExpression() ? String.valueOf(getInvertChar()) : "") + "\"" + StringUtils.replace(this.content, "\"", "\\\"") + "\"";
	}
}
