/*
 * Parameter exception for a reference to an attribute that does not exist, with the fixed default
 * message "Unexistent attribute" and subcode "004", reported as code "002.004".
 */
package com.galvarix.commons.exception.param;

public class UnexistentAttributeException extends ParamException{
    public UnexistentAttributeException() {
    }

    public UnexistentAttributeException(String message,Throwable cause) {
        super(message,cause);
    }

    public UnexistentAttributeException(String message) {
        super(message);
    }

    
    @Override
    public String getDefaultMessage() {
        return "Unexistent attribute";
    }
    

    @Override
    public Object getSubcode() {
        return  ParamException.EXCEPTION_CODE_FOR_UNEXISTENT_ATTRIBUTE;
    }
    
}
