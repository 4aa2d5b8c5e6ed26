package com.galvarix.commons.expression.function.date;

import com.galvarix.commons.expression.ExpressionElement;
import com.galvarix.commons.expression.exception.ExpressionRuntimeException;
import com.galvarix.commons.expression.exception.InvalidFunctionNameException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;
import com.galvarix.commons.expression.function.Function;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.FastDateFormat;

public abstract class DateFunction extends Function {

    public static final byte DATE_FIELD_YEAR = 0;
    public static final byte DATE_FIELD_MONTH = 1;
    public static final byte DATE_FIELD_DAY = 2;
    public static final byte DATE_FIELD_FORTNIGHT = 3;
    public static final byte DATE_FIELD_WEEK = 5;
    public static final TimeZone TIMEZONE_FOR_NO_USER_DATE_ADJUST = TimeZone.getTimeZone("gmt");
    protected String alias;
    private TimeZone timeZone = null;

    public DateFunction() throws InvalidInvertCharException, Exception {
        super("IF", NOT_INVERT_CHAR);
    }

    public DateFunction(String function, ArrayList<ExpressionElement> params, char invert) throws InvalidFunctionNameException, InvalidInvertCharException, Exception {
        super(function, params, invert);
    }

    protected DateFunction(String function, char invert) throws InvalidFunctionNameException, InvalidInvertCharException, Exception {
        super(function, invert);
    }

    public TimeZone getTimeZone() {
        if (this.timeZone == null) {
            throw new ExpressionRuntimeException("TimeZone must be set before get");
        }

        return this.timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Calendar getUserCalendar() throws ParseException {
        FastDateFormat fdfUser = FastDateFormat.getInstance("dd/MM/yyyy", getTimeZone());
        FastDateFormat fdfGMT = FastDateFormat.getInstance("dd/MM/yyyy", TIMEZONE_FOR_NO_USER_DATE_ADJUST);

        String userDateString = fdfUser.format(new Date());

        Calendar calendar = Calendar.getInstance(TIMEZONE_FOR_NO_USER_DATE_ADJUST);
        calendar.setTime(fdfGMT.parse(userDateString));

        return calendar;
    }

    @Override
    protected Date getDate(Object param) throws Exception {
        if (param instanceof DateFunction) {
            return ((DateFunction) param).resolve();
        } else {
            return super.getDate(param);
        }
    }

    public abstract Date resolve() throws Exception;
}
