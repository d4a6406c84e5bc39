// Stand-in for the platform's android.net.http.AndroidHttpClient (the legacy Apache HTTP client,
// absent from android-all): an Apache HttpClient 4.5 that sends the given user agent.
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public final class AndroidHttpClient {
    private AndroidHttpClient() {
    }

    public static HttpClient newInstance(String userAgent) {
        return HttpClientBuilder.create().setUserAgent(userAgent).build();
    }
}
