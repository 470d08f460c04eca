/*
 * Receives broadcasts delivered to it and only logs the incoming intent at error level, taking no
 * other action.
 */
package com.solnevia.readperson.receive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.LogUtils

class CustomMediaButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        LogUtils.e("CustomMediaButtonReceiver.onReceive  $intent")
    }
}
