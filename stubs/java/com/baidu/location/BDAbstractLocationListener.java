/*
 * Stand-in for Baidu location's BDAbstractLocationListener: receives the location LocationClient
 * reports.
 */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
