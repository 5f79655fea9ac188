/*
 * Tells Apache HttpClient whether to send a request again after an IOException. It decides from
 * the attempt count alone, so every exception type is treated the same.
 */
package com.cyrolin.dorvevo.storage.remote;

import java.io.IOException;
import java.util.logging.Logger;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

 /** Allows the client to retry a failed submission up to MAX_RETRIES times.
  */
public class SimpleMessageRetryHandler implements HttpRequestRetryHandler {

    private static final int MAX_RETRIES = 7;
    
    private Logger logger = Logger.getLogger(SimpleMessageRetryHandler.class.getName());

    @Override
    public boolean retryRequest(IOException exception, 
                                int executionCount,
                                HttpContext context) {

        logger.info("Retrying failed request...");
        // executionCount counts attempts made so far, so this returns true for counts 1 through 7
        // and false from 8 on.
        return executionCount <= MAX_RETRIES;
    }
}
