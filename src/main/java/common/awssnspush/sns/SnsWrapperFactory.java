/*
 * Assembles a SnsWrapper from two string resources: the platform application ARN and a Cognito
 * identity pool ID. The Cognito provider obtains and caches AWS credentials for that pool in
 * AwsConfig's region. The SNS client uses those credentials and is pointed at the same region.
 */
package common.awssnspush.sns;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.sns.AmazonSNSClient;

import common.awssnspush.AwsConfig;
import common.awssnspush.AppResources;

public class SnsWrapperFactory {
    public static SnsWrapper create(Context context) {
        String platformApplicationArn = context.getString(AppResources.StringIds.push__sns_application_arn);
        String cognitoIdentityPoolId = context.getString(AppResources.StringIds.push__cognito_identity_pool_id);
        CognitoCachingCredentialsProvider cognitoCredentialsProvider = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), // context
                cognitoIdentityPoolId, // Identity Pool ID
                AwsConfig.regions); // Region

        AmazonSNSClient snsClient = new AmazonSNSClient(cognitoCredentialsProvider);
        // Without this call, the client sends requests to the SDK's default endpoint rather than
        // the AwsConfig region.
        snsClient.setRegion(AwsConfig.region);
        return new SnsWrapper(platformApplicationArn, snsClient);
    }

}
