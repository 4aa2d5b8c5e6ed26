/*
 * Wraps a fluent HTTP response, keeping its status line and, when parsing succeeds, the body
 * parsed as Gson JSON. Parsing happens once, in the constructor. On failure the error is logged
 * and jsonBody stays null, which makes isError true and makes getJsonBody and the typed getters
 * fall back to an empty object. The request classes use isError to decide whether to throw.
 */
package com.galvarix.commons.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.galvarix.commons.http.JSONUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.fluent.Response;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RestResponse {
    
    private final HttpResponse httpResponse;
    private final StatusLine statusLine;
    private JsonElement jsonBody = null;
    
    final static Logger LOGGER = LogManager.getLogger(RestResponse.class.getName());
    
    public RestResponse(Response response) throws IOException{
        // returnResponse turns the fluent Response into a plain HttpResponse, and the body is
        // parsed right after, in this constructor.
        httpResponse = response.returnResponse();
        statusLine = httpResponse.getStatusLine();
        try{
            jsonBody = ResponseUtil.responseAsJson(httpResponse);
        } catch (Exception ex) {
            LOGGER.warn("Error creating JSON response", ex);
        }
    }
    
    public boolean isError(){
        // A status of 400 or more counts as an error, and so does any body that failed to parse as
        // JSON; a 200 with a plain-text body is therefore an error too.
        return statusLine.getStatusCode() >= HttpStatus.SC_BAD_REQUEST || ! isValidJsonResponse();
    }
    
    public Integer getStatus(){
        return statusLine == null ? null : statusLine.getStatusCode();
    }
    
    public String getStatusPhrase(){
        return statusLine == null ? null : statusLine.getReasonPhrase();
    }

    public boolean isValidJsonResponse(){
        return jsonBody != null;
    }

    public HttpResponse getHttpResponse() {
        return httpResponse;
    }
    
    /**
     * The typed getters read through getJsonBody, so they never receive a null body, even when
     * parsing failed.
     */
    public Integer getIntResponseParam(String parmName){
        return JSONUtil.getInt(getJsonBody(), parmName);
    }
    
    public Boolean getBooleanResponseParam(String parmName){
        return JSONUtil.getBoolean(getJsonBody(), parmName);
    }
    
    public boolean getBooleanResponseParam(String parmName, boolean defaultValue){
        return JSONUtil.getBoolean(getJsonBody(), parmName, defaultValue);
    }
    
    public String getStringResponseParam(String parmName){
        return JSONUtil.getString(getJsonBody(), parmName);
    }
    
    /**
     * Returns a new empty JSON object each time the body is missing, so callers never get null.
     */
    public JsonElement getJsonBody() {
        if (jsonBody == null)
            return new JsonParser().parse("{}");
        else
            return jsonBody;
    }

    @Override
    public String toString() {
        return String.format("RestResponse={ StatusLine={%s}, JsonBody={%s}, HttpResponse={%s}}", statusLine, jsonBody, httpResponse);
    }
}
