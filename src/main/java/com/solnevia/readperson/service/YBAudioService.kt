/*
 * Plays a queue of audio tracks through one MediaPlayer in a foreground service, driven both by
 * bound clients and by buttons in its notification. Clients bind, reach the service through
 * AudioBinder, register a PlayCallback and hand over a list with setPlayList. Every track change
 * goes through playToNext, which resets the player and prepares it asynchronously so that
 * onPrepared starts it. A 500 ms main-thread timer reports progress and rebuilds the notification
 * while playing. Notification buttons send broadcasts that a receiver registered in onCreate maps
 * back onto the same control methods, and playMode decides what happens when a track ends.
 */
package com.solnevia.readperson.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.main.home.YBBookPlayActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.notificationManager

/**
 * Acts as its own OnPreparedListener, so the asynchronous preparation started in playToNext
 * finishes in onPrepared on this object.
 */
class YBAudioService : Service(), MediaPlayer.OnPreparedListener {
    /**
     * Assigned in onCreate and unregistered in onDestroy.
     */
    private lateinit var receiver: BroadcastReceiver
    private var notification: Notification? = null


    /**
     * Runs once prepareAsync finishes for the track chosen in playToNext, so the URL loads without
     * blocking the caller before playback starts.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mp?.start()
        callback?.statusChanged(player.isPlaying)
    }

    /**
     * Subscription to the progress timer, disposed in onDestroy.
     */
    private var disposable: Disposable? = null
    override fun onCreate() {
        super.onCreate()
        LogUtils.e("===>create")
        // Drops any earlier timer first, so this field drives at most one.
        disposable?.dispose()
        // Ticks arrive on the main thread, the first after 500 ms, so the player assigned below in
        // this same onCreate call exists before any tick reads it. While playing, each tick
        // reports position and duration in milliseconds and rebuilds the notification so its icon
        // and titles stay current.
        disposable = Observable.interval(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe({
            if (player.isPlaying) {
                callback?.progressChange(player.currentPosition, player.duration)
                initNotification()

            }
        })
        player = MediaPlayer()
        player.setOnPreparedListener(this)
        player.setOnCompletionListener {
            // If playMode is not 0, 1 or 2, playback just stops at the end of the track.
            when (playMode) {
                0//顺序播放
                -> {
                    // Step 1 moves on, wrapping from the last track to the first.
                    playToNext(1)
                }
                1//单曲循环
                -> {
                    // Step 0 reloads the same index, so the track starts again from the beginning.
                    playToNext(0)
                }
                2//每首播放三遍后切换下一首
                -> {
                    // Completions 1 and 2 replay the track, and the third advances. So each track
                    // is heard three times before repeatCount goes back to 0.
                    repeatCount++
                    if (repeatCount > 2) {
                        // Resetting before advancing gives the next track its own full three
                        // plays.
                        repeatCount = 0
                        playToNext(1)
                    } else {
                        playToNext(0)
                    }
                }
            }
        }
        // Receives the broadcasts sent by the notification buttons and routes each action to the
        // same methods that bound clients call.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Audio_Action_Close -> {
                        this@YBAudioService.stop()
                        // Removes the foreground state and its notification; the player is
                        // stopped, so the timer will not rebuild the notification afterwards.
                        stopForeground(true)
                        notificationManager.cancel(200)

                    }
                    Audio_Action_Pre -> {
                        playPre()
                    }
                    Audio_Action_Next -> {
                        this@YBAudioService.playNext()
                    }
                    Audio_Action_Open -> {

                        LogUtils.e("====>", AppUtils.isAppForeground(), packageName)
                        AppUtils.isAppForeground()
                    }
                    // Toggles on the player's current state, so one button serves both play and
                    // pause.
                    Audio_Action_play_or_pause -> {
                        if (player.isPlaying) {
                            pause()
                        } else {
                            rePlay()
                        }
                    }

                }
            }
        }
        // Only these five actions reach the receiver, and they must match the actions set on the
        // notification's PendingIntents.
        val filter = IntentFilter()
        filter.addAction(Audio_Action_Next)
        filter.addAction(Audio_Action_Pre)
        filter.addAction(Audio_Action_play_or_pause)
        filter.addAction(Audio_Action_Close)
        filter.addAction(Audio_Action_Open)
        registerReceiver(receiver, filter)
    }

    /**
     * Rebuilds the whole notification from the current track and player state and posts it. It
     * runs on every track change and every timer tick while playing, and it reads
     * audioList[currentIndex], so it needs a non-empty queue.
     */
    private fun initNotification() {
        // Channels exist only from Android O onward, and creating a channel whose id already
        // exists does not reset its sound or vibration settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel("default_AudioService", "默认", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "接收一通知"
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            // With sound and vibration off, the frequent rebuilds do not alert the user each time.
            channel.setSound(null, null)
            channel.lightColor = Color.RED
            notifyManager.createNotificationChannel(channel)
        }
        val remoteView = RemoteViews(packageName, R.layout.view_notify_play)
        val bigRemoteView = RemoteViews(packageName, R.layout.view_notify_play_big)
        val builder = NotificationCompat.Builder(this, "default_AudioService")

        /**
         * ---------------------------------------小模板---------------------------------------
         */

        //小模板点击事件
        var intent = Intent(Intent.ACTION_MAIN)
        // A tap on the icon opens YBBookPlayActivity through a launcher-style main intent.
        intent.component = ComponentName(packageName, YBBookPlayActivity::class.java.name)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        remoteView.setOnClickPendingIntent(R.id.img_notifyIcon, PendingIntent.getActivity(this, 0, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_Next
        // All broadcast buttons share request code 2, but their PendingIntents stay separate
        // because intents with different actions are not treated as equal.
        remoteView.setOnClickPendingIntent(R.id.img_notifyNext, PendingIntent.getBroadcast(this, 2, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_play_or_pause
        remoteView.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, PendingIntent.getBroadcast(this, 2, intent, 0))
        /**
         * ---------------------------------------大模板---------------------------------------
         */
        //大模板点击事件
        intent = Intent(Intent.ACTION_MAIN)
        intent.component = ComponentName(packageName, YBBookPlayActivity::class.java.name)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        bigRemoteView.setOnClickPendingIntent(R.id.img_notifyIcon, PendingIntent.getActivity(this, 0, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_Pre
        bigRemoteView.setOnClickPendingIntent(R.id.img_notifyPre, PendingIntent.getBroadcast(this, 2, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_Next
        bigRemoteView.setOnClickPendingIntent(R.id.img_notifyNext, PendingIntent.getBroadcast(this, 2, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_play_or_pause
        bigRemoteView.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, PendingIntent.getBroadcast(this, 2, intent, 0))
        intent = Intent()
        intent.action = Audio_Action_Close
        bigRemoteView.setOnClickPendingIntent(R.id.img_notifyClose, PendingIntent.getBroadcast(this, 2, intent, 0))
        val musicInfo = audioList[currentIndex]
        bigRemoteView.setTextViewText(R.id.txt_notifyMusicName, musicInfo.title)
        bigRemoteView.setTextViewText(R.id.txt_notifyNickName, musicInfo.parentTitle)
        bigRemoteView.setImageViewResource(R.id.img_notifyIcon, R.drawable.icon_logo)



        remoteView.setTextViewText(R.id.txt_notifyMusicName, musicInfo.title)
        remoteView.setTextViewText(R.id.txt_notifyNickName, musicInfo.parentTitle)
        remoteView.setImageViewResource(R.id.img_notifyIcon, R.drawable.icon_logo)
        // Shows pause while playing and play otherwise, matching what the receiver's toggle will
        // do on a tap.
        remoteView.setImageViewResource(R.id.img_notifyPlayOrPause, if (player.isPlaying) R.drawable.notify_btn_dark_pause_normal_xml else R.drawable.notify_btn_dark_play_normal_xml)
        bigRemoteView.setImageViewResource(R.id.img_notifyPlayOrPause, if (player.isPlaying) R.drawable.notify_btn_dark_pause_normal_xml else R.drawable.notify_btn_dark_play_normal_xml)

        builder.setSmallIcon(R.drawable.icon_logo)
                .setTicker("开始播放啦")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(remoteView)
                .setCustomBigContentView(bigRemoteView)

        notification = builder.build()
        notification?.flags = Notification.FLAG_ONGOING_EVENT
        // Id 200 matches the id cancelled on close and in onDestroy, and calling startForeground
        // again with it replaces the notification in place.
        startForeground(200, notification)
    }

    /**
     * One queue entry: url goes to setDataSource, while title and parentTitle fill the
     * notification's two text lines.
     */
    data class AudioM(var id: Int? = null, var title: String? = null, var url: String? = null, var imageUrl: String? = null, var parentTitle: String? = null)

    /**
     * Returned from every onBind, so all bound clients reach this same service instance.
     */
    private val binder = AudioBinder()
    private lateinit var player: MediaPlayer
    private var callback: PlayCallback? = null
    /**
     * Filled only by setPlayList, which replaces its whole contents.
     */
    private var audioList = mutableListOf<AudioM>()
    /**
     * Read only when a track completes, so a change takes effect at the next track end.
     */
    var playMode = 0//播放方式： 0顺序播放 1 单曲循环 2 每首播放三遍后切换下一首
    private var currentIndex = 0
    /**
     * Counts completions in playMode 2 and returns to 0 after the third.
     */
    private var repeatCount: Int = 0
    /**
     * Set by stop and cleared by playToNext, and rePlay reads it to choose between resuming and
     * preparing afresh.
     */
    private var stopped = false
    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Disposes the timer before release so no later tick touches a released player, then removes
     * the receiver and notification 200.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogUtils.e("===>destroy")
        if (player.isPlaying) player.stop()
        disposable?.dispose()
        player.release()
        unregisterReceiver(receiver)
        notificationManager.cancel(200)
    }

    /**
     * Passing null detaches the client, and every report goes through callback?, so nothing is
     * sent while it is null.
     */
    fun setCallback(callback: PlayCallback?) {
        LogUtils.e("====>ad")
        this.callback = callback
    }

    /**
     * An out-of-range index is wrapped by playToNext: with 3 tracks, index 5 becomes 0 and -2
     * becomes 2. The status sent here comes before preparation ends, and onPrepared sends the
     * playing state later.
     */
    fun play(index: Int) {
        currentIndex = index
        playToNext(0)
        callback?.statusChanged(player.isPlaying)
    }

    /**
     * The step is relative: 1 is next, -1 is previous, 0 is the current track. It wraps at
     * both ends. With 5 tracks, 4 + 1 gives 0 and 0 - 1 gives 4. An empty list does nothing.
     */
    private fun playToNext(step: Int) {
        if (audioList.size <= 0) return
        currentIndex += step
        if (currentIndex >= audioList.size) {
            currentIndex = 0
        } else if (currentIndex < 0) {
            currentIndex = audioList.size - 1
        }
        // reset clears the old data source, which must happen before setDataSource accepts a new
        // one.
        player.reset()
        stopped = false
        player.setDataSource(audioList[currentIndex].url)
        // Playback begins in onPrepared, which reports the playing state to the screen.
        player.prepareAsync()
        callback?.trackChanged(currentIndex, audioList[currentIndex])
        initNotification()

    }

    fun rePlay() {
        // A stopped player must be prepared again, so the current track starts over.
        if (stopped) playToNext(0) else player.start()
        callback?.trackChanged(currentIndex, audioList[currentIndex])
        callback?.statusChanged(player.isPlaying)
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, which is why stopped is
     * recorded for rePlay.
     */
    fun stop() {
        player.stop()
        stopped = true
        callback?.statusChanged(player.isPlaying)
    }

    /**
     * Moves one step with wrap-around, and on an empty list playToNext returns early so only the
     * status is reported.
     */
    fun playNext() {
        playToNext(1)
        callback?.statusChanged(player.isPlaying)
    }

    fun playPre() {
        playToNext(-1)
        callback?.statusChanged(player.isPlaying)
    }

    /**
     * Does nothing unless playing, so a pause in any other state sends no callback.
     */
    fun pause() {
        if (player.isPlaying) {
            player.pause()
            callback?.statusChanged(player.isPlaying)
        }
    }

    /**
     * Copies the entries into the service's own list, so later adds or removes on trackList leave
     * the queue unchanged.
     */
    fun setPlayList(trackList: MutableList<AudioM>, index: Int) {
        audioList.clear()
        audioList.addAll(trackList)
        this.currentIndex = index
        play(index)
        callback?.statusChanged(player.isPlaying)
        LogUtils.e("->")
    }

    /**
     * position is in milliseconds, the same unit as the progress values the timer reports.
     */
    fun seekTo(position: Int) {
        this.player.seekTo(position)
        callback?.statusChanged(player.isPlaying)
    }

    fun isPlaying() = player.isPlaying

    /**
     * trackChanged comes from playToNext and rePlay, statusChanged from onPrepared and the control
     * methods, and progressChange from the timer every 500 ms while playing.
     */
    interface PlayCallback {
        fun trackChanged(index: Int, track: AudioM)
        fun statusChanged(isPlaying: Boolean)
        fun progressChange(current: Int, total: Int)
    }

    /**
     * Hands clients in the same process the service object itself, so they call its methods
     * directly.
     */
    inner class AudioBinder : Binder() {
        fun playerService(): YBAudioService {
            LogUtils.e(this@YBAudioService)
            return this@YBAudioService
        }
    }

    /**
     * A notification button works only while its PendingIntent and the receiver's filter use the
     * same string from here.
     */
    companion object {
        const val Audio_Action_Pre = "yb.audio.action.pre"
        const val Audio_Action_Next = "yb.audio.action.next"
        const val Audio_Action_play_or_pause = "yb.audio.action.play.or.pause"
        const val Audio_Action_Close = "yb.audio.action.close"
        const val Audio_Action_Open = "yb.audio.action.open"
    }
}
