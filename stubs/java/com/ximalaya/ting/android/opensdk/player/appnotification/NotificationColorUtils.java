/*
 * Stand-in for the Ximalaya open SDK's NotificationColorUtils: the flag the app sets to say that it
 * targets SDK 24 or later. The stand-in notification has no colour handling that reads it.
 */
package com.ximalaya.ting.android.opensdk.player.appnotification;

public class NotificationColorUtils {
    public static boolean isTargerSDKVersion24More = false;
}
