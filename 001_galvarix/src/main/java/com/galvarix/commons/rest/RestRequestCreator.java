/*
 * Turns builder data into an Apache fluent Request without authentication headers. createRequest
 * resolves the URL: it fills the pattern's {} placeholders in order, ensures a leading slash,
 * appends any URL auth parameters as a query string and puts the server URL in front. It then
 * picks GET or POST, attaches either a multipart body or a JSON string body, and sets the
 * user-agent header when one is given. Each call builds a new Request from the same stored fields.
 */
package com.galvarix.commons.rest;

import com.galvarix.commons.rest.Rest.HttpMethods;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Creates a Request Based on Builder information without Authentication headers
 *
 */
public class RestRequestCreator {
    
    private final String serverURL;
    private final Object[] urlParams;
    private final HttpMethods httpMethod;
    private final String urlPattern;

    /**
     * The map is stored by reference, as passed in by RestRequestBuilder.
     */
    private final Map<String, ContentPart> bodyParts;
    private final String body;
    private final String userAgent;

    public RestRequestCreator(HttpMethods httpMethod, String urlPattern, String body, Map<String, ContentPart> bodyParts, String serverURL, String userAgent, Object...urlParams){
        this.serverURL = serverURL;
        this.urlParams = urlParams;
        this.urlPattern = urlPattern;
        this.httpMethod = httpMethod;
        this.bodyParts = bodyParts;
        this.body = body;
        this.userAgent = userAgent;
    }

    public Request createRequest() throws UnsupportedCharsetException, HttpMethodsException {
        // This form passes an empty map, so no query string is appended.
        return createRequest(new HashMap<String,String>());
    }

    public Request createRequest(Map<String, String> urlAuthParams) throws UnsupportedCharsetException, HttpMethodsException {
        String url = resolveUrl(serverURL, urlParams, urlAuthParams);
        
        Request request;
        switch (httpMethod) {
            case POST :
                request = Request.Post(url);
                break;
            case GET  :
                request = Request.Get(url);
                break;
            // This branch is reached only by an HttpMethods value that has no case above.
            default: throw new HttpMethodsException(httpMethod);
        }
        // When any parts exist the multipart entity is used, and a string body set on the builder
        // is not sent.
        if (this.isMultipart()) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Parts come from a HashMap, so their order in the body need not match the order in
            // which they were added.
            for(String id : bodyParts.keySet()) {
                ContentPart part =  bodyParts.get(id);
                builder.addPart(id, part.build());
            }
            request.body(builder.build());
        } else if (hasBody()){
            request.body(new StringEntity(body, ContentType.APPLICATION_JSON));
        }
        
        // A null or blank user agent leaves the user-agent header unset here.
        if (StringUtils.isNotBlank(userAgent)) {
            request.setHeader("user-agent", userAgent);
        }
        
        return request;
    }
    
    private String resolveUrl(String serverURL, Object[] urlParams, Map<String, String> urlAuthParams) {
        String url = urlPattern.trim();
        // Each value replaces the first remaining {}, and quoteReplacement keeps any $ or \ in the
        // value literal; "users/{}/items/{}" with 7 and "a" gives "users/7/items/a". Extra values
        // find no {} and change nothing; too few values leave {} in the URL.
        for (Object val : urlParams) {
            url = url.replaceFirst("\\{\\}", Matcher.quoteReplacement(val.toString()));
        }
        // The pattern must be non-empty after trimming, because its first character is read here.
        if (url.charAt(0) != '/') {
            url = "/".concat(url);
        }
        
        StringBuilder sb = new StringBuilder();
        // Keys and values are appended as given, so they must already be URL-safe; a map {user=u,
        // token=t} gives "?user=u&token=t", in the map's iteration order.
        for (Map.Entry<String, String> param : urlAuthParams.entrySet()) {
            if (sb.length() == 0)
                sb.append('?');
            else
                sb.append('&');

            sb.append(param.getKey()).append('=').append(param.getValue());
        }
        
        url = url.concat(sb.toString());
        
        // serverURL is joined directly to a path that starts with "/", so a server URL that ends
        // in "/" yields a double slash.
        return serverURL + url;
    }
    
    private boolean hasBody(){
        return body != null;
    }

    private boolean isMultipart(){
        return !bodyParts.isEmpty();
    }
}
