/*
 * Static helpers that read an HttpResponse body as a string or parse it as Gson JSON.
 */
package com.galvarix.commons.rest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseUtil {
    
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private ResponseUtil(){
        
    }

    /**
     * Any failure, whether an unreadable body or text that is not JSON, yields an empty JSON
     * object instead of an exception.
     */
    public static JsonElement responseAsJsonSilent(HttpResponse httpRes) {
        try {
            return responseAsJson(httpRes);
        } catch(Exception ex){
            return new JsonParser().parse("{}");
        }
    }

    public static JsonElement responseAsJson(HttpResponse httpRes) throws Exception {
        return new JsonParser().parse(responseBodyAsString(httpRes));
    }

    public static String responseBodyAsString(HttpResponse httpRes) throws IOException {
        return EntityUtils.toString(httpRes.getEntity());
    }
}
