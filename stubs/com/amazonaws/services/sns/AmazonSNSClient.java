// Stand-in for the AWS SDK's com.amazonaws.services.sns.AmazonSNSClient (Amazon SNS cannot be had
// here). The process holds the SNS side: platform endpoints and topic subscriptions, whose ARNs
// are made from the request's ARNs, token and endpoint the way SNS forms them. Each request needs
// a Cognito identity and ARNs of the client's region.
package com.amazonaws.services.sns;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.SubscribeResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AmazonSNSClient {
    /** endpoint ARN -> its attributes (Token, CustomUserData, Enabled) */
    private static final Map<String, Map<String, String>> endpoints = new HashMap<>();
    /** subscription ARN -> its attributes (TopicArn, Protocol, Endpoint) */
    private static final Map<String, Map<String, String>> subscriptions = new HashMap<>();

    private final CognitoCachingCredentialsProvider credentialsProvider;
    private Region region = Region.getRegion(Regions.US_EAST_1);

    public AmazonSNSClient(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    /**
     * The same token under the same application gets the same endpoint back; with other custom
     * user data it is refused, as SNS does.
     */
    public CreatePlatformEndpointResult createPlatformEndpoint(
            CreatePlatformEndpointRequest request) {
        String applicationArn = checkArn(request.getPlatformApplicationArn(),
                "PlatformApplicationArn");
        String token = request.getToken();
        int app = applicationArn.indexOf(":app/");
        if (app < 0 || token == null || token.isEmpty()) {
            // Bad input gives IllegalArgumentException here and below, where the SDK throws its
            // InvalidParameterException.
            throw new IllegalArgumentException("Invalid parameter: Token or application");
        }
        String endpointArn = applicationArn.substring(0, app) + ":endpoint/"
                + applicationArn.substring(app + ":app/".length()) + "/"
                + idOf(applicationArn, token);
        String customUserData = request.getCustomUserData() == null ? ""
                : request.getCustomUserData();
        synchronized (endpoints) {
            Map<String, String> endpoint = endpoints.get(endpointArn);
            if (endpoint == null) {
                endpoint = new HashMap<>();
                endpoint.put("Token", token);
                endpoint.put("CustomUserData", customUserData);
                endpoint.put("Enabled", "true");
                endpoints.put(endpointArn, endpoint);
            } else if (!endpoint.get("CustomUserData").equals(customUserData)) {
                throw new IllegalArgumentException("Invalid parameter: Token Reason: Endpoint "
                        + endpointArn
                        + " already exists with the same Token, but different attributes.");
            }
        }
        return new CreatePlatformEndpointResult(endpointArn);
    }

    /**
     * Subscribing an endpoint to a topic again gives the same subscription.
     */
    public SubscribeResult subscribe(String topicArn, String protocol, String endpoint) {
        checkArn(topicArn, "TopicArn");
        synchronized (endpoints) {
            // Only the application protocol is taken here; SNS also subscribes http, https, email,
            // sms and sqs endpoints.
            if (!"application".equals(protocol) || !endpoints.containsKey(endpoint)) {
                throw new IllegalArgumentException("Invalid parameter: Endpoint " + endpoint);
            }
            String subscriptionArn = topicArn + ":" + idOf(topicArn, endpoint);
            Map<String, String> subscription = new HashMap<>();
            subscription.put("TopicArn", topicArn);
            subscription.put("Protocol", protocol);
            subscription.put("Endpoint", endpoint);
            subscriptions.put(subscriptionArn, subscription);
            return new SubscribeResult(subscriptionArn);
        }
    }

    /**
     * A subscription that does not exist (any more) is refused, as SNS does.
     */
    public void unsubscribe(String subscriptionArn) {
        checkArn(subscriptionArn, "SubscriptionArn");
        synchronized (endpoints) {
            if (subscriptions.remove(subscriptionArn) == null) {
                throw new IllegalArgumentException("Subscription does not exist: "
                        + subscriptionArn);
            }
        }
    }

    /**
     * Authenticates the request and checks that the ARN is an SNS ARN of the client's region.
     */
    private String checkArn(String arn, String name) {
        // Only asks for the identity; the SDK's client signs each request with that identity's
        // credentials.
        credentialsProvider.getIdentityId();
        if (arn == null || !arn.startsWith("arn:aws:sns:" + region.getName() + ":")) {
            throw new IllegalArgumentException("Invalid parameter: " + name + " " + arn);
        }
        return arn;
    }

    private static String idOf(String parent, String child) {
        byte[] name = (parent + "|" + child).getBytes(StandardCharsets.UTF_8);
        return UUID.nameUUIDFromBytes(name).toString();
    }
}
