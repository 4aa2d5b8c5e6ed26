package com.galvarix.taticview.oauth2;

import com.galvarix.commons.oauth2.GetOAuthToken;
import com.galvarix.commons.oauth2.TokenStore;
import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.commons.oauth2.util.TokenUtil;
import com.galvarix.taticview.cli.utils.TVCliLogger;

import java.io.IOException;

import org.apache.logging.log4j.Level;
import org.apache.oltu.oauth2.common.token.OAuthToken;

/**
 * Stores the OAuth2 token of the Taticview CLI 
 */
public class TVCliTokenStore extends TokenStore {

    private final String user;

    /**
     * Constructor of the {@link TVCliTokenStore}.
     *
     * @param user user to store the token
     * @param serverURL url of the server
     * @param loadTokens true to try to load the token from the secure storage
     * @throws OAuthTokenIsMissingException if no stored token is found
     */
    public TVCliTokenStore(String user, String serverURL, boolean loadTokens) throws OAuthTokenIsMissingException {
        this.serverURLSuffix = "/oauth2/token";
        this.serverURL = serverURL;
        this.user = user;
        if (loadTokens) {
            this.loadStoredToken();
        }
    }
    
    /**
     * Create a token requester bound to the given token store
     */
    public static GetOAuthToken getOAuthToken(String clientId, String clientSecret, TokenStore tokenStore){
        return new GetOAuthToken(clientId,clientSecret,tokenStore);
    }

    /**
     * Load the token from a secure storage
     *
     * @throws OAuthTokenIsMissingException if no stored token is found
     */
    private void loadStoredToken() throws OAuthTokenIsMissingException {
        TVCliLogger.log(this, Level.TRACE, "Loading the token of the user '" + this.user + "'...");
        this.storedToken = TokenUtil.loadToken(user);
        if (this.storedToken == null) {
            TVCliLogger.log(this, Level.ERROR, "Token not found for the user '" + this.user + "'.");
            throw new OAuthTokenIsMissingException();
        }
        TVCliLogger.log(this, Level.TRACE, "Token successful loaded.");
    }

    /**
     * Save the token on a secure storage of the current platform
     *
     * @param token token to be stored
     * @throws IOException
     */
    @Override
    public void saveToken(OAuthToken token) throws IOException {
        TVCliLogger.log(this, Level.TRACE, "Storing the token for the user '" + this.user + "' in a safe place...");
        this.storedToken = token;
        TokenUtil.storeToken(this.user, token);
        TVCliLogger.log(this, Level.TRACE, "Token successful stored.");

    }

}
