/*
 * Entry point for API calls: importFile builds a one-off ImportFile and runs it, returning its
 * schedule, while getURL derives the API root from the shared base URL.
 */
package com.galvarix.taticview.api;

import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.api.exception.AttemptLimitReachedException;
import com.galvarix.taticview.api.exception.ImportationException;

import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class API
{
    public ImportFile.Schedule importFile(int datamartId, String fileName, String importType, boolean wait) throws Exception, InterruptedException, AttemptLimitReachedException, ImportationException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException
    {
        return new ImportFile(datamartId, fileName, importType, wait).execute();
    }

    /**
     * Appends /api to TaticView's configured URL on every call, so a later configURL change takes
     * effect at once.
     */
    public static String getURL()
    {
        return TaticView.getURL() + "/api";
    }
}
