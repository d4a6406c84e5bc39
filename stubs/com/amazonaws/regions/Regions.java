// Stand-in for the AWS SDK's com.amazonaws.regions.Regions (AWS cannot be had here): the region
// names that the SNS and Cognito stand-ins put in and check against ARNs and pool ids.
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only this region exists here; the SDK's enum lists every AWS region.
     */
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
