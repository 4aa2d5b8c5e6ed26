/*
 * Parameter exception for an attribute of the wrong type, with a fixed default message and subcode
 * "001", which ParamException.getCode turns into "002.001".
 */
package com.galvarix.commons.exception.param;

public class InvalidAttributeTypeException extends ParamException{
    public InvalidAttributeTypeException() {
    }

    public InvalidAttributeTypeException(String message,Throwable cause) {
        super(message,cause);
    }

    public InvalidAttributeTypeException(String message) {
        super(message);
    }

    
    @Override
    public String getDefaultMessage() {
        return "Invalid attribute type";
    }

    @Override
    public Object getSubcode() {
        return EXCEPTION_CODE_FOR_INVALID_ATTRIBUTE_TYPE;
    }
    
}
