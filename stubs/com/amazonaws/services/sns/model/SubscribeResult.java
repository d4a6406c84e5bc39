// Stand-in for the AWS SDK's com.amazonaws.services.sns.model.SubscribeResult (Amazon SNS cannot be
// had here): the ARN of the subscription that AmazonSNSClient.subscribe made.
package com.amazonaws.services.sns.model;

public class SubscribeResult {
    private final String subscriptionArn;

    public SubscribeResult(String subscriptionArn) {
        this.subscriptionArn = subscriptionArn;
    }

    public String getSubscriptionArn() {
        return subscriptionArn;
    }
}
