package com.galvarix.commons.exception;

/**
 * Base of the checked exceptions of the project: each one has a code and a default message
 */
public abstract class GalvarixException extends Exception {

    public GalvarixException() {
    }

    public GalvarixException(String message) {
        super(message);
    }

    public GalvarixException(String message, Throwable cause) {
        super(message, cause);
    }

    public GalvarixException(Throwable cause) {
        super(cause);
    }

    public abstract Object getCode();

    public abstract String getDefaultMessage();

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message != null ? message : getDefaultMessage();
    }
}
