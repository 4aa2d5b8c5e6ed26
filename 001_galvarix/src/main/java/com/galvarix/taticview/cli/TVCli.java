package com.galvarix.taticview.cli;

import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.commons.oauth2.util.TokenUtil;
import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.cli.command.CLICommand;
import com.galvarix.taticview.cli.command.ImportCommand;
import com.galvarix.taticview.cli.command.LoginCommand;
import com.galvarix.taticview.cli.command.exception.InvalidParametersException;
import com.galvarix.taticview.cli.utils.TVCliLogger;
import com.galvarix.taticview.util.EnviromentUtil;
import com.galvarix.taticview.util.PropertyUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import org.apache.logging.log4j.Level;

/**
 * Start of the Taticview CLI: {@code java -jar tvcli.jar <command> <arguments>}.
 * The configuration is read from the file named by the system property {@code tvcli.properties},
 * by default the {@code tvcli.properties} beside the jar.
 */
public final class TVCli {

    private static final String USAGE = "Usage: java -jar tvcli.jar <command>\n"
            + "  login <user> <password>\n"
            + "  import <user> <datamartId> <file> <importType> [--wait]";

    /**
     * Private constructor of this start class
     */
    private TVCli() {
    }

    public static void main(String[] args) throws Exception {
        CLICommand command = null;
        for (CLICommand c : new CLICommand[]{new LoginCommand(), new ImportCommand()}) {
            if (args.length > 0 && c.getName().equals(args[0])) {
                command = c;
            }
        }
        if (command == null) {
            System.err.println(USAGE);
            System.exit(1);
        }
        TVCliLogger.defineCommand(command);
        int status = 1;
        try {
            configure(PropertyUtil.loadProperties(propertiesFile()));
            command.execute(Arrays.copyOfRange(args, 1, args.length));
            status = 0;
        } catch (InvalidParametersException ex) {
            TVCliLogger.log(command, Level.ERROR, ex.getMessage());
            System.err.println(USAGE);
        } catch (OAuthTokenIsMissingException ex) {
            TVCliLogger.log(command, Level.ERROR, "No stored token: log in first with 'login <user> <password>'.");
        } catch (Exception ex) {
            TVCliLogger.log(command, Level.ERROR, ex);
        }
        System.exit(status);
    }

    /**
     * File of the configuration: the system property {@code tvcli.properties} or the tvcli.properties beside the jar
     */
    private static String propertiesFile() throws Exception {
        File jar = new File(TVCli.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return System.getProperty("tvcli.properties", new File(jar.getParentFile(), "tvcli.properties").getPath());
    }

    /**
     * Configure TaticView from the properties, replacing the ${...} system properties of their values
     */
    private static void configure(Properties properties) {
        TaticView.configURL(EnviromentUtil.replaceSystemVariables(properties.getProperty("taticview.url")));
        TaticView.configMaxConnRetries(Integer.parseInt(EnviromentUtil.replaceSystemVariables(properties.getProperty("taticview.maxConnRetries", "0"))));
        File tokens = new File(EnviromentUtil.replaceSystemVariables(properties.getProperty("tvcli.tokenFile")));
        tokens.getAbsoluteFile().getParentFile().mkdirs();
        TokenUtil.setFilePath(tokens.getPath());
    }

}
