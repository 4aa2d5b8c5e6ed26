package com.galvarix.taticview.api.exception;

/**
 * Exception thrown when the attempts to verify an importation are over
 */
public class AttemptLimitReachedException extends Exception {

    public AttemptLimitReachedException(String message) {
        super(message);
    }

}
