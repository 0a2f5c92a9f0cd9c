/*
 * Stand-in for the location SDK's options (the SDK is not served by any registry): the coordinate
 * type of the results, "gcj02" (the SDK's default), "bd09ll" or "wgs84".
 */
package com.baidu.location;

public class LocationClientOption {

    private String coorType = "gcj02";

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }
}
