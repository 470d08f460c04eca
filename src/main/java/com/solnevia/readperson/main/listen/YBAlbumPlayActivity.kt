/*
 * Plays the tracks of one album through the player manager and keeps this screen's controls in
 * step with it. The album arrives as JSON in the intent. Once the player is connected, setupPlayer
 * calls requestForList, which fetches tracks 20 per page, hands the growing trackList to the
 * player and starts playback. A once-a-second tick moves the seek bar from the player's position.
 * Player status callbacks switch the play icon and copy the player's index back into currentIndex,
 * cover and title. The track sheet is given trackList and currentIndex and drives refresh,
 * load-more and track choice through callbacks.
 */
package com.solnevia.readperson.main.listen

import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.main.listen.dialog.YBTrackSelectDialog
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
import com.ximalaya.ting.android.opensdk.model.PlayableModel
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.model.track.TrackList
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationColorUtils
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.custom.async
import org.jetbrains.anko.imageResource

class YBAlbumPlayActivity : YBBaseActivity() {

    /**
     * Parsed from the "ALBUM" extra in initView. Its id selects the tracks that requestForList
     * fetches.
     */
    private var album: Album? = null
    private var isPlaying: Boolean = false
    /**
     * True while the user drags the seek bar, so the one-second tick does not overwrite the drag
     * position.
     */
    private var isTouch: Boolean = false
    private lateinit var mMediaPlayer: XmPlayerManager
    /**
     * Pages are appended in arrival order, and the page number and end-of-list checks are worked
     * out from its size. The player receives this list through setPlayList, so its indices match
     * the player's.
     */
    val trackList = mutableListOf<Track>()
    /**
     * Read by the ten-second timer in setupPlayer to decide whether the screen closes.
     */
    var hasLoadedTracks = false
    /**
     * Index into trackList for the current track. Next and previous buttons step it, the sheet
     * sets it, and onPlayStart overwrites it with the player's own index.
     */
    var currentIndex = 0
    private var isRepeatOne = false
    var dialog: YBTrackSelectDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_album_play
    }

    override fun initView() {
        super.initView()
        // A missing extra falls back to "{}", which Gson turns into an Album with default fields.
        album = GsonUtils.fromJson(intent.getStringExtra("ALBUM") ?: "{}", Album::class.java)
        findViewById<TextView>(R.id.tv_nav_title).text = ""
        findViewById<TextView>(R.id.tv_title).text = album?.albumTitle
        setupPlayer()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            startToPlay(1)
        }
        findViewById<ImageView>(R.id.iv_last).setOnClickListener {
            startToPlay(-1)
        }
        // Switches between single-track loop and list loop, changing the icon and the player's
        // mode together.
        findViewById<ImageView>(R.id.iv_circle).setOnClickListener {
            isRepeatOne = !isRepeatOne
            findViewById<ImageView>(R.id.iv_circle).imageResource =
                if (!isRepeatOne) R.drawable.icon_album_xunhuan else R.drawable.icon_album_danqu
            mMediaPlayer.setPlayMode(if (isRepeatOne) PlayMode.PLAY_MODEL_SINGLE_LOOP else PlayMode.PLAY_MODEL_LIST_LOOP)
        }
        findViewById<ImageView>(R.id.iv_play).setOnClickListener {
            // The toggle follows the player's own playing state, not the isPlaying field.
            if (mMediaPlayer.isPlaying) {
                isPlaying = false
                mMediaPlayer.pause()
                findViewById<ImageView>(R.id.iv_play).imageResource =
                    if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
            } else {
                mMediaPlayer.play()
                isPlaying = true
                findViewById<ImageView>(R.id.iv_play).imageResource =
                    if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
            }
        }
        // Progress and max hold milliseconds, because max comes from the player's duration and the
        // drop position goes straight to seekTo.
        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // Shows remaining time, not elapsed time. For example, max 125000 and progress
                // 5000 give 125 − 5 = 120 seconds, shown as "00:02:00".
                val elapsedSeconds = (seekBar?.progress ?: 0) / 1000
                val remainingSeconds = (seekBar?.max ?: 0) / 1000 - elapsedSeconds
                findViewById<TextView>(R.id.tv_time).text =
                    String.format("%02d:%02d:%02d", remainingSeconds / 3600, remainingSeconds % 3600 / 60, remainingSeconds % 60)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                mMediaPlayer.seekTo(seekBar?.progress ?: 0)
                isTouch = false
            }

        })
        // Builds a new sheet on each tap with the current list and index, so the sheet opens on
        // the track that is playing.
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener {
            dialog = YBTrackSelectDialog(this, trackList, currentIndex)
            // Clearing first makes requestForList ask for page 1, since it works the page out as 1
            // + 0 / 20.
            dialog?.refreshBlock = {
                trackList.clear()
                requestForList(it)
            }
            dialog?.loadMoreBlock = {
                // A short last page means no more tracks; asking again would add that page twice.
                if (trackList.size % 20 == 0) requestForList(it) else it.finishLoadMoreWithNoMoreData()
            }
            dialog?.complete = {
                currentIndex = it
                startToPlay(0)
            }
            dialog?.show()
        }

    }

    /**
     * Starts the tracks request straight away if the player is already connected. Otherwise it
     * waits for the connect callback, which removes itself so it runs once, sets list play mode
     * and then requests the list on the UI thread. The weak reference stops the listener from
     * keeping a finished activity alive.
     */
    private fun setupPlayer() {
        NotificationColorUtils.isTargerSDKVersion24More = true
        mMediaPlayer = XmPlayerManager.getInstance(this);
        // Passes the current time, cut to an Int, as the first argument, together with a
        // notification built for this activity class.
        mMediaPlayer.init(
            System.currentTimeMillis().toInt(),
            XmNotificationCreater.getInstanse(this).initNotification(
                applicationContext,
                YBAlbumPlayActivity::class.java
            )
        )
        LogUtils.e("=====xxx", mMediaPlayer.isConnected)
        if (mMediaPlayer.isConnected) {
            showLoading()
            requestForList()
        } else {
            val weakActivity = WeakReference<YBAlbumPlayActivity>(this)
            mMediaPlayer.addOnConnectedListerner(object : XmPlayerManager.IConnectListener {
                override fun onConnected() {
                    LogUtils.e("====>xxxxx")
                    val listener = this
                    weakActivity.get()?.runOnUiThread {
                        mMediaPlayer.removeOnConnectedListerner(listener)
                        mMediaPlayer.playMode = PlayMode.PLAY_MODEL_LIST
                        requestForList()
                    }
                }
            })
        }
        // If no track list has loaded within 10 seconds of setup, the screen reports the failure
        // and closes. Success sets hasLoadedTracks to true and an error sets it back to false.
        Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe {
                if (!hasLoadedTracks) {
                    dismissLoading()
                    showInfo("连接失败，请重试") {
                        finish()
                    }
                }
            }
        // The tick leaves the bar alone while paused or while isTouch is set, so it never fights
        // the user's drag.
        Observable.interval(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe {
                if (mMediaPlayer.isPlaying && !isTouch) {
                    findViewById<SeekBar>(R.id.seekBar).apply {
                        max = mMediaPlayer.duration
                    }
                    findViewById<SeekBar>(R.id.seekBar).apply {
                        progress = mMediaPlayer.playCurrPositon
                    }
                }
            }
        mMediaPlayer.addPlayerStatusListener(object : IXmPlayerStatusListener {
            override fun onPlayPause() {
                isPlaying = false
                findViewById<ImageView>(R.id.iv_play).imageResource =
                    if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
            }

            // The player's own index wins over the local one. If that index lies outside
            // trackList, the lookup throws, the exception is caught, and the cover and title stay
            // as they were.
            override fun onPlayStart() {
                isPlaying = true
                findViewById<ImageView>(R.id.iv_play).imageResource =
                    if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
                currentIndex = mMediaPlayer.currentIndex
                dialog?.reloadData()
                try {
                    findViewById<ImageView>(R.id.iv_cover).loadImageUrl(trackList[currentIndex].coverUrlLarge)
                    findViewById<TextView>(R.id.tv_title).text = trackList[currentIndex].trackTitle
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPlayStop() {
                LogUtils.e("onPlayStop")
            }

            override fun onSoundPlayComplete() {
                LogUtils.e("onSoundPlayComplete")
            }

            override fun onSoundPrepared() {
                LogUtils.e("onSoundPrepared")
            }

            override fun onSoundSwitch(
                lastModel: PlayableModel?,
                curModel: PlayableModel?
            ) {
            }

            override fun onBufferingStart() {
                LogUtils.e("onBufferingStart")
            }

            override fun onBufferingStop() {
                LogUtils.e("onBufferingStop")
            }

            override fun onBufferProgress(position: Int) {
            }

            override fun onPlayProgress(currPos: Int, duration: Int) {
            }

            override fun onError(exception: XmPlayerException?): Boolean {
                exception?.printStackTrace()
                LogUtils.e("onError")
                return false
            }

        })
    }

    /**
     * Stops the player and switches the button to the play icon.
     */
    private fun stopToPlay() {
        isPlaying = false
        mMediaPlayer.stop()
        findViewById<ImageView>(R.id.iv_play).imageResource =
            if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
    }

    /**
     * Wraps at both ends. With 5 tracks, index 4 plus step 1 becomes 0, and index 0 minus step 1
     * becomes 4. Step 0 replays the current index.
     */
    fun startToPlay(step: Int) {
        isPlaying = true
        findViewById<ImageView>(R.id.iv_play).imageResource =
            if (isPlaying) R.drawable.icon_album_pause else R.drawable.icon_album_play
        currentIndex += step
        if (currentIndex < 0) {
            currentIndex = trackList.size - 1
        }
        if (currentIndex >= trackList.size) {
            currentIndex = 0
        }
        mMediaPlayer.play(currentIndex)
    }

    /**
     * Releases the player manager when the screen goes away, which ends playback started here.
     */
    override fun onDestroy() {
        super.onDestroy()
        XmPlayerManager.release()
    }

    /**
     * Asks for one page of 20 tracks in descending order, with the page number worked out from
     * what is already held. For example, 40 tracks give page 1 + 40 / 20 = 3. Passing no layout
     * means this is the first load from setupPlayer, and a layout means a refresh or load-more
     * from the sheet.
     */
    fun requestForList(refreshLayout: SmartRefreshLayout? = null) {
        CommonRequest.getTracks(mapOf(
            "album_id" to (album?.id?.toString()),
            "page" to (1 + (trackList.size) / 20).toString(),
            "sort" to "desc",
            "count" to "20"
        ), object : IDataCallBack<TrackList?> {
            override fun onSuccess(result: TrackList?) {
                dismissLoading()
                // A null result appends nothing, which then counts as the last page below.
                trackList.addAll(result?.tracks ?: listOf())
                refreshLayout?.finishRefresh()
                // A full page count (20, 40, …) is taken to mean more pages may follow. Any other
                // size, such as 37, or an empty page means the last page arrived, and no further
                // loads are offered.
                if (trackList.size % 20 == 0 && result?.tracks?.isNotEmpty() == true) {
                    refreshLayout?.finishLoadMore()
                } else {
                    refreshLayout?.finishLoadMoreWithNoMoreData()
                }
                // The player receives the whole list after every page, so tracks that were just
                // loaded become playable at their list positions.
                mMediaPlayer.setPlayList(trackList, currentIndex)
                // Only the first load starts playback; a refresh or load-more from the sheet
                // leaves the playing track alone.
                if (refreshLayout == null) startToPlay(0)
                hasLoadedTracks = true

                // Start playback once more after a short delay
                if (refreshLayout == null) this@YBAlbumPlayActivity.async {
                    Thread.sleep(1000L)
                    weakRef.get()?.runOnUiThread {
                        startToPlay(0)
                    }
                }

                dialog?.reloadData()
            }

            // Clears the flag on failure, so a failed first load still lets the ten-second timer
            // close the screen. Both refresh and load-more are ended as failed, because this
            // callback does not know which one started the request.
            override fun onError(code: Int, message: String?) {
                dismissLoading()
                showError(message)
                refreshLayout?.finishLoadMore(false)
                refreshLayout?.finishRefresh(false)
                dialog?.reloadData()
                hasLoadedTracks = false
            }

        })
    }

}
