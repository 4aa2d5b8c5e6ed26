/*
 * Parameter exception that can record the expected and received type names. When an expected type
 * is set, the default message reports both names; otherwise it gives a generic text. Its code
 * resolves to "002.003".
 */
package com.galvarix.commons.exception.param;

public class InvalidDataTypeException extends ParamException {

    private String expectedType = null;
    private String receivedType = null;

    public InvalidDataTypeException() {
    }

    public InvalidDataTypeException(String message, Throwable cause) {
        this(message, cause, null, null);
    }

    /**
     * Only the message is set, so both type fields stay null and getDefaultMessage falls back to
     * the generic text.
     */
    public InvalidDataTypeException(String message) {
        super(message);
    }

    public InvalidDataTypeException(String message, Throwable cause, String expected, String received) {
        super(message, cause);
        this.expectedType = expected;
        this.receivedType = received;
    }

    /**
     * No message or cause reaches the parent; only the two type names are stored.
     */
    public InvalidDataTypeException(String expected, String received) {
        this.expectedType = expected;
        this.receivedType = received;
    }

    @Override
    public String getDefaultMessage() {
        // Only the expected type is tested, so a null received type prints as "null". For example,
        // an expected "int" with no received type gives "Invalid data type. Expected: int.
        // Received: null".
        if (getExpectedType() != null) {
            return "Invalid data type. Expected: " + getExpectedType() + ". Received: " + getReceivedType();
        } else {
            return "Invalid data type";
        }
    }

    @Override
    public Object getSubcode() {
        return EXCEPTION_CODE_FOR_INVALID_DATA_TYPE;
    }

    public String getExpectedType() {
        return expectedType;
    }

    public void setExpectedType(String expectedType) {
        this.expectedType = expectedType;
    }

    public String getReceivedType() {
        return receivedType;
    }

    public void setReceivedType(String receivedType) {
        this.receivedType = receivedType;
    }

}
