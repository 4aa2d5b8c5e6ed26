/*
 * Holds process-wide client settings and shared service objects: the base URL, the connection
 * retry count, the token store, and single API, Rest and Notification instances. All of them are
 * static, so every request builder reads the same values.
 */
package com.galvarix.taticview;

import com.galvarix.commons.rest.Rest;
import com.galvarix.taticview.api.API;
import com.galvarix.taticview.notification.Notification;
import com.galvarix.taticview.oauth2.TVCliTokenStore;

import org.apache.commons.lang3.SystemUtils;

public class TaticView
{
    public static final String USER_AGENT = "TVCli/1.3.1;" + SystemUtils.JAVA_VENDOR + ";Java " + SystemUtils.JAVA_VERSION + ";" + SystemUtils.OS_NAME + " " + SystemUtils.OS_VERSION + "(+https://product.example/)";
    
    /**
     * Public, mutable and with no setter; it must be assigned before any request is built, because
     * builders receive it directly.
     */
    public static TVCliTokenStore TOKEN_STORE;
    public static final API API = new API();
    public static final Rest Rest = new Rest();
    public static final Notification Notification = new Notification();
    
    /**
     * Unset until configURL runs; API.getURL concatenates it, so an unset value yields the text
     * null followed by /api.
     */
    private static String url; 
    private static int maxConnRetries;
    
    
    private TaticView()
    {
    }
    
    public static void configURL(String taticUrl)
    {
        url = taticUrl;
    }
    
    public static String getURL()
    {
        return url;
    }
    
    public static void configMaxConnRetries(int maxRetries)
    {
        maxConnRetries = maxRetries;
    }
    
    public static int getMaxConnRetiries()
    {
        return maxConnRetries;
    }
    
}
