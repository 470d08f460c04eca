/*
 * Shows one sub-unit of a column with an audio player. The unit id comes from the "TYPE" extra,
 * and requestForDetail loads its data. refreshView then saves a history entry, fills the text,
 * cover and HTML views, and calls resetAudio, which configures the player and starts it once
 * prepared. The side list is fetched only on the first menu tap, and picking an entry opens a new
 * detail screen and closes this one. Lifecycle callbacks are passed to whichever player is
 * visible, and isPlay and isPause decide whether the player is released and whether rotation
 * switches it to fullscreen.
 */
package com.solnevia.readperson.main.home

import android.content.res.Configuration
import android.view.View
import android.webkit.WebSettings

import com.google.android.exoplayer2.SeekParameters
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.dialog.YBAudioSelectDialog
import com.solnevia.readperson.main.home.model.YBModuleUnitChildM
import com.solnevia.readperson.main.home.model.YBModuleUnitInfoM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_module_unit_detail_audio.*

import org.jetbrains.anko.startActivity

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class YBModuleUnitDetailAudioActivity : YBBaseActivity() {


    /**
     * Empty when the extra is absent; the detail request then sends an empty suId.
     */
    private var suId: String = ""  //当前所选的单元
    /**
     * Null until requestForDetail succeeds, so a menu or unit tap made earlier sends a null sId.
     */
    private var info: YBModuleUnitChildM? = null  //主要内容
    /**
     * Its emptiness decides whether a menu tap fetches the list; if the server returns no items,
     * every tap fetches again.
     */
    private val dataList: MutableList<YBModuleUnitInfoM.ColumnUnit> = mutableListOf()  //侧边栏列表


    private var orientationUtils: OrientationUtils? = null
    /**
     * Set true only in onPrepared. It decides whether onDestroy releases the player and whether
     * rotation is handled.
     */
    private var isPlay: Boolean = false
    /**
     * Set by onPause and onResume, so a rotation while paused does not go fullscreen.
     */
    private var isPause: Boolean = false


    override fun getLayoutId(): Int = R.layout.activity_module_unit_detail_audio


    override fun initView() {
        super.initView()

        suId = intent.getStringExtra("TYPE") ?: ""

        orientationUtils = OrientationUtils(this, player)
        // Rotation stays off until onPrepared turns it on.
        orientationUtils?.setEnable(false)

        iv_nav_back.setOnClickListener { finish() }
        resolveNormalVideoUI()

        wb_page.settings.defaultTextEncodingName = "utf-8"
        wb_page.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        wb_page.settings.useWideViewPort = true
        wb_page.settings.loadWithOverviewMode = true

        ll_menu.setOnClickListener {

            if (dataList.size == 0) requestForList()
            else openDialog()
        }
        tv_unit.setOnClickListener {

            startActivity<YBModuleUnitActivity>("TYPE" to info?.specialColumn?.sId)
        }
    }


    // 获取侧边栏列表
    private fun requestForList() {

        showLoading()
        Network.get(Api.getModuleUnitInfo, mapOf("sId" to info?.specialColumn?.sId), YBModuleUnitInfoM::class.java)
            .bindToLifecycle(this)
            .subscribe({

                dismissLoading()
                // addAll appends to the list. A missing result adds nothing, and the dialog still
                // opens with an empty list.
                dataList.addAll(it.checkResult?.resultObject?.columnUnitList ?: listOf())
                openDialog()
            },{ dismissLoading(); showError(it.localizedMessage) })
    }


    // 打开侧边栏
    private fun openDialog() {

        val dialog = YBAudioSelectDialog(this@YBModuleUnitDetailAudioActivity, dataList, suId)
        // unitType 1 reopens this audio screen for the chosen suId. Any other type, or a null
        // item, opens YBModuleUnitDetailActivity, with a null id if the item is null. Either way
        // this screen then finishes.
        dialog.complete = {

            if (it?.unitType == 1) {

                startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to it.suId?.toString())
            } else {

                startActivity<YBModuleUnitDetailActivity>("TYPE" to it?.suId?.toString())
            }
            finish()
        }
        dialog.show()
    }


    override fun initData() {
        super.initData()

        requestForDetail()
    }


    // 获取数据需要参数 suId
    private fun requestForDetail() {
        showLoading()
        Network.get(Api.getModuleSubUnitInfo, mapOf("suId" to suId), YBModuleUnitChildM::class.java)
            .bindToLifecycle(this)
            .subscribe({

                dismissLoading()
                info = it.checkResult?.resultObject
                refreshView()
            }, {

                dismissLoading()
                showError(it.localizedMessage)
            })

    }


    // 处理返回的数据
    private fun refreshView() {

        // 处理历史记录
        val history = YBStorage.audioHistory.toMutableMap()
        // The key is the column sId as text, or empty when missing. The value joins title, suId
        // and 1 with "||||"; for example, title "Intro" and suId "42" give "Intro||||42||||1". A
        // later visit overwrites the entry, so each column keeps one record.
        history[info?.specialColumn?.sId?.toString() ?: ""] = "${info?.columnUnit?.title}||||${suId}||||1"
        YBStorage.audioHistory = history

        // 文章封面
        val covername = info?.specialColumn?.covername
        // A path starting with "/" goes through Api.imageUrl. Anything else, including null, is
        // appended to a fixed remote folder, so a null name ends up as the text "null".
        if (covername?.startsWith("/") == true) iv_preview.loadImageUrl(Api.imageUrl(covername))
        else iv_preview.loadImageUrl("https://assets.example/app/H5/img/word/zl/$covername")


        // 基础信息
        tv_memo.text = info?.specialColumn?.specialColumnName
        tv_count.text = info?.specialColumn?.introduction
        tv_nav_title.text = info?.columnUnit?.title
        tv_read.text = "共${info?.columnUnit?.readCount}人学习"
        tv_title.text = info?.columnUnit?.title
        // The base URL is null, and missing details load an empty page.
        wb_page.loadDataWithBaseURL(null, info?.columnUnit?.unitDetails ?: "", "text/html", "utf-8", null)

        // 视频播放信息

        resetAudio()
    }


    private fun resetAudio() {

        val unitCovername = info?.columnUnit?.unitCovername
        // Same path rule as the column cover, applied to the unit cover.
        if (unitCovername?.startsWith("/") == true) player.loadCoverImage(Api.imageUrl(unitCovername), 0)
        else player.loadCoverImage("https://assets.example/app/H5/img/word/zl/${info?.columnUnit?.unitCovername}", 0)


        val headers = hashMapOf(
                "ee" to "33",
                "allowCrossProtocolRedirects" to "true"
        )

        // An empty value takes the else branch below, leaving only the folder path.
        val fullUrl = info?.columnUnit?.fullAudio ?: ""

        // The options are applied to player by build(player); the lock button affects fullscreen
        // only, and auto rotation stays off.
        GSYVideoOptionBuilder()
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setUrl(if (fullUrl.startsWith("/")) Api.imageUrl(fullUrl) else "https://assets.example/app/H5/video/zl/${fullUrl}")
                .setMapHeadData(headers)
                .setCacheWithPlay(true)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String, vararg objects: Any) {
                        super.onPrepared(url, *objects)
                        //开始播放了才能旋转和全屏
                        orientationUtils?.isEnable = true
                        // From here onDestroy releases the player and rotation can trigger
                        // fullscreen.
                        isPlay = true
                        val playerManager = player.gsyVideoManager.player
                        // The NEXT_SYNC seek mode is set only when the underlying player is
                        // Exo2PlayerManager; other players keep their default.
                        if (playerManager is Exo2PlayerManager) {
                            playerManager.setSeekParameter(SeekParameters.NEXT_SYNC)
                        }
                    }

                    override fun onEnterFullscreen(url: String, vararg objects: Any) {
                        super.onEnterFullscreen(url, *objects)
                    }

                    override fun onAutoComplete(url: String, vararg objects: Any) {
                        super.onAutoComplete(url, *objects)
                    }

                    override fun onClickStartError(url: String, vararg objects: Any) {
                        super.onClickStartError(url, *objects)
                    }

                    override fun onQuitFullscreen(url: String, vararg objects: Any) {
                        super.onQuitFullscreen(url, *objects)
                        // Returns the screen to portrait when fullscreen closes.
                        orientationUtils?.backToProtVideo()
                    }
                }).setLockClickListener { _, lock ->
                    //配置锁屏点击
                    orientationUtils?.isEnable = !lock
                }.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration -> }
                .build(player)

        // Playback starts by itself once preparation finishes.
        player.startAfterPrepared()
        // Sets the orientation first, then opens the full window, hiding both the action bar and
        // the status bar.
        player.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()

            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            player.startWindowFullscreen(this, true, true)
        }
    }


    override fun onBackPressed() {

        // Always resets to portrait before the back check.
        orientationUtils?.backToProtVideo()
        // True when a fullscreen window was closed; the activity then stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }


    override fun onPause() {
        // getCurPlay makes sure the fullscreen copy is paused when it is showing.
        getCurPlay().onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        // Passes false to onVideoResume on whichever player is current.
        getCurPlay().onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a player that reached onPrepared is released.
        if (isPlay) {
            getCurPlay().release()
        }
        orientationUtils?.releaseListener()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (isPlay && !isPause) {
            // Hands the new configuration to the player, which can switch to fullscreen, hiding
            // the action bar and status bar.
            player.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }


    private fun resolveNormalVideoUI() {
        player.titleTextView.visibility = View.GONE
        player.backButton.visibility = View.GONE
    }

    /**
     * 获取当前的播放器
     */
    private fun getCurPlay(): GSYVideoPlayer {
        // Returns the fullscreen player while it exists, otherwise the inline one.
        return player.fullWindowPlayer ?: player
    }
}
