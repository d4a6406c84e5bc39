/*
 * Reports either the device token with its SNS endpoint ARN, or the failure.
 */
package common.awssnspush;

public interface PushCallback {
    void onSuccess(String deviceToken, String endpointArn);

    void onError(Exception e);
}
