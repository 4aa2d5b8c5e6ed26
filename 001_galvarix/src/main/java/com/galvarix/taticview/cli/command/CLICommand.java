package com.galvarix.taticview.cli.command;

import com.galvarix.taticview.cli.command.exception.InvalidParametersException;

/**
 * A command of the Taticview CLI
 */
public abstract class CLICommand {

    /**
     * Name that selects this command on the command line
     *
     * @return name of the command
     */
    public abstract String getName();

    /**
     * Run the command
     *
     * @param params arguments following the command name
     * @throws InvalidParametersException if the arguments are wrong
     * @throws Exception any error of the execution
     */
    public abstract void execute(String[] params) throws InvalidParametersException, Exception;

}
