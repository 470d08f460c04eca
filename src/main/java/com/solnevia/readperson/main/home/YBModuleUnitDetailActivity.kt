/*
 * Shows one column unit, whose id arrives in the "TYPE" intent extra. It fetches the unit's
 * details, records the unit in the audio history, fills the header texts and a WebView with the
 * unit's HTML, and builds a GSY video player for the unit's media. requestForDetail feeds
 * refreshView, which calls resetPlayer, so the player only exists once the details have arrived.
 * The menu loads the column's unit list once into dataList, then opens a selection dialog that
 * replaces this screen with the chosen unit. Orientation handling stays disabled until playback is
 * prepared, and the lifecycle callbacks act on whichever player view is current.
 */
package com.solnevia.readperson.main.home

import android.content.res.Configuration
import android.view.View
import android.webkit.WebSettings
import android.widget.ImageView
import com.google.android.exoplayer2.SeekParameters
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.dialog.YBAudioSelectDialog
import com.solnevia.readperson.main.home.model.YBModuleUnitChildM
import com.solnevia.readperson.main.home.model.YBModuleUnitInfoM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module_unit_detail.*
import org.jetbrains.anko.startActivity
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

class YBModuleUnitDetailActivity : YBBaseActivity() {
    /**
     * Null until requestForDetail succeeds, so the unit button and the list request send a null
     * column id if they are used before the details load.
     */
    private var info: YBModuleUnitChildM? = null
    /**
     * Empty when the extra is missing, and still sent as the suId query parameter.
     */
    private var suId = ""
    /**
     * An empty list means "not loaded yet". An empty server reply therefore leaves it empty, and
     * every menu click requests the list again.
     */
    private val dataList = mutableListOf<YBModuleUnitInfoM.ColumnUnit>()

