/*
 * Per-API rules for reading error responses: subclasses name the JSON keys that hold error text
 * and the text that means an expired token.
 */
package com.galvarix.commons.rest;

import com.galvarix.commons.http.JSONUtil;

import java.io.IOException;

public abstract class RestRequestErrorHandler {
    
    public abstract String[] getErrorMessageKeys();
    
    /**
     * For a JSON body, each key's string value, or "" when the key is absent, is appended after a
     * space, so keys ["code","msg"] with only msg="bad" give "  bad". For a body that is not JSON,
     * the raw body text is returned, or "" if it cannot be read.
     */
    public String getErrorMessage(RestResponse response) {
        StringBuilder message = new StringBuilder();
        
        if (response.isValidJsonResponse()){
            for (String errorMessageKey : getErrorMessageKeys()){
                message.append(" ").append(JSONUtil.getString(response.getJsonBody(), errorMessageKey, ""));
            }
            return message.toString();
        } else {
            try {
                return ResponseUtil.responseBodyAsString(response.getHttpResponse());
            } catch (IOException ex) {
                return "";
            }
        }
    }

    public abstract String getTokenExpiredMessage();

    /**
     * This is an exact string match against the built message, leading spaces included, so
     * getTokenExpiredMessage must return text in that same form.
     */
    public boolean isTokenExpired(RestResponse response) {
        return getErrorMessage(response).equals(getTokenExpiredMessage());
    }

    public boolean isLogicalError(RestResponse response) throws Exception{
        throw new Exception("Not implemented Yet!");
    }
}
