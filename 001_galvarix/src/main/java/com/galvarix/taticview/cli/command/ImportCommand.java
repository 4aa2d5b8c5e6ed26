/*
 * Runs the import command: it checks for four arguments plus an optional --wait flag, installs a
 * token store for the given user, asks the API to import the file into the datamart and logs the
 * returned schedule. With --wait it also sends an update-data notification on success, or an
 * import-error notification on an importation or attempt-limit failure before rethrowing it.
 */
package com.galvarix.taticview.cli.command;

import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.api.ImportFile;
import com.galvarix.taticview.api.exception.AttemptLimitReachedException;
import com.galvarix.taticview.api.exception.ImportationException;
import com.galvarix.taticview.cli.command.exception.InvalidParametersException;
import com.galvarix.taticview.cli.utils.TVCliLogger;
import com.galvarix.taticview.oauth2.TVCliTokenStore;

import org.apache.logging.log4j.Level;

/**
 * Command {@code import <user> <datamartId> <file> <importType> [--wait]}: imports a file into a datamart
 */
public class ImportCommand extends CLICommand {

    private static final String WAIT = "--wait";

    @Override
    public String getName() {
        return "import";
    }

    @Override
    public void execute(String[] params) throws InvalidParametersException, Exception {
        // Accepts exactly 4 arguments, or 5 when the fifth is --wait; a fifth argument such as
        // "now" is refused.
        if (params.length < 4 || params.length > 5 || (params.length == 5 && !WAIT.equals(params[4]))) {
            throw new InvalidParametersException("import needs <user> <datamartId> <file> <importType> [" + WAIT + "]");
        }
        int datamartId;
        try {
            datamartId = Integer.parseInt(params[1]);
        } catch (NumberFormatException ex) {
            throw new InvalidParametersException("The datamartId must be a number: " + params[1]);
        }
        // The length check has passed, so five arguments here mean the fifth is --wait.
        boolean wait = params.length == 5;

        // Installs this user's store in the shared static field before the import call.
        TaticView.TOKEN_STORE = new TVCliTokenStore(params[0], TaticView.API.getURL(), true);
        try {
            ImportFile.Schedule schedule = TaticView.API.importFile(datamartId, params[2], params[3], wait);
            TVCliLogger.log(this, Level.INFO, "Schedule " + schedule.getId() + " status " + schedule.getStatus());
            if (wait) {
                TaticView.Notification.sendUpdateDataNotification(datamartId);
            }
        } catch (ImportationException | AttemptLimitReachedException ex) {
            if (wait) {
                TaticView.Notification.sendImportErrorNotification(datamartId);
            }
            // Rethrown unchanged, so the caller still sees the failure after the notification.
            throw ex;
        }
    }

}
