/*
 * Stateless checked exception that TokenStore.getToken throws when no token is stored.
 */
package com.galvarix.commons.oauth2.exception;

public class OAuthTokenIsMissingException extends Exception {
    
}
