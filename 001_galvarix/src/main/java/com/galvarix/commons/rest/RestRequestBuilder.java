package com.galvarix.commons.rest;

import com.google.gson.JsonElement;
import com.galvarix.commons.oauth2.TokenStore;
import com.galvarix.commons.rest.Rest.HttpMethods;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

public abstract class RestRequestBuilder {

    private final String urlPattern;
    private final HttpMethods  httpMethod;
    private final Map<String, ContentPart> bodyParts;
    private String body;
    
    public RestRequestBuilder(HttpMethods httpMethod, String urlPattern) {
        this.urlPattern = urlPattern;
        this.httpMethod = httpMethod;
        this.bodyParts = new HashMap<String, ContentPart>();
    }
    
    public RestRequestBuilder setBody(JsonElement body) {
        return setBody(body.toString());
    }

    public RestRequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }
    
    public RestRequestBuilder addPart(String id, ContentPart part) {
        bodyParts.put(id, part);
        return this;
    }
    
    /** Create a x-auth-token based request
     * @param apiKey REST api key
     * @param serverURL REST endpoint URL
     * @param reqErrorHandler  error handler for this request
     * @param urlParams values replacing the {} placeholders of the URL pattern, in order
     * @return the request
     * @throws com.galvarix.commons.rest.HttpMethodsException If the method is not implemented
     * @throws java.nio.charset.UnsupportedCharsetException if the url cannot be converted to URL
     */
    public RestRequest build(String apiKey, String serverURL,String userAgent, RestRequestErrorHandler reqErrorHandler, Object...urlParams) throws UnsupportedCharsetException, HttpMethodsException {
        RestRequestCreator request = new RestRequestCreator(httpMethod, urlPattern, body, bodyParts, serverURL, userAgent, urlParams);
        return new XAuthRestRequest(request, apiKey, serverURL, reqErrorHandler);
    }

    /**
     * Create a Basic authentication request
     * @param user REST endpoint User
     * @param token REST endpoint Token
     * @param serverURL REST endpoint URL
     * @param reqErrorHandler  error handler for this request
     * @param urlParams values replacing the {} placeholders of the URL pattern, in order
     * @return the request
     * @throws com.galvarix.commons.rest.HttpMethodsException If the method is not implemented
     * @throws java.nio.charset.UnsupportedCharsetException if the url cannot be converted to URL
     */
    public RestRequest build(String user, String token, String serverURL,String userAgent, RestRequestErrorHandler reqErrorHandler, Object...urlParams) throws UnsupportedCharsetException, HttpMethodsException {
        RestRequestCreator request = new RestRequestCreator(httpMethod, urlPattern, body, bodyParts, serverURL, userAgent, urlParams);
        return new BasicAuthRestRequest(request, user, token, reqErrorHandler);
    }

    /**
     * Create a OAuth2 bearer request
     * @param clientId OAuth client id
     * @param clientSecret OAuth client secret
     * @param serverURL REST endpoint URL
     * @param tokenStore How to Store the Access Token
     * @param reqErrorHandler  error handler for this request
     * @param urlParams values replacing the {} placeholders of the URL pattern, in order
     * @return the request
     * @throws com.galvarix.commons.rest.HttpMethodsException If the method is not implemented
     * @throws java.nio.charset.UnsupportedCharsetException if the url cannot be converted to URL
     */
    public RestRequest build(String clientId, String clientSecret, String serverURL,String userAgent, TokenStore tokenStore, RestRequestErrorHandler reqErrorHandler, Object...urlParams) throws UnsupportedCharsetException, HttpMethodsException {
        RestRequestCreator request = new RestRequestCreator(httpMethod, urlPattern, body, bodyParts, serverURL, userAgent, urlParams);
        return new OAuth2RestRequest(request, clientId, clientSecret, serverURL, tokenStore, reqErrorHandler);
    }
    
    /**
     * Creates a request authenticated through URL parameters
     * @param urlAuthParams Map with the parameters needed for this provider USER TOKEN etc..
     * @param serverURL REST endpoint URL
     * @param reqErrorHandler error handler for this request
     * @param urlParams values replacing the {} placeholders of the URL pattern, in order
     * @return the request
     * @throws com.galvarix.commons.rest.HttpMethodsException If the method is not implemented
     * @throws java.nio.charset.UnsupportedCharsetException if the url cannot be converted to URL
     */
    public RestRequest build(Map<String,String> urlAuthParams, String serverURL, String userAgent, RestRequestErrorHandler reqErrorHandler, Object... urlParams) throws UnsupportedCharsetException, HttpMethodsException {
        RestRequestCreator request = new RestRequestCreator(httpMethod, urlPattern, body, bodyParts, serverURL, userAgent, urlParams);
        return new URLAuthRestRequest(request, urlAuthParams, reqErrorHandler);
    }

    /**
     * Creates a Request without any Authentication !! DO NOT USE THIS IF NOT NECESSARY
     * @param serverURL REST endpoint URL
     * @param reqErrorHandler error handler for this request
     * @param urlParams values replacing the {} placeholders of the URL pattern, in order
     * @return the request
     * @throws com.galvarix.commons.rest.HttpMethodsException If the method is not implemented
     * @throws java.nio.charset.UnsupportedCharsetException if the url cannot be converted to URL
     */
    public RestRequest build(String serverURL, String userAgent, RestRequestErrorHandler reqErrorHandler, Object... urlParams) throws UnsupportedCharsetException, HttpMethodsException {
        RestRequestCreator request = new RestRequestCreator(httpMethod, urlPattern, body, bodyParts, serverURL, userAgent, urlParams);
        return new NoAuthRestRequest(request, reqErrorHandler);
    }
}
