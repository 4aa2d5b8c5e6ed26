package com.galvarix.taticview.cli.command.exception;

/**
 * Exception thrown by invalid parameters on a {@link com.galvarix.taticview.cli.command.CLICommand}
 */
public class InvalidParametersException extends Exception {

    /**
     * Class constructor
     *
     * @param message description of the invalid parameters
     */
    public InvalidParametersException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }

}
