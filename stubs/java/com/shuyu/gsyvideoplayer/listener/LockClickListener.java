/*
 * Stand-in for GSYVideoPlayer's LockClickListener: a click on the full-screen lock. The stand-in
 * player views have no lock, so nothing calls it.
 */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    void onClick(View view, boolean lock);
}
