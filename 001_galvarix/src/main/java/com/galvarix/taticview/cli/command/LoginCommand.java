/*
 * Runs the login command: given exactly a user and a password, it obtains an OAuth2 token by the
 * password grant, saves it through a token store bound to that user and the API URL, then logs the
 * login.
 */
package com.galvarix.taticview.cli.command;

import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.cli.command.exception.InvalidParametersException;
import com.galvarix.taticview.cli.utils.TVCliLogger;
import com.galvarix.taticview.oauth2.TVCliTokenStore;

import org.apache.logging.log4j.Level;
import org.apache.oltu.oauth2.common.token.OAuthToken;

/**
 * Command {@code login <user> <password>}: obtains an OAuth2 token and stores it
 */
public class LoginCommand extends CLICommand {

    @Override
    public String getName() {
        return "login";
    }

    @Override
    public void execute(String[] params) throws InvalidParametersException, Exception {
        // One, three or more arguments are refused before any token is requested.
        if (params.length != 2) {
            throw new InvalidParametersException("login needs <user> <password>");
        }
        TVCliTokenStore store = new TVCliTokenStore(params[0], TaticView.API.getURL(), false);
        OAuthToken token = TVCliTokenStore.getOAuthToken("<client-id>", "<client-secret>", store).byPassword(params[0], params[1]);
        store.saveToken(token);
        TVCliLogger.log(this, Level.INFO, "User '" + params[0] + "' logged in.");
    }

}
