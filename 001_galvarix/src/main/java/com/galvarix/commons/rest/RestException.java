/*
 * Exception carrying the failed RestResponse together with the handler that interprets it.
 * getMessage is computed by the handler on each call, so it is either the joined JSON error fields
 * or the raw body text.
 */
package com.galvarix.commons.rest;

public class RestException extends Exception{

    private final RestResponse response;
    private final RestRequestErrorHandler reqErrorHandler;  
    
    public RestException(RestResponse response, RestRequestErrorHandler reqErrorHandler) {
        this.response = response;
        this.reqErrorHandler = reqErrorHandler;
    }
    
    public boolean isLogicalError(RestResponse response) throws Exception{
        return reqErrorHandler.isLogicalError(response);
    }
    
    @Override
     public String getMessage() {
        return reqErrorHandler.getErrorMessage(response);
     }
    
    public RestResponse getResponse(){
        return response;
    }
}
