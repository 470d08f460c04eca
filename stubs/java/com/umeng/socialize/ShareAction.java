/*
 * Stand-in for Umeng social's ShareAction: share() reports to the listener, on the main thread, that
 * sharing to the platform started and succeeded.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        // With no callback set, nothing is done here, while the library still opens the platform's
        // share screen.
        if (listener == null) {
            return;
        }
        final UMShareListener shareListener = listener;
        final SHARE_MEDIA sharePlatform = platform;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shareListener.onStart(sharePlatform);
                shareListener.onResult(sharePlatform);
            }
        });
    }
}
