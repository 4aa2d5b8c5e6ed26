/*
 * Carries JSON text as a multipart part sent as application/json in UTF-8. The JSONObject
 * constructor serialises the object once, at construction, so later changes to that object are not
 * sent.
 */
package com.galvarix.commons.rest;

import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class JSONPart implements ContentPart{
    private final String json;
    
    public JSONPart(JSONObject json){
        this(json.toString());
    }
    
    public JSONPart(String json){
        this.json = json;
    }

    @Override
    public ContentBody build() {
        // Only the MIME type string of APPLICATION_JSON is used, with UTF-8 given separately as
        // the charset.
        return StringBody.create(json, ContentType.APPLICATION_JSON.getMimeType(), Charset.forName("UTF-8"));
    }
}
