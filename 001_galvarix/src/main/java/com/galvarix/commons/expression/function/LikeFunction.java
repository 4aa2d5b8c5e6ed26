/*
 * LIKE function: matches a string against an SQL-style pattern and returns a Boolean, taking
 * exactly two params, the value first and the pattern second.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.exception.param.InvalidAttributeTypeException;
import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class LikeFunction extends Function {

    public static final String FUNCTION_NAME = "LIKE";

    public LikeFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    @Override
    public Boolean resolve(ArrayList params) throws Exception {
        // Both the value and the pattern must be strings before the pattern is translated.
        for (int i = 0; i < 2; i++) {
            if (!(params.get(i) instanceof String)) {
                throw new InvalidAttributeTypeException("Expected String for array element, but found " + params.get(i).getClass().getName());
            }
        }

        // SQL wildcards: % is any run of characters, _ is one character
        StringBuilder regex = new StringBuilder();
        for (char c : ((String) params.get(1)).toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                // Every other character is quoted, so regex symbols such as . or * in the pattern
                // match only themselves; % and _ can't be matched literally.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }

        // matches() needs the whole value to match and DOTALL lets % cross line breaks: the
        // pattern "a_c%" matches "abcdef" but not "xabc".
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher((String) params.get(0)).matches();
    }

    @Override
    public int getMaxParams() {
        return 2;
    }

    @Override
    public int getMinParams() {
        return 2;
    }
}
