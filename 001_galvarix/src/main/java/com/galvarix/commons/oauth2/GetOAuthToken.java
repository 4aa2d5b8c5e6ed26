/*
 * Fetches OAuth 2 tokens from a token endpoint whose URL is read from a TokenStore once, at
 * construction. Each public byX method first writes the shared grantType field and then runs a
 * small inner request object. Its execute method gets a builder from createRequestBuilder, which
 * reads grantType and the client credentials, adds the grant-specific parameters, and passes the
 * builder to executeRequest. executeRequest form-encodes the parameters into the body, adds a
 * Basic Authorization header, posts the request through an Oltu client, and returns the token
 * parsed from the JSON reply. Because grantType is instance state, it must be set before execute,
 * and concurrent calls on one instance share it.
 */
package com.galvarix.commons.oauth2;

import org.apache.commons.codec.binary.Base64;
import org.apache.oltu.oauth2.client.OAuthClient;
import org.apache.oltu.oauth2.client.URLConnectionClient;
import org.apache.oltu.oauth2.client.request.OAuthClientRequest;
import org.apache.oltu.oauth2.client.response.OAuthJSONAccessTokenResponse;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;
import org.apache.oltu.oauth2.common.message.types.GrantType;
import org.apache.oltu.oauth2.common.token.OAuthToken;

public class GetOAuthToken {

    /**
     * Built as serverURL plus serverURLSuffix and captured once, so later changes to the store do
     * not affect this instance.
     */
    private final String tokenLocation;
    private final String clientId;
    private final String clientSecret;
    /**
     * grantType is not final because every byX call overwrites it just before createRequestBuilder
     * reads it.
     */
    private GrantType grantType;


    public GetOAuthToken(String clientId, String clientSecret, TokenStore tokenStore) {
        this.tokenLocation = tokenStore.getServerURL();
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public OAuthToken byPassword(String username, String password) throws OAuthSystemException, OAuthProblemException {
        // A null token name means no oauth2.token.name parameter is sent.
        return this.byPassword(username, password, null);
    }

    /**
     * Retrieve a token by using Resource Owner Password Credentials Grant flow, see
     * <a href="http://tools.ietf.org/html/rfc6749#section-4.3">http://tools.ietf.org/html/rfc6749#section-4.3</a>.
     */
    public OAuthToken byPassword(String username, String password, String tokenName) throws OAuthSystemException, OAuthProblemException {
        grantType = GrantType.PASSWORD;
        return new GetTokenByPassword(username, password, tokenName).execute();
    }

    /**
     * Retrieve a token by using Authorization Code Grant flow, see
     * <a href="http://tools.ietf.org/html/rfc6749#section-4.1">http://tools.ietf.org/html/rfc6749#section-4.1</a>.
     */
    public OAuthToken byAuthorizationCode(String code, String redirectUri) throws OAuthSystemException, OAuthProblemException {
        grantType = GrantType.AUTHORIZATION_CODE;
        return new GetTokenByAuthorizationCode(code, redirectUri).execute();
    }

    /**
     * Retrieve a new token by using an existing refresh token.
     */
    public OAuthToken byRefreshToken(String refreshToken) throws OAuthSystemException, OAuthProblemException {
        grantType = GrantType.REFRESH_TOKEN;
        return new GetTokenByRefreshToken(refreshToken).execute();
    }

    /*
     * Private OAuth deps initialization steps
     */
    private OAuthClientRequest.TokenRequestBuilder createRequestBuilder() {
        // The client id and secret go into the body parameters here, and executeRequest also sends
        // them in the Basic header.
        return OAuthClientRequest.tokenLocation(tokenLocation)
                .setGrantType(grantType)
                .setClientId(clientId)
                .setClientSecret(clientSecret);
    }

    private OAuthToken executeRequest(OAuthClientRequest.TokenRequestBuilder builder) throws OAuthSystemException, OAuthProblemException {
        // buildBodyMessage puts the parameters in a form-encoded request body, not in the query
        // string.
        OAuthClientRequest request = builder.buildBodyMessage();

        /**
         * Set {@code Authorization} header to send the client credentials
         * using HTTP Basic authentication.
         */
        setBasicAuthorizationHeader(request);

        /**
         * Create OLTU OAuth Client and make a request to the Authorization
         * Server to receive the access token.
         */
        OAuthClient oAuthClient = new OAuthClient(new URLConnectionClient());
        // Oltu raises OAuthProblemException when the server returns an error response, and
        // OAuthSystemException on client or transport failure.
        OAuthJSONAccessTokenResponse res = oAuthClient.accessToken(request);

        return res.getOAuthToken();

    }

    private void setBasicAuthorizationHeader(OAuthClientRequest request) {
        // The header value is Base64 of clientId:clientSecret; for example, client app with secret
        // s3 encodes app:s3 as YXBwOnMz, giving Basic YXBwOnMz.
        request.addHeader("Authorization", "Basic " + new String(Base64.encodeBase64((clientId + ":" + clientSecret).getBytes())));
    }

    /**
     * Non-static inner class, so execute can reach the outer builder and request helpers and the
     * current grantType.
     */
    private class GetTokenByPassword {

        private final String username;
        private final String password;
        private final String tokenName;

        public GetTokenByPassword(String username, String password) {
            // Same as the three-argument form with no token name.
            this(username, password, null);
        }

        public GetTokenByPassword(String username, String password, String tokenName) {
            this.username = username;
            this.password = password;
            this.tokenName = tokenName;
        }

        public OAuthToken execute() throws OAuthSystemException, OAuthProblemException {
            OAuthClientRequest.TokenRequestBuilder builder = createRequestBuilder();
            builder.setUsername(username)
                    .setPassword(password);

            // The custom oauth2.token.name parameter is added only when a name is supplied.
            if (tokenName != null) {
                builder.setParameter("oauth2.token.name", tokenName);
            }
            return executeRequest(builder);
        }
    }

    private class GetTokenByAuthorizationCode {

        private final String code;
        private final String redirectUri;

        public GetTokenByAuthorizationCode(String code, String redirectUri) {
            this.code = code;
            this.redirectUri = redirectUri;
        }

        public OAuthToken execute() throws OAuthSystemException, OAuthProblemException {
            OAuthClientRequest.TokenRequestBuilder builder = createRequestBuilder();
            builder.setCode(code);
            // The redirect URI is sent alongside the code so the server can match it against the
            // authorization request.
            builder.setRedirectURI(redirectUri);

            return executeRequest(builder);
        }
    }

    private class GetTokenByRefreshToken {

        private final String refreshToken;

        public GetTokenByRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public OAuthToken execute() throws OAuthSystemException, OAuthProblemException {
            OAuthClientRequest.TokenRequestBuilder builder = createRequestBuilder();
            // Only the refresh token is added; the grant type and client credentials come from the
            // shared builder.
            builder.setRefreshToken(refreshToken);

            return executeRequest(builder);
        }
    }
}
