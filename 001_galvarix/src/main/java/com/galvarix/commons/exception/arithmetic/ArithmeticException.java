/*
 * Base of the arithmetic errors: getCode is final and puts the prefix 001 before each subclass's
 * subcode, so subcode 001 gives 001.001.
 */
package com.galvarix.commons.exception.arithmetic;

import com.galvarix.commons.exception.GalvarixException;

public abstract class ArithmeticException extends GalvarixException {

    public ArithmeticException() {
    }

    public ArithmeticException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public final Object getCode() {
        return "001." + getSubcode();
    }

    public abstract Object getSubcode();

}
