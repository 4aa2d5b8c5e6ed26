package com.galvarix.commons.oauth2;

import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;

import org.apache.oltu.oauth2.common.token.OAuthToken;

public abstract class TokenStore {

    public OAuthToken storedToken;

    public String serverURL;

    public String serverURLSuffix;

    /**
     * Returns the stored token
     *
     * @return AccessToken found
     * @throws com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException if no token is stored
     */
    public OAuthToken getToken() throws OAuthTokenIsMissingException {
        if (storedToken == null) {
            throw new OAuthTokenIsMissingException();
        }
        return storedToken;
    }

    /**
     * Store the given AccessToken
     *
     * @param token AccessToken to store
     *
     * @throws Exception any error that may occurs when storing the token
     */
    public abstract void saveToken(OAuthToken token) throws Exception;
    
    /**
     * Returns the calculated Server URL if any set
     * @return Server URL as String
     */
    public String getServerURL () {
        return serverURL + serverURLSuffix;
    }

}
