/*
 * Stand-in for GSYVideoPlayer's player view (video.base.GSYVideoPlayer): a plain FrameLayout with a
 * thumb container, a title, a back button and a full-screen button. It keeps the url, title, headers
 * and state, and calls the VideoAllCallBack; it decodes nothing. Asked to play (startAfterPrepared),
 * it reports onPrepared on the main thread and, as a media it cannot decode has no length, the end of
 * playing (onAutoComplete) right after. startWindowFullscreen shows a copy of the view over the
 * activity's content; GSYVideoManager.backFromWindowFull closes it.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import java.util.Map;

public class GSYVideoPlayer extends FrameLayout {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 5;
    private static final int STATE_AUTO_COMPLETE = 6;

    protected FrameLayout mThumbImageViewLayout;
    protected TextView mTitleTextView;
    protected TextView mBackButton;
    protected TextView mFullscreenButton;

    private String mUrl = "";
    private String mTitle = "";
    private boolean mCache;
    private Map<String, String> mMapHeadData;
    private VideoAllCallBack mVideoAllCallBack;
    private LockClickListener mLockClickListener;
    private GSYVideoProgressListener mProgressListener;
    private int mCurrentState = STATE_NORMAL;
    // the full-window copy of this view, while it shows
    private GSYVideoPlayer mFullWindowPlayer;
    // for a full-window copy, the view it copies
    private GSYVideoPlayer mSmallWindowPlayer;

    public GSYVideoPlayer(Context context) {
        this(context, null);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);

        mThumbImageViewLayout = new FrameLayout(context);
        addView(mThumbImageViewLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new TextView(context);
        mBackButton.setText("返回");
        mBackButton.setTextColor(Color.WHITE);
        mBackButton.setPadding(padding, padding, padding, padding);
        top.addView(mBackButton);
        mTitleTextView = new TextView(context);
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setSingleLine(true);
        top.addView(mTitleTextView);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mFullscreenButton = new TextView(context);
        mFullscreenButton.setText("全屏");
        mFullscreenButton.setTextColor(Color.WHITE);
        mFullscreenButton.setPadding(padding, padding, padding, padding);
        addView(mFullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public void setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        mTitleTextView.setText(title);
        mCurrentState = STATE_NORMAL;
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData;
    }

    public void setThumbImageView(View view) {
        mThumbImageViewLayout.removeAllViews();
        mThumbImageViewLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        mVideoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        mLockClickListener = lockClickListener;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getBackButton() {
        return mBackButton;
    }

    public TextView getFullscreenButton() {
        return mFullscreenButton;
    }

    public GSYVideoPlayer getFullWindowPlayer() {
        return mFullWindowPlayer;
    }

    public GSYVideoManager getGSYVideoManager() {
        return GSYVideoManager.instance();
    }

    public void startAfterPrepared() {
        getGSYVideoManager().prepare();
        mCurrentState = STATE_PREPARING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != STATE_PREPARING) {
                    return;
                }
                mCurrentState = STATE_PLAYING;
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYVideoPlayer.this);
                }
                mCurrentState = STATE_AUTO_COMPLETE;
                if (mProgressListener != null) {
                    // The progress is a fixed value, reported once: 100 percent, with position and
                    // duration 0. The library's player reports the real position and duration
                    // while it plays.
                    mProgressListener.onProgress(100, 100, 0, 0);
                }
                if (mVideoAllCallBack != null) {
                    mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYVideoPlayer.this);
                }
            }
        });
    }

    // A play that has not ended yet waits until onVideoResume.
    public void onVideoPause() {
        if (mCurrentState == STATE_PREPARING || mCurrentState == STATE_PLAYING) {
            mCurrentState = STATE_PAUSE;
        }
    }

    public void onVideoResume(boolean seek) {
        if (mCurrentState == STATE_PAUSE) {
            startAfterPrepared();
        }
    }

    public void release() {
        mCurrentState = STATE_NORMAL;
        getGSYVideoManager().releaseMediaPlayer();
    }

    // Shows a copy of this view (same class) over the activity's content, with the same url, title,
    // state and listeners; its back and full-screen buttons close it.
    public GSYVideoPlayer startWindowFullscreen(final Context context, boolean actionBar, boolean statusBar) {
        // The actionBar and statusBar flags are not used here. The library hides the activity's
        // action bar and status bar according to them.
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        full.setId(GSYVideoManager.FULLSCREEN_ID);
        full.mSmallWindowPlayer = this;
        full.setUp(mUrl, mCache, mTitle);
        full.mMapHeadData = mMapHeadData;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mLockClickListener = mLockClickListener;
        full.mProgressListener = mProgressListener;
        full.mCurrentState = mCurrentState;
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                GSYVideoManager.backFromWindowFull(context);
            }
        };
        full.mBackButton.setOnClickListener(back);
        full.mFullscreenButton.setOnClickListener(back);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFullWindowPlayer = full;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    // Removes this full-window copy; the view it copies takes its state back.
    public void quitWindowFullscreen() {
        ((ViewGroup) getParent()).removeView(this);
        mSmallWindowPlayer.mFullWindowPlayer = null;
        mSmallWindowPlayer.mCurrentState = mCurrentState;
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, mSmallWindowPlayer);
        }
    }

    // Landscape shows the full-window copy, portrait closes it.
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean actionBar, boolean statusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mFullWindowPlayer == null) {
                startWindowFullscreen(activity, actionBar, statusBar);
            }
        } else if (mFullWindowPlayer != null) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }
}
