/*
 * Checked exception that carries the RestResponse behind an OAuth failure, returned by
 * getResponse.
 */
package com.galvarix.commons.oauth2.exception;

import com.galvarix.commons.rest.RestResponse;

public class OAuthException extends Exception {

    private final RestResponse response;

    public OAuthException(RestResponse response) {
        this.response = response;
    }

    public RestResponse getResponse() {
        return response;
    }
}
