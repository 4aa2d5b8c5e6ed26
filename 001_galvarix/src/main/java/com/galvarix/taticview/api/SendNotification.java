/*
 * Posts a notification request for a datamart to /datamarts/{id}/notifications, with a JSON body
 * holding only the notification key. The two methods differ just in that key: one reports a failed
 * automatic update and the other reports updated data.
 */
package com.galvarix.taticview.api;

import com.google.gson.JsonObject;
import com.galvarix.commons.http.JSONUtil;
import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.commons.rest.RestException;
import com.galvarix.commons.rest.RestRequest;
import com.galvarix.commons.rest.RestRequestBuilder;
import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.util.TVCliRestRequestErrorHandler;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class SendNotification
{

    /**
     * Uses the configured retry count and ignores the response; failures show up only as the
     * thrown exceptions.
     */
    public void aboutImportError(int datamartId) throws Exception, RestException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException
    {
        JsonObject body = JSONUtil.createObject();
        JSONUtil.set(body, "notification.key", "datamartAutoUpdateError");
        
        RestRequestBuilder builder = TaticView.Rest.POST("/datamarts/{}/notifications")
                .setBody(body);

        // datamartId is passed after the error handler, matching the {} slot in the path.
        RestRequest req = builder.build("<client-id>", "<client-secret>", TaticView.API.getURL(), TaticView.USER_AGENT, TaticView.TOKEN_STORE, new TVCliRestRequestErrorHandler(), datamartId);
        req.execute(TaticView.getMaxConnRetiries());
    }

    public void aboutDataUpdate(int datamartId) throws Exception, RestException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException
    {
        JsonObject body = JSONUtil.createObject();      
        // Same request as aboutImportError except for the key updatedData.
        JSONUtil.set(body, "notification.key", "updatedData");
        
        RestRequestBuilder builder = TaticView.Rest.POST("/datamarts/{}/notifications")
                .setBody(body);

        RestRequest req = builder.build("<client-id>", "<client-secret>", TaticView.API.getURL(), TaticView.USER_AGENT, TaticView.TOKEN_STORE, new TVCliRestRequestErrorHandler(), datamartId);
        req.execute(TaticView.getMaxConnRetiries());
    }
}
