/*
 * Abstract base for parameter errors. getCode is final and prefixes each subclass's getSubcode
 * with "002.", so subcode "004" yields "002.004". Subclasses draw their subcodes from the four
 * constants below.
 */
package com.galvarix.commons.exception.param;

import com.galvarix.commons.exception.GalvarixException;

public abstract class ParamException extends GalvarixException{
    protected static final String EXCEPTION_CODE_FOR_INVALID_ATTRIBUTE_TYPE = "001";
    protected static final String EXCEPTION_CODE_FOR_INVALID_NUMBER_OF_PARAMS = "002";
    protected static final String EXCEPTION_CODE_FOR_INVALID_DATA_TYPE = "003";
    protected static final String EXCEPTION_CODE_FOR_UNEXISTENT_ATTRIBUTE = "004";
    
    public ParamException() {
    }


    public ParamException(String message,Throwable cause) {
        super(message,cause);
    }

    public ParamException(String message) {
        super(message);
    }

    @Override
    public final Object getCode() {
        return "002."+getSubcode();
    }

    public abstract Object getSubcode();

}
