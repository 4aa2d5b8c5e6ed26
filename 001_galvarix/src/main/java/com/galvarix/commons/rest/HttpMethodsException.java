/*
 * Signals an HTTP method that RestRequestCreator has no case for; the message comes from the enum
 * name, e.g. "POST method not implemented".
 */
package com.galvarix.commons.rest;

public class HttpMethodsException extends Exception {
    
    private final Rest.HttpMethods httpMethod;

    public HttpMethodsException(Rest.HttpMethods httpMethod){
        this.httpMethod = httpMethod;
    }
    
    @Override
     public String getMessage() {
        return httpMethod.name() + " method not implemented";
     }
}
