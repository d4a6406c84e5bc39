package com.common.util.http;

import org.apache.http.client.methods.HttpGet;

/**
 * Default headers of the app's HTTP requests.
 */
public final class HttpRequests
{
    private HttpRequests()
    {
    }

    /**
     * Accepts any type; the platform's user agent goes along when it is known (a caller may
     * replace it).
     */
    public static void prepare(HttpGet request)
    {
        // setHeader replaces any earlier header of the same name, so calling prepare after setting
        // a User-Agent overwrites it.
        request.setHeader("Accept", "*/*");
        String agent = System.getProperty("http.agent");
        if (agent != null)
        {
            request.setHeader("User-Agent", agent);
        }
    }
}