    //视频模块
    private var isPlay: Boolean = false
    /**
     * Together with isPlay, this decides whether onConfigurationChanged is forwarded to the
     * player.
     */
    private var isPause: Boolean = false
    private var orientationUtils: OrientationUtils? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_module_unit_detail
    }

    override fun initView() {
        super.initView()
        suId = intent.getStringExtra("TYPE") ?: ""


        // Rotation stays disabled here and is only enabled in onPrepared, so the screen cannot
        // rotate before there is media to show.
        orientationUtils = OrientationUtils(this, player)
        orientationUtils?.isEnable = false


        iv_nav_back.setOnClickListener {
            finish()
        }

        resolveNormalVideoUI()


        with(wb_page) {
            settings.defaultTextEncodingName = "utf-8";//设置字符编码
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            //设置html宽度全屏
            settings.useWideViewPort = true
            //设置html高度自适应
            settings.loadWithOverviewMode = true
        }

        ll_menu.setOnClickListener {
            // The list is requested only on the first click with an empty list. Later clicks reuse
            // dataList and open the dialog directly.
            if (dataList.size == 0) {
                requestForList()
            } else {
                openDialog()
            }
        }

        tv_unit.setOnClickListener {
            startActivity<YBModuleUnitActivity>("TYPE" to info?.specialColumn?.sId)
        }
    }

    override fun initData() {
        super.initData()
        requestForDetail()
    }

    private fun requestForDetail() {
        showLoading()
        Network.get(
            Api.getModuleSubUnitInfo,
            mapOf(
                "suId" to suId
            ),
            YBModuleUnitChildM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // If checkResult or resultObject is missing, info becomes null and refreshView
                // fills the views with null-derived text.
                info = it.checkResult?.resultObject
                refreshView()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun requestForList() {
        showLoading()
        Network.get(
            Api.getModuleUnitInfo,
            mapOf(
                "sId" to info?.specialColumn?.sId
            ),
            YBModuleUnitInfoM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // A missing list adds nothing, so dataList stays empty and the dialog opens with
                // no entries.
                dataList.addAll(it.checkResult?.resultObject?.columnUnitList ?: listOf())
                openDialog()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    private fun openDialog() {
        // The dialog receives the shared dataList and the current suId.
        with(YBAudioSelectDialog(this, dataList, suId)) {
            // A picked unit with unitType 1 opens the audio screen, and any other type reopens
            // this screen. Either way this activity finishes, so switching units does not stack
            // screens.
            complete = {
                if (it?.unitType == 1) {
                    startActivity<YBModuleUnitDetailAudioActivity>("TYPE" to it?.suId?.toString())
                } else {
                    startActivity<YBModuleUnitDetailActivity>("TYPE" to it?.suId?.toString())
                }
                finish()
            }
            show()
        }
    }

    private fun refreshView() {
        // The stored map is copied, one entry is set, and the whole map is written back. The entry
        // is keyed by the column id, or by an empty string if that id is missing, so each column
        // keeps only its latest unit. For example, title "Intro" and suId "17" give
        // "Intro||||17||||2". A null title is stored as "null".
        val history = LinkedHashMap<String, String>(YBStorage.audioHistory)
        history[(info?.specialColumn?.sId?.toString() ?: "")] =
            info?.columnUnit?.title + "||||" + suId + "||||" + 2
        YBStorage.audioHistory = history

        //加载背景

        val covername = info?.specialColumn?.covername
        // A cover starting with "/" is resolved through Api.imageUrl. Anything else, including
        // null, is appended to the fixed CDN path, so a null cover becomes ".../null".
        if (covername != null && covername.startsWith("/")) {
            iv_preview.loadImageUrl(Api.imageUrl(covername))
        } else {
            iv_preview.loadImageUrl("https://cdn.example/H5/img/word/zl/${covername}")
        }

        //加载文字
        tv_memo.text = info?.specialColumn?.specialColumnName
        tv_count.text = info?.specialColumn?.introduction
        tv_nav_title.text = info?.columnUnit?.title
        // A null readCount is shown literally, as "共null人学习".
        tv_read.text = "共" + info?.columnUnit?.readCount + "人学习"
        tv_title.text = info?.columnUnit?.title

        //加载网页
        wb_page.loadDataWithBaseURL(null, info?.columnUnit?.unitDetails ?: "", "text/html", "utf-8", null)

        // The player is rebuilt only after the details are known, because the media URL and the
        // thumbnail both come from info.
        resetPlayer()

    }

    private fun resetPlayer() {

        // This thumbnail is shown before playback and follows the same "/" rule as the background
        // cover.
        val imageView = ImageView(this)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        val unitCovername = info?.columnUnit?.unitCovername
        if (unitCovername != null && unitCovername.startsWith("/")) {
            imageView.loadImageUrl(Api.imageUrl(unitCovername))
        } else {
            imageView.loadImageUrl("https://cdn.example/H5/img/word/zl/${unitCovername}")
        }

        val header = HashMap<String, String>()
        // These entries are passed to the player as request headers for the media URL.
        header["ee"] = "33"
        header["allowCrossProtocolRedirects"] = "true"


        GSYVideoOptionBuilder()
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setAutoFullWithSize(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setUrl(
                (info?.columnUnit?.fullAudio ?: "").let { audio ->
                    if (audio.startsWith("/")) {
                        // A media path starting with "/" goes through Api.imageUrl like the images
                        // do. Other values, including a missing one (treated as empty), fall back
                        // to the CDN video path.
                        Api.imageUrl(audio)
                    } else {
                        "https://cdn.example/H5/video/zl/${audio}"
                    }
                }
            )
            .setMapHeadData(header)
            .setCacheWithPlay(true)
            .setThumbImageView(imageView)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any) {
                    super.onPrepared(url, *objects)
                    //开始播放了才能旋转和全屏
                    orientationUtils?.isEnable = true
                    isPlay = true

                    // When the ExoPlayer backend is active, seeks snap to the next sync frame.
                    val playerManager = player.gsyVideoManager.player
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
                    // Leaving full screen returns the activity to portrait.
                    orientationUtils?.backToProtVideo()
                }
            }).setLockClickListener { view, lock ->
                orientationUtils?.isEnable = !lock //配合下方的onConfigurationChanged
            }
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            }
            .build(player)



        // Preparation starts right after build, so onPrepared may fire without the user tapping
        // play.
        player.startAfterPrepared()
        player.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()
            //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
            player.startWindowFullscreen(this, true, true)
        }
    }

    override fun onBackPressed() {
        orientationUtils?.backToProtVideo()
        // The activity stays open if backFromWindowFull returns true. In that case only full
        // screen was left, and a second back press leaves the screen. backToProtVideo runs first
        // in either case.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        // getCurPlay targets the full-window player while it is shown, otherwise the inline one.
        getCurPlay().onVideoPause()
        super.onPause()
        isPause = true
    }

    override fun onResume() {
        getCurPlay().onVideoResume(false)
        super.onResume()
        isPause = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released even while it is still preparing, before onPrepared.
        getCurPlay().release()
        orientationUtils?.releaseListener()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation is only handed to the player while media is prepared and the activity is in the
        // foreground.
        if (isPlay && !isPause) {
            player.onConfigurationChanged(this, newConfig, orientationUtils, true, true)
        }
    }

    private fun resolveNormalVideoUI() {
        player.titleTextView.visibility = View.GONE
        player.backButton.visibility = View.GONE
    }

    private fun getCurPlay(): GSYVideoPlayer {
        // fullWindowPlayer is null unless full screen is showing, so this falls back to the inline
        // player.
        return player.fullWindowPlayer ?: player
    }
}
