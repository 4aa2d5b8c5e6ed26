/*
 * Base type for the request variants: subclasses implement execute, and execute(int) adds retries
 * only for refused connections (HttpHostConnectException).
 */
package com.galvarix.commons.rest;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class RestRequest {

    private static final int SECONDS_TO_WAIT = 10;

    private static final Logger LOGGER = LogManager.getLogger(RestRequest.class.getName());

    public abstract RestResponse execute() throws Exception, HttpHostConnectException;

    /**
     * With maxConnRetries 3 the call runs up to four times and sleeps 10 seconds before each
     * retry, so an endpoint that stays down blocks for about 30 seconds; zero or a negative value
     * means one attempt. Other exceptions, including RestException, propagate at once without a
     * retry. When every retry fails, the first connection exception is rethrown, not the last.
     */
    public RestResponse execute(int maxConnRetries) throws Exception {
        try {
            return execute();
        } catch (HttpHostConnectException originalE) {
            LOGGER.warn("Error connecting to endpoint ", originalE);
            for (int i = 0; i < maxConnRetries; i++) {
                LOGGER.debug("Waiting {} seconds before retry", SECONDS_TO_WAIT);
                TimeUnit.SECONDS.sleep(SECONDS_TO_WAIT);
                LOGGER.warn("Executing a retry {}/{}... ", i + 1, maxConnRetries);
                try {
                    return execute();
                } catch (HttpHostConnectException retryE) {
                    LOGGER.warn("Error connecting to endpoint after a retry ", retryE);
                }
            }
            LOGGER.debug("Giving up ..");
            throw originalE;
        }
    }

}
