// Stands in for the Baidu location SDK's BDLocation: a located place with its city and district (no address: both null).
package com.baidu.location;

public class BDLocation {
    private final String city, district;

    public BDLocation(String city, String district) {
        this.city = city;
        this.district = district;
    }

    public boolean hasAddr() {
        return city != null;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
