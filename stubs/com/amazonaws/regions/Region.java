// Stand-in for the AWS SDK's com.amazonaws.regions.Region (AWS cannot be had here): the region an
// AmazonSNSClient sends its requests to.
package com.amazonaws.regions;

public class Region {
    private final Regions regions;

    private Region(Regions regions) {
        this.regions = regions;
    }

    public static Region getRegion(Regions regions) {
        return new Region(regions);
    }

    public String getName() {
        return regions.getName();
    }
}
