/*
 * Uploads a file to /imports as a multipart request, with a JSON part naming the import type and
 * datamart. When asked to wait, it then polls /schedules/{id} until the job stops running.
 * Schedule wraps each response and reads the id, status and job flags from it, while AttemptCtrl
 * bounds the polling. Rest failures are rethrown as ImportationException, and a polling timeout
 * surfaces as AttemptLimitReachedException.
 */
package com.galvarix.taticview.api;

import com.google.gson.JsonObject;
import com.galvarix.commons.http.JSONUtil;
import com.galvarix.commons.oauth2.exception.OAuthTokenIsMissingException;
import com.galvarix.commons.rest.FilePart;
import com.galvarix.commons.rest.JSONPart;
import com.galvarix.commons.rest.RestException;
import com.galvarix.commons.rest.RestRequest;
import com.galvarix.commons.rest.RestRequestBuilder;
import com.galvarix.commons.rest.RestResponse;
import com.galvarix.taticview.TaticView;
import com.galvarix.taticview.api.exception.AttemptLimitReachedException;
import com.galvarix.taticview.api.exception.ImportationException;
import com.galvarix.taticview.cli.utils.TVCliLogger;
import com.galvarix.taticview.util.TVCliRestRequestErrorHandler;

import org.apache.logging.log4j.Level;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.apache.oltu.oauth2.common.exception.OAuthSystemException;

public class ImportFile
{
    /**
     * Status codes read from the schedule's status field; only WAITING and STARTED count as
     * running in isRunning.
     */
    public static final byte SCHEDULE_WAITING = 0;
    public static final byte SCHEDULE_STARTED = 1;
    public static final byte SCHEDULE_INVALIDATED = 2;
    public static final byte SCHEDULE_CANCELED = 3;
    public static final byte SCHEDULE_FINISHED = 4;

    /**
     * With 30 attempts and a 30000 ms sleep before each check, waiting lasts at most about 15
     * minutes plus request time before the limit is hit.
     */
    private static final int MAX_ATTEMPTS = 30;
    private static final int WAIT_TIME = 30000;
    private final int datamartId;
    private final String filePath;
    private final String importType;
    private final boolean wait;

    public ImportFile(int datamartId, String filePath, String importType, boolean wait)
    {
        this.datamartId = datamartId;
        this.filePath = filePath;
        this.wait = wait;
        this.importType = importType;
    }

    public Schedule execute() throws Exception, InterruptedException, AttemptLimitReachedException, ImportationException, OAuthProblemException, OAuthSystemException, OAuthTokenIsMissingException
    {
        try
        {
            AttemptCtrl attempts = new AttemptCtrl(MAX_ATTEMPTS);
            
            String    json       = createJsonBody(this.datamartId, this.importType);

            RestRequestBuilder builder = TaticView.Rest   .POST("/imports")
                    .addPart("import.file", new FilePart(this.filePath))
                    .addPart("json", new JSONPart(json));

            RestRequest req = builder.build("<client-id>", "<client-secret>", TaticView.API.getURL(), TaticView.USER_AGENT, TaticView.TOKEN_STORE, new TVCliRestRequestErrorHandler());
            TVCliLogger.log(this, Level.DEBUG, "Scheduling the importation to datamart " + this.datamartId + "...");
            // Only this initial POST uses the configured retry count; the polling requests below
            // call execute without it.
            RestResponse res = req.execute(TaticView.getMaxConnRetiries());
            TVCliLogger.log(this, Level.DEBUG, "Importation scheduled.");

            Schedule schedule = new Schedule(res);

            if (this.wait)
            {
                TVCliLogger.log(this, Level.DEBUG, "Verifying the importation finish...");
                // The request is built once, with the schedule id filling {}, and is re-executed
                // on each pass, so every poll targets the same schedule.
                builder = TaticView.Rest.GET("/schedules/{}");
                req = builder.build("<client-id>", "<client-secret>", TaticView.API.getURL(), TaticView.USER_AGENT, TaticView.TOKEN_STORE, new TVCliRestRequestErrorHandler(), schedule.getId());
                do
                {
                    // Counted before sleeping: the 31st call throws, so at most 30 status checks
                    // run.
                    attempts.next();
                    TVCliLogger.log(this, Level.DEBUG, "Status verification " + attempts.getCount() + "...");
                    Thread.sleep(WAIT_TIME);
                    res = req.execute();
                    schedule = new Schedule(res);
                }
                while (schedule.isRunning());

                // Checked only after the job stops running; an error flag turns a finished poll
                // into ImportationException.
                if(schedule.isError())
                    throw new ImportationException();
                TVCliLogger.log(this, Level.DEBUG, "The importation is finished.");
            }

            return schedule;
        }
        catch (RestException ex)
        {
            // Only RestException is wrapped; AttemptLimitReachedException and the OAuth exceptions
            // pass through unchanged.
            throw new ImportationException(ex);
        }
    }

    /**
     * Builds the JSON part, with the import type and datamart id set under the import.type and
     * import.datamart.id keys.
     */
    private String createJsonBody(int datamartId, String importType)
    {
        JsonObject json = JSONUtil.createObject();

        JSONUtil.set(json, "import.type", importType);
        JSONUtil.set(json, "import.datamart.id", datamartId);

        return json.toString();
    }

    private class AttemptCtrl
    {
        private int count = 0;

        private final int maxAttempts;

        public AttemptCtrl(int maxAttempts)
        {
            this.maxAttempts = maxAttempts;
        }

        public int getCount()
        {
            return this.count;
        }

        public void next() throws InterruptedException, AttemptLimitReachedException
        {
            this.count++;

            if (this.count > this.maxAttempts)
                throw new AttemptLimitReachedException("Wait timeout reached. Check in TaticView if your import was successful");
        }
    }

    /**
     * The private constructor means only ImportFile creates schedules; each getter reads the
     * wrapped response on demand.
     */
    public static class Schedule
    {
        private final RestResponse response;

        private Schedule(RestResponse response)
        {
            this.response = response;
        }

        public int getId()
        {
            return this.response.getIntResponseParam("id");
        }

        public boolean isError()
        {
            return this.response.getBooleanResponseParam("jobExecution.error", false);
        }

        public int getStatus()
        {
            return this.response.getIntResponseParam("status");
        }

        /**
         * Running while status is 0 or 1, or while jobExecution.running is true or absent, since
         * it defaults to true. For example, status 4 with running false stops the loop, but status
         * 4 with no running field keeps polling.
         */
        private boolean isRunning()
        {
            return (getStatus() == SCHEDULE_WAITING || getStatus() == SCHEDULE_STARTED || this.response.getBooleanResponseParam("jobExecution.running", true));
        }
    }
}
