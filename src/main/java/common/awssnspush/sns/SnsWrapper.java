/*
 * Thin layer over an AmazonSNSClient tied to one platform application ARN. createEndpoint
 * registers a device token as a platform endpoint and returns the endpoint ARN. subscribe attaches
 * that endpoint ARN to a topic, and unsubscribe takes the subscription ARN that subscribe
 * returned. Every call is a synchronous SNS request that blocks until the service answers, and SDK
 * exceptions propagate to the caller.
 */
package common.awssnspush.sns;

import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsWrapper {
    private AmazonSNSClient snsClient;
    private String          platformApplicationArn;

    public SnsWrapper(String platformApplicationArn, AmazonSNSClient snsClient) {
        this.platformApplicationArn = platformApplicationArn;
        this.snsClient = snsClient;
    }

    public String createEndpoint(String deviceToken, Map<String, String> customUserData)
            throws JSONException {
        AmazonSNSClient snsClient = getSnsClient();
        CreatePlatformEndpointRequest platformEndpointRequest = new CreatePlatformEndpointRequest();
        platformEndpointRequest.setPlatformApplicationArn(getPlatformApplicationArn());
        platformEndpointRequest.setToken(deviceToken);
        // A null map leaves custom user data unset. An empty map sends "{}".
        if (customUserData != null) {
            platformEndpointRequest.setCustomUserData(buildCustomUserData(customUserData));
        }
        CreatePlatformEndpointResult platformEndpointResult = snsClient
                .createPlatformEndpoint(platformEndpointRequest);

        return platformEndpointResult.getEndpointArn();
    }

    /**
     * Serializes the map as one JSON object string. For example, {lang=null, id=7} becomes
     * {"lang":"","id":"7"}, with key order not guaranteed.
     */
    private String buildCustomUserData(Map<String, String> customUserData) throws JSONException {
        JSONObject json = new JSONObject();
        for (String k : customUserData.keySet()) {
            String v = customUserData.get(k);
            // JSONObject.put with a null value would remove the key, so null becomes an empty
            // string to keep the key present.
            if (v == null)
                v = "";
            json.put(k, v);
        }
        return json.toString();
    }

    public AmazonSNSClient getSnsClient() {
        return snsClient;
    }

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    /**
     * Subscribes the endpoint with the "application" protocol and returns the subscription ARN,
     * which unsubscribe needs later.
     */
    public String subscribe(String topicArn, String endpointArn) {
        String subscribeArn = getSnsClient().subscribe(topicArn, "application", endpointArn)
                .getSubscriptionArn();
        return subscribeArn;
    }

    public void unsubscribe(String subscriptionArn) {
        getSnsClient().unsubscribe(subscriptionArn);
    }
}
