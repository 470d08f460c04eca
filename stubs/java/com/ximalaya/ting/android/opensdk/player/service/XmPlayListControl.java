/*
 * Stand-in for the Ximalaya open SDK's XmPlayListControl: the play modes of XmPlayerManager.
 */
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayListControl {
    public enum PlayMode {
        // the list in order, stopping after the last sound
        PLAY_MODEL_LIST,
        // the same sound again and again
        PLAY_MODEL_SINGLE_LOOP,
        // the list in order, the first sound again after the last
        PLAY_MODEL_LIST_LOOP
    }
}
