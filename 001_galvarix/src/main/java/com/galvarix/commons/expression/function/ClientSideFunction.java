/*
 * Placeholder for a function that only the browser evaluates: it carries its own client name
 * beside the fixed registry name and takes one or more params.
 */
package com.galvarix.commons.expression.function;

import com.galvarix.commons.expression.exception.InvalidInvertCharException;

import java.util.ArrayList;

/**
 * A function that only the browser resolves: it is written as JavaScript
 * (resolve('clientside-function', name, ...)) and never resolved here.
 */
public class ClientSideFunction extends Function {

    public static final String FUNCTION_NAME = "CLIENT_SIDE_FUNCTION";

    /**
     * Name of the client-side function, separate from FUNCTION_NAME; null until setName is called,
     * and it appears in the exception message.
     */
    private String name;

    public ClientSideFunction() throws InvalidInvertCharException, Exception {
        super(FUNCTION_NAME, NOT_INVERT_CHAR);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Object resolve(ArrayList params) throws Exception {
        // Every call throws, so any resolve pass over a tree that reaches this node fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Client side function " + name + " is only resolved by the client.");
    }

    @Override
    public int getMaxParams() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getMinParams() {
        return 1;
    }
}
