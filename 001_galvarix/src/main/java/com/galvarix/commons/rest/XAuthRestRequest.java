/*
 * Sends a request authenticated with an API key in an X-Auth-Token header. The request is built
 * once in the constructor. execute sets the header, sends the request and wraps the reply in a
 * RestResponse. It throws a RestException with the handler when isError is true.
 */
package com.galvarix.commons.rest;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.fluent.Request;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XAuthRestRequest extends RestRequest{
    
    private static final Logger LOGGER = LogManager.getLogger(XAuthRestRequest.class.getName());

    private final Request request;

    private final String serverURL;
    private final String apiKey;
    private final RestRequestErrorHandler reqErrorHandler;

    public XAuthRestRequest(RestRequestCreator request, String apiKey, String serverURL, RestRequestErrorHandler reqErrorHandler) throws UnsupportedCharsetException, HttpMethodsException{
        this.request = request.createRequest();
        this.serverURL = serverURL;
        this.apiKey = apiKey;
        this.reqErrorHandler = reqErrorHandler;
    }

    @Override
    public RestResponse execute() throws Exception{
        // The header is set on each execute and replaces the previous value, so repeated calls
        // carry a single X-Auth-Token header.
        setXAuthAuthorizationHeader(request, apiKey);
        RestResponse response = new RestResponse(request.execute());
        if (response.isError()){
            throw new RestException(response, reqErrorHandler);
        }
        return response;
    }

    private void setXAuthAuthorizationHeader(Request request, String token) {
        // The value is the literal prefix "api-key " followed by the key; a key k1 gives "api-key
        // k1".
        request.setHeader("X-Auth-Token", "api-key " + token);
    }

}
