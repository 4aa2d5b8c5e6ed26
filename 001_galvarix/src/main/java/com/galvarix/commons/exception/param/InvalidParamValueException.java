/*
 * Parameter exception holding an array of acceptable int values and the int actually received, and
 * its default message lists the array in braces. Its subcode is the invalid-number-of-params
 * constant, so getCode gives "002.002".
 */
package com.galvarix.commons.exception.param;

public class InvalidParamValueException extends ParamException {

    /**
     * Holds the array reference exactly as passed to the constructor or setter.
     */
    private int expected[];
    private int received;

    public InvalidParamValueException() {
    }

    public InvalidParamValueException(int[] expected, int received) {
        this(expected, received, null, null);
    }

    public InvalidParamValueException(int[] expected, int received, String message, Throwable cause) {
        super(message, cause);
        this.expected = expected;
        this.received = received;
    }

    public InvalidParamValueException(int[] expected, int received, String message) {
        this(expected, received, message, null);
    }

    @Override
    public String getDefaultMessage() {
        // A null array, as left by the no-arg constructor, gives the generic text. An empty array
        // gives "{}".
        if (expected == null) {
            return "Invalid param value";
        } else {
            StringBuilder expec = new StringBuilder("{");
            // aux is empty before the first value and ", " after it, so separators fall only
            // between values.
            String aux = "";
            for (int i : expected) {
                expec.append(aux).append(i);
                aux = ", ";
            }
            expec.append("}");
            // Example: expected {2, 3} and received 1 give "Invalid param value: expected {2, 3}
            // received 1".
            return "Invalid param value: expected "+expec+" received "+getReceived();
        }
    }

    @Override
    public Object getSubcode() {
        return EXCEPTION_CODE_FOR_INVALID_NUMBER_OF_PARAMS;
    }

    public int[] getExpected() {
        return expected;
    }

    public void setExpected(int[] expected) {
        this.expected = expected;
    }

    public int getReceived() {
        return received;
    }

    public void setReceived(int received) {
        this.received = received;
    }

}
