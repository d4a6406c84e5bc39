// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.CreatePlatformEndpointResult (Amazon
// SNS cannot be had here): the ARN of the endpoint that AmazonSNSClient.createPlatformEndpoint
// made.
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {
    private final String endpointArn;

    public CreatePlatformEndpointResult(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public String getEndpointArn() {
        return endpointArn;
    }
}
