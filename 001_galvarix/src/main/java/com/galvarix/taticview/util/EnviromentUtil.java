package com.galvarix.taticview.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Enviroment utilities
 */
public final class EnviromentUtil {

    /**
     * Private constructor of this final utility class
     */
    private EnviromentUtil() {
    }

    /**
     * Replace the ${...} system property references for their values
     * 
     * @param txt text containing the references
     * @return String with the replaces variables 
     */
    public static String replaceSystemVariables(String txt) {
        if (txt == null) {
            return null;
        }
        StringBuffer ret = new StringBuffer();
        Pattern varRegex = Pattern.compile("\\$\\{[A-Za-z._]*\\}", Pattern.MULTILINE);
        Matcher matcher = varRegex.matcher(txt);
        //just replace all ${...} anywhere in content
        while (matcher.find()) {
            String varPattern = matcher.group();
            String variableName = StringUtils.substring(varPattern, 2, -1);//Key value without "${" and "}"
            String value = System.getProperty(variableName);
            if (value == null) {
                value = "";
            }
            matcher.appendReplacement(ret, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(ret);
        return ret.toString();
    }

}
