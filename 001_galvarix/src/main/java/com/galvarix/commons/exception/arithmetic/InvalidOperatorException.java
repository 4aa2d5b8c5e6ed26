/*
 * Exception that carries the rejected operator as an Object; its default message quotes that
 * operator and its subcode is always "002".
 */
package com.galvarix.commons.exception.arithmetic;

public class InvalidOperatorException extends ArithmeticException {
    private Object operator;

    /**
     * Leaves operator null, so getDefaultMessage yields: Invalid operation "null".
     */
    public InvalidOperatorException() {
    }

    public InvalidOperatorException(Object operator) {
        // Passes a null message and a null cause up to the parent, keeping only the operator.
        this(operator,null,null);
    }

    public InvalidOperatorException(Object operator,String message, Throwable cause) {
        super(message, cause);
        this.operator = operator;
    }

    public InvalidOperatorException(Object operator,String message) {
        this(operator,message,null);
    }

    @Override
    public String getDefaultMessage() {
        return "Invalid operation \"" + operator + "\"";
    }

    public Object getOperator() {
        return operator;
    }

    @Override
    public Object getSubcode() {
        return "002";
    }
}
