/*
 * Stand-in for Baidu location's BDLocation: the address of a location fix.
 */
package com.baidu.location;

/**
 * Nothing outside this package sets these fields, so each getter gives null.
 */
public class BDLocation {
    String addrStr;
    String country;
    String province;
    String city;
    String district;
    String town;
    String street;
    String streetNumber;
    String adCode;
    String locationDescribe;

    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getTown() {
        return town;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
