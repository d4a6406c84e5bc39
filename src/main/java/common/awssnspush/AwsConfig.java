/*
 * Fixes one AWS region for both the Cognito credentials and the SNS client.
 */
package common.awssnspush;

import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;

public class AwsConfig {
    public static final Regions regions = Regions.US_EAST_1;
    public static final Region region = Region.getRegion(regions);
}
