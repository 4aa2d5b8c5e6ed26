/*
 * Answers every JavaMail request for credentials with the same user and password, both fixed once
 * at construction and returned unchanged on each call.
 */
package com.galvarix.commons.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Authenticator that answers with the given user and password
 */
public class GalvarixAuthenticator extends Authenticator {

    private final String user;
    private final String password;

    public GalvarixAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
