/*
 * Forwards import-error and data-update notices for a datamart id to one SendNotification
 * instance.
 */
package com.galvarix.taticview.notification;

import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.commons.rest.RestException;
import com.galvarix.taticview.api.SendNotification;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

/**
 * Notification to be sent to the user via Taticview.
 */
public class Notification {

    /**
     * Created once in the constructor and shared by both send methods; public and final, so
     * callers can use it but not replace it.
     */
    public final SendNotification sendNotification;
    
    /**
     * Constructor of the Notification 
     */
    public Notification(){
        sendNotification = new SendNotification();
    }
    
    /**
     * Passes the id unchanged to aboutImportError; any exception it raises reaches the caller.
     */
    public void sendImportErrorNotification(int datamartId) throws Exception, RestException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException{
        sendNotification.aboutImportError(datamartId);
    }
    
    /**
     * Same delegation, through aboutDataUpdate.
     */
    public void sendUpdateDataNotification(int datamartId) throws Exception, RestException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException{
        sendNotification.aboutDataUpdate(datamartId);
    }
    
    
    
}
