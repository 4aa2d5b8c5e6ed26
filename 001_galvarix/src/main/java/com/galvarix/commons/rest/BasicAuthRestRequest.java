/*
 * Sends a prebuilt HTTP request with an HTTP Basic Authorization header and turns error responses
 * into exceptions. The constructor asks the given RestRequestCreator for the request once, so URL,
 * body and user-agent are fixed at construction. execute then adds the header, sends the request
 * and wraps the reply in a RestResponse. When that response counts as an error, it throws a
 * RestException carrying the error handler.
 */
package com.galvarix.commons.rest;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BasicAuthRestRequest extends RestRequest{
    
    private static final Logger LOGGER = LogManager.getLogger(BasicAuthRestRequest.class.getName());

    private final Request request;
    private final String token;
    private final String user;
    private final RestRequestErrorHandler reqErrorHandler;

    
    public BasicAuthRestRequest(RestRequestCreator request, String user, String token, RestRequestErrorHandler reqErrorHandler) throws UnsupportedCharsetException, HttpMethodsException {
        this.request = request.createRequest();
        this.token = token;
        this.user = user;
        this.reqErrorHandler = reqErrorHandler;
    }
    
    @Override
    public RestResponse execute() throws Exception{
        // The header is set again on every call and replaces any earlier value, so repeated
        // executes send one Authorization header with the same credentials.
        setBasicAuthAuthorizationHeader(request, user, token);
        RestResponse response = new RestResponse(request.execute());
        if (response.isError()){
            throw new RestException(response, reqErrorHandler);
        }
        return response;
    }
    
    /**
     * Credentials are checked only here, at execute time, so a request with an empty user or token
     * is constructed without complaint and fails only when sent.
     */
    private void setBasicAuthAuthorizationHeader(Request request, String user, String token) throws Exception {
        if (StringUtils.isEmpty(user))
            throw new Exception("User is obligatory to Basic Authentcation");

        if (StringUtils.isEmpty(token))
            throw new Exception("Token is obligatory to Basic Authentcation");

        // The value is "Basic " plus the Base64 of user, colon, token; for user "u" and token "t"
        // that is "Basic dTp0".
        request.setHeader("Authorization", "Basic " + new String(Base64.encodeBase64((user+":"+token).getBytes())));
    }

}
