/*
 * Sends a prebuilt request without credentials; the request is built once in the constructor from
 * the RestRequestCreator. execute wraps the reply in a RestResponse and throws a RestException
 * when the status is 400 or above or the body did not parse as JSON.
 */
package com.galvarix.commons.rest;

import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.fluent.Request;

/***
 * A request Without authentication.
 *
 */
public class NoAuthRestRequest extends RestRequest{
    
    private final Request request;
    private final RestRequestErrorHandler reqErrorHandler;
    
    public NoAuthRestRequest(RestRequestCreator request, RestRequestErrorHandler reqErrorHandler) throws UnsupportedCharsetException, HttpMethodsException {
        this.request = request.createRequest();
        this.reqErrorHandler = reqErrorHandler;
    }
    
    @Override
    public RestResponse execute() throws Exception{
        RestResponse response = new RestResponse(request.execute());
        if (response.isError()){
            throw new RestException(response, reqErrorHandler);
        }
        return response;
    }
}
