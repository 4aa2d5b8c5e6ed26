package com.galvarix.commons.expression.operand;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueOperand extends Operand {

	/**
	 * Expression value.
	 * If the value is not null and it is smaller than zero, the invert char hyphen('-') is set.
	 */
	private Double value;
	
	/**
	 * The expression content is null.
	 * There is no invert char
	 * @throws InvalidInvertCharException
	 */
	public ValueOperand() throws InvalidInvertCharException {
		this(null, NOT_INVERT_CHAR);
	}

	public ValueOperand(char invert) throws InvalidInvertCharException {
		this(null, invert);
	}
	
	public ValueOperand(Double value) throws InvalidInvertCharException {
		this(value, NOT_INVERT_CHAR);
	}
	
	public ValueOperand(Double value, char invert) throws InvalidInvertCharException {
		super(invert);
		setValue(value);
	}
	
	@Override
	public Object getContent() {
		return getValue();
	}

	/**
	 * @return If the expression is inverted, returns the value with a negative sign(-)
	 */
	public Double getValue() {
		if(isInvertExpression() && this.value != null){
			return -this.value;
		}
		return this.value;
	}

	/**
	 * 	Assigns the value.
	 * 	If the value is not null and it is smaller than zero, the invert char hyphen('-') is set.
	 * 	The assigned value is always set to the absolute value of the parameter.
	 * @param value
	 * @throws InvalidInvertCharException
	 */
	public void setValue(Double value) throws InvalidInvertCharException {
		if(value!=null && value<0){
			setInvertChar('-');
			value = Math.abs(value);
		}
		this.value = value;
	}

	@Override
	public void setContent(Object content) throws InvalidAttributeTypeException, InvalidInvertCharException {
		Double aux;
		if (content instanceof String) { 
			aux = new Double((String)content);
		}else if (content instanceof Long) { 
			aux = ((Long)content).doubleValue();
		}else if (content instanceof Integer) { 
			aux = ((Integer)content).doubleValue();
		}else if (content instanceof Float) { 
			aux = ((Float)content).doubleValue();
		}else if (content instanceof Double) { 
			aux = (Double)content;
		}else if(content==null){
			aux = null;
		}else{
			throw new InvalidAttributeTypeException(content.getClass().toString());
		}
		setValue(aux);
	}

	@Override
	public String toString() {
		if(this.value==null){
			return null;
		}else{
			DecimalFormat df = new DecimalFormat("0.0",DecimalFormatSymbols.getInstance(Locale.ENGLISH));
			df.setMaximumFractionDigits(340);
			return df.format(getValue());
		}
	}
	
}
