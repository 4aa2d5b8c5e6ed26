/*
 * Date operand, never inverted. Its content can be set from text in a chosen pattern, from epoch
 * milliseconds or from null. Every parse and format goes through getDateFormat, which builds a new
 * strict GMT formatter on each call.
 */
package com.galvarix.commons.expression.operand;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date, read and written in GMT as the date functions use it.
 */
public class DateOperand extends Operand {

	/**
	 * toString always writes in this pattern, whatever format the operand was read with.
	 */
	private static final String TEXT_FORMAT = "dd/MM/yyyy";

	private Date date;

	/**
	 * Format of the text the content is read from
	 */
	private String format;

	public DateOperand(String format) throws InvalidInvertCharException {
		super(NOT_INVERT_CHAR);
		this.format = format;
	}

	public DateOperand(String content, String format) throws InvalidInvertCharException, InvalidAttributeTypeException, ParseException {
		this(format);
		setContent(content);
	}

	public DateOperand(Date date) throws InvalidInvertCharException {
		this(TEXT_FORMAT);
		this.date = date;
	}

	/**
	 * @return the date in the text, or null when the text is not a date in this format
	 */
	public static Date parseDate(String text, String format) {
		ParsePosition position = new ParsePosition(0);
		Date parsed = getDateFormat(format).parse(text, position);
		// Parsing with a ParsePosition stops without throwing, so requiring the index to reach the
		// end rejects trailing text, e.g. "01/02/2024x" gives null.
		return position.getIndex() == text.length() ? parsed : null;
	}

	private static SimpleDateFormat getDateFormat(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Strict parsing rejects impossible dates such as "31/02/2024" instead of rolling them
		// over.
		sdf.setLenient(false);
		// GMT makes the same text map to the same instant regardless of the JVM's default time
		// zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf;
	}

	public Date getDate() {
		return this.date;
	}

	@Override
	public Object getContent() {
		return getDate();
	}

	@Override
	public void setContent(Object content) throws InvalidAttributeTypeException, ParseException {
		if (content instanceof String) {
			// Unlike parseDate, this form throws ParseException on bad text, and
			// DateFormat.parse(String) may ignore trailing characters.
			this.date = getDateFormat(this.format).parse((String) content);
		}else if (content instanceof Long) {
			// A Long is taken as epoch milliseconds.
			this.date = new Date((Long) content);
		}else if (content == null) {
			this.date = null;
		}else{
			throw new InvalidAttributeTypeException(content.getClass().toString());
		}
	}

	@Override
	public String toString() {
		if (this.date == null) {
			return "null";
		}
		return "'" + getDateFormat(TEXT_FORMAT).format(this.date) + "'";
	}
}
