/*
 * Stand-in for GSYVideoPlayer's GSYVideoProgressListener: playback progress, in percent and
 * milliseconds.
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(long progress, long secProgress, long currentPosition, long duration);
}
