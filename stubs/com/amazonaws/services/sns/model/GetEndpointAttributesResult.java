// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.GetEndpointAttributesResult (Amazon
// SNS cannot be had here): an endpoint's attributes as AmazonSNSClient holds them.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetEndpointAttributesResult {
    private final Map<String, String> attributes;

    public GetEndpointAttributesResult(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
