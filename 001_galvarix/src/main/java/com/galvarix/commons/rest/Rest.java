/*
 * Starts a RestRequestBuilder for a URL pattern with GET or POST. Each call returns a new
 * anonymous subclass, because RestRequestBuilder is abstract.
 */
package com.galvarix.commons.rest;

public class Rest {

    public enum HttpMethods {GET, POST};

    public  RestRequestBuilder POST(String urlPattern) {
        return new RestRequestBuilder(HttpMethods.POST, urlPattern) {};
    };

    public  RestRequestBuilder GET(String urlPattern) {
        return new RestRequestBuilder(HttpMethods.GET, urlPattern) {};
    };
    
}
