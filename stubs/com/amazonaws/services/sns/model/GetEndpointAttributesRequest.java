// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.GetEndpointAttributesRequest (Amazon
// SNS cannot be had here): names the endpoint whose attributes AmazonSNSClient returns.
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {
    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public GetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }
}
