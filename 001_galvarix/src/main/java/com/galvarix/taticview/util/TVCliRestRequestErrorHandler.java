package com.galvarix.taticview.util;

import com.galvarix.commons.rest.RestRequestErrorHandler;

/**
 * RestRequestErrorHandler class of the Taticview CLI
 */
public class TVCliRestRequestErrorHandler extends RestRequestErrorHandler{

    /**
     * Keys of the error messages from the Response body
     */
    private static final String[] ERROR_KEYS = {"type", "error"};
    
    @Override
    public String[] getErrorMessageKeys() {
        return ERROR_KEYS;
    }

    @Override
    public String getTokenExpiredMessage() {
        return "  expired_token";
    }
    
}
