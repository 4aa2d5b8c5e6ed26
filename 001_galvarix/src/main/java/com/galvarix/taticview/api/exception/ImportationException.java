/*
 * Signals a failed importation, either with a fixed message or carrying another throwable's
 * message and cause.
 */
package com.galvarix.taticview.api.exception;

/**
 * Exception thrown when an importation fails
 */
public class ImportationException extends Exception {

    public ImportationException() {
        super("The importation failed");
    }

    public ImportationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

}
