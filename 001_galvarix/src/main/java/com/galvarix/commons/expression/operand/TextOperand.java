/*
 * Holds a possibly null string as an expression operand; getContent and setContent delegate to
 * getText and setText, and the invert char is handed to Operand.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import org.apache.commons.lang3.StringUtils;

public class TextOperand extends Operand {
	
    private String text;

    /**
     * The expression content is null.
     * There is no invert char
     * @throws InvalidInvertCharException
     */
	public TextOperand() throws InvalidInvertCharException {
		this(null,NOT_INVERT_CHAR);
	}
	
	public TextOperand(char invert) throws InvalidInvertCharException {
		this(null,invert);
	}
	
	public TextOperand(String text) throws InvalidInvertCharException {
		this(text,NOT_INVERT_CHAR);
	}
	
	public TextOperand(String text,char invert) throws InvalidInvertCharException {
		super(invert);
		this.text = text;
	}
	
	@Override
	public Object getContent() {
		return getText();
	}

	public String getText() {
		return this.text;
	}	
	
	public void setText(String text){
		this.text = text;
	}
	
	@Override
	public void setContent(Object content) {
		// The cast rejects non-String content with ClassCastException, while null passes through
		// and clears the text.
		setText((String)content);
	}

	@Override
	public String toString() {
		if(this.text==null){
			return "null";
		}else{
			// Wraps the text in single quotes and backslash-escapes each inner quote, so it's
			// becomes 'it\'s'.
			return "'"+StringUtils.replace(this.text,"'","\\'")+"'";
		}
	}
}
