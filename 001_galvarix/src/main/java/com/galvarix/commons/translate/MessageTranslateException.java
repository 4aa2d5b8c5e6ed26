/*
 * Signals that a placeholder key could not be resolved during message translation, and carries
 * that key so the default message can name it.
 */
package com.galvarix.commons.translate;

import com.galvarix.commons.exception.GalvarixException;

import org.apache.commons.lang3.StringUtils;

public class MessageTranslateException extends GalvarixException
{

    private String parameter;

    public MessageTranslateException()
    {
        super();
    }

    public MessageTranslateException(String parameter)
    {
        this.parameter = parameter;
    }

    @Override
    public Object getCode()
    {
        return "016";
    }

    @Override
    public String getDefaultMessage()
    {
        // The parameter part is added only when the stored key is not blank, so the no-argument
        // constructor yields just the generic text.
        return "Error in MessageTranslate execution." + (StringUtils.isNotBlank(parameter) ? "Parameter: " + parameter + " not found." : "");
    }

}
