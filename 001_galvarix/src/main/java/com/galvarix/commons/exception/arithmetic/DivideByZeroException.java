/*
 * Arithmetic error for a division by zero with code 001.001; it passes no message up, so
 * getMessage falls back to the default that quotes the operation.
 */
package com.galvarix.commons.exception.arithmetic;

public class DivideByZeroException extends ArithmeticException {

    private final String operation;

    public DivideByZeroException(String operation) {
        this.operation = operation;
    }

    @Override
    public String getDefaultMessage() {
        return "Division by zero \"" + operation + "\"";
    }

    @Override
    public Object getSubcode() {
        return "001";
    }
}
