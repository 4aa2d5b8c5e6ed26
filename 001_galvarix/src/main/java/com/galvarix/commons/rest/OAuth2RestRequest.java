/*
 * Sends a request with a Bearer access token taken from a TokenStore, and can retry once after
 * refreshing that token. innerExecute reads the current token, sends the request, throws
 * OAuthException on 401 and throws RestException on other errors. execute catches the
 * OAuthException and asks obtainNewToken whether the handler sees an expired token and a refresh
 * token exists. If so, the refreshed token is saved to the store and innerExecute runs again. A
 * second 401, or a 401 that is not an expired token, ends as an OAuthProblemException built from
 * the handler's error message.
 */
package com.galvarix.commons.rest;

import com.galvarix.commons.oauth2.GetOAuthToken;
import com.galvarix.commons.oauth2.TokenStore;
import com.galvarix.commons.oauth2.exception.OAuthException;
import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.client.fluent.Request;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * A request with OAuth2 sending Authorization header
 *
 */
public class OAuth2RestRequest extends RestRequest {

    private static final Logger LOGGER = LogManager.getLogger(OAuth2RestRequest.class.getName());

    private final Request request;
    private final String clientId;
    private final String clientSecret;
    private final String serverURL;

    private final TokenStore tokenStore;
    private final RestRequestErrorHandler reqErrorHandler;

    public OAuth2RestRequest(RestRequestCreator request, String clientId, String clientSecret,
                             String serverURL,
                             TokenStore tokenStore, RestRequestErrorHandler reqErrorHandler
    ) throws UnsupportedCharsetException, HttpMethodsException {
        this.request = request.createRequest();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.serverURL = serverURL;
        this.tokenStore = tokenStore;
        this.reqErrorHandler = reqErrorHandler;
    }

    @Override
    public RestResponse execute() throws Exception {
        try {
            return innerExecute();
        } catch (final OAuthException ex) {
            // obtainNewToken can throw on its own, for instance when the refresh call fails, and
            // that exception propagates in place of the OAuthProblemException below.
            if (obtainNewToken(ex.getResponse())) {
                try {
                    // The retry reads the token from the store again, so it sends the token saved
                    // just before; only this one retry is made.
                    return innerExecute();
                } catch (OAuthException e) {
                    LOGGER.debug("Error executing refresh_token Request={}, Resposne={}", request,
                            e.getResponse(), e);
                    throw OAuthProblemException.error(reqErrorHandler.getErrorMessage(e.getResponse()));
                }
            }
            LOGGER.debug("Error executing Request={}, Resposne={}", request, ex.getResponse(), ex);
            throw OAuthProblemException.error(reqErrorHandler.getErrorMessage(ex.getResponse()));
        }

    }

    private RestResponse innerExecute() throws RestException, OAuthTokenIsMissingException, IOException, OAuthException {
        // The token is read from the store on every call rather than kept in a field, which is
        // what lets the retry after a refresh send the new token.
        setBearerAuthorizationHeader(request, tokenStore.getToken().getAccessToken());
        RestResponse response = new RestResponse(request.execute());
        if (response.isError()) {
            // Only a 401 leads to the refresh path; other error statuses, or a success status with
            // a body that is not JSON, throw RestException and are not retried.
            if (response.getStatus() == HttpStatus.SC_UNAUTHORIZED) {
                throw new OAuthException(response);
            }
            throw new RestException(response, reqErrorHandler);
        }
        return response;
    }

    /**
     * Returns true only after a new token has been fetched and saved, and false tells execute to
     * give up. The expiry test compares the handler's built error message with its expected
     * expired-token message.
     */
    private boolean obtainNewToken(RestResponse response) throws OAuthTokenIsMissingException, OAuthSystemException, OAuthProblemException, Exception {
        //Checking if IT is a expired token
        if (response.isError() && reqErrorHandler.isTokenExpired(response)) {
            LOGGER.info("The token is expired!");
            //Checking refresh token
            String refreshToken = tokenStore.getToken().getRefreshToken();
            // An empty or null refresh token means no refresh is possible, so the method falls
            // through to false.
            if (StringUtils.isNotEmpty(refreshToken)) {
                //Getting new Token
                LOGGER.info("Requesting a new token...");
                tokenStore.saveToken(new GetOAuthToken(clientId, clientSecret, tokenStore).byRefreshToken(refreshToken));
                return true;
            }
        }
        return false;
    }

    private void setBearerAuthorizationHeader(Request request, String token) {
        request.setHeader("Authorization", "Bearer " + token);
    }

}
