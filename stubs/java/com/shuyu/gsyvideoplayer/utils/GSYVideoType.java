/*
 * Stand-in for GSYVideoPlayer's GSYVideoType: keeps the render type the app chooses. The stand-in
 * player views render nothing.
 */
package com.shuyu.gsyvideoplayer.utils;

public class GSYVideoType {
    private static int renderType;

    public static void setRenderType(int type) {
        renderType = type;
    }
}
