/*
 * Stand-in for GSYVideoPlayer's IPlayerManager: the type of the engine behind GSYVideoManager.
 */
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
