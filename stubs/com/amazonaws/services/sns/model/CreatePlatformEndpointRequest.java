// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreatePlatformEndpointRequest (Amazon
// SNS cannot be had here): what AmazonSNSClient.createPlatformEndpoint registers.
package com.amazonaws.services.sns.model;

/**
 * Lacks the SDK's attributes map and fluent with-setters.
 */
public class CreatePlatformEndpointRequest {
    private String platformApplicationArn;
    private String token;
    private String customUserData;

    public String getPlatformApplicationArn() {
        return platformApplicationArn;
    }

    public void setPlatformApplicationArn(String platformApplicationArn) {
        this.platformApplicationArn = platformApplicationArn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCustomUserData() {
        return customUserData;
    }

    public void setCustomUserData(String customUserData) {
        this.customUserData = customUserData;
    }
}
