// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.GetSubscriptionAttributesResult
// (Amazon SNS cannot be had here): a subscription's attributes as AmazonSNSClient holds them.
package com.amazonaws.services.sns.model;

import java.util.Map;

public class GetSubscriptionAttributesResult {
    private final Map<String, String> attributes;

    public GetSubscriptionAttributesResult(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
