package com.solnevia.readperson.receive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

/**
 * Handles the buttons of the album player's notification (set up in YBApp). Close stops playback,
 * and the player removes its notification when it stops; play/pause toggles playback.
 */
class MyPlayerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.e("MyPlayerReceiver.onReceive  $intent")
        val player = XmPlayerManager.getInstance(context ?: return)
        when (intent?.action) {
            "com.app.test.android.Action_Close" -> player.stop()
            "com.app.test.android.Action_PAUSE_START" -> if (player.isPlaying) player.pause() else player.play()
        }
    }
}
