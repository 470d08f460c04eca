/*
 * Stand-in for GSYVideoPlayer's GSYVideoManager: the one engine holder of the player views, and the
 * way back from a full-window player.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class GSYVideoManager {
    // the id of a full-window player in the activity's content view
    public static final int FULLSCREEN_ID = View.generateViewId();

    private static GSYVideoManager instance;

    private IPlayerManager player;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public IPlayerManager getPlayer() {
        return player;
    }

    // a new engine for a play
    public void prepare() {
        player = new Exo2PlayerManager();
    }

    public void releaseMediaPlayer() {
        player = null;
    }

    // Closes the full-window player of the activity, if it shows one.
    public static boolean backFromWindowFull(Context context) {
        View full = ((Activity) context).findViewById(android.R.id.content).findViewById(FULLSCREEN_ID);
        if (!(full instanceof GSYVideoPlayer)) {
            return false;
        }
        ((GSYVideoPlayer) full).quitWindowFullscreen();
        return true;
    }
}
