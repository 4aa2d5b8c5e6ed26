/*
 * Sends a request whose credentials travel as URL query parameters. The constructor passes the
 * auth map to RestRequestCreator, which appends the parameters to the URL once. execute sends the
 * request unchanged and throws RestException when the response is an error.
 */
package com.galvarix.commons.rest;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

import org.apache.http.client.fluent.Request;

/**
 *
 * A request With Token in the URL Parameters
 */
public class URLAuthRestRequest extends RestRequest{

    private final Request request;
    private final RestRequestErrorHandler reqErrorHandler;

    public URLAuthRestRequest(RestRequestCreator requestCreator, Map<String,String> urlAuthParams, RestRequestErrorHandler reqErrorHandler) throws UnsupportedCharsetException, HttpMethodsException{
        // The parameters are fixed into the URL here, so later changes to the map do not affect
        // this request.
        request = requestCreator.createRequest(urlAuthParams);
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
