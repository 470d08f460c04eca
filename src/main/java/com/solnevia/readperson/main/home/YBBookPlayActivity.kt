/*
 * Plays a textbook's lesson audio through a bound YBAudioService and shows the book's units and
 * lessons next to a list of app shortcuts. initView binds the service, reads the VERSION, GRADE
 * and LEVEL extras, wires the playback controls and calls requestToInfo. requestToInfo fetches the
 * book detail, fills moduleList and trackList, hands the tracks to the player and then fetches the
 * app list into appList. The service may connect before or after the detail arrives, and whichever
 * happens second passes trackList to setPlayList. Once connected, setupPlayer registers a callback
 * whose track, progress and status events drive the highlighted lesson, the remaining-time label,
 * the seek bar and the play icon.
 */
package com.solnevia.readperson.main.home

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBBookDetailM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.service.YBAudioService
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.solnevia.readperson.utils.toGrade
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBBookPlayActivity : YBBaseActivity() {

    /**
     * Until onServiceConnected sets audioPlayer, every control's audioPlayer?. call does nothing.
     */
    private var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(p0: ComponentName?) {
            hasBind = false
        }

        override fun onServiceConnected(p0: ComponentName?, service: IBinder?) {
            // The as? cast leaves audioPlayer null if the binder is not an AudioBinder, and
            // setupPlayer then registers no callback.
            audioPlayer = (service as? YBAudioService.AudioBinder)?.playerService()
            hasBind = true
            // setupPlayer has to run after audioPlayer is assigned, because it calls setCallback
            // on that instance.
            setupPlayer()
            // A book detail that arrived before the connection is handed to the player now.
            if (trackList.isNotEmpty()) audioPlayer?.setPlayList(trackList, 0)
        }
    }

    private var audioPlayer: YBAudioService? = null
    private var hasBind = false

    /**
     * Both adapters are assigned in setupAdapter during initView and must exist before the network
     * results or trackChanged notify them.
     */
    private lateinit var mAppAdapter: BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>
    private lateinit var mBookAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Shared by the player callback, the lesson adapter and its click handler; rows compare their
     * wordsId with this lesson's wordsId to pick the current-row icon and colour.
     */
    private var currentLesson: YBBookDetailM.Words? = null

    /**
     * Besides the cover images, an empty version selects the Chinese endpoint, audio path and app
     * locationLabel, and it is the only case that adds unit header rows.
     */
    private var version = "" //空：中文 其他：英文
    private var grade = ""
    private var level = ""

    private var isRepeatOne = false
    /**
     * True while the user drags the seek bar, so that progressChange does not move the thumb under
     * the finger.
     */
    private var isTouch = false

    /**
     * Rows of type 0 hold Modules (unit headers) and rows of type 1 hold Words (lessons); this
     * list backs mBookAdapter, so its indices are adapter positions.
     */
    private val moduleList = arrayListOf<YBHomeAdapterEntity>()
    private val appList = arrayListOf<YBHomeAppsM>()
    /**
     * One AudioM per lesson, in lesson order; lessons and tracks are matched by wordsId == id
     * rather than by position, because header rows shift moduleList positions.
     */
    private val trackList = arrayListOf<YBAudioService.AudioM>()

    override fun getLayoutId(): Int = R.layout.activity_book_play

    override fun initView() {
        super.initView()

        val serviceIntent = Intent(this, YBAudioService::class.java)
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)

        // Missing extras become "", so an absent VERSION means the Chinese book.
        version = intent.getStringExtra("VERSION") ?: ""
        grade = intent.getStringExtra("GRADE") ?: ""
        level = intent.getStringExtra("LEVEL") ?: ""

        val cover: ImageView = findViewById(R.id.iv_cover)
        cover.setImageResource(if (version.isEmpty()) R.drawable.icon_audio_cover_cn else R.drawable.icon_audio_cover_en)

        val round: QMUIRadiusImageView = findViewById(R.id.iv_round)
        round.setImageResource(if (version.isEmpty()) R.drawable.icon_audio_circle_cn else R.drawable.icon_audio_circle_en)

        val title: TextView = findViewById(R.id.tv_nav_title)
        // The title is grade passed through toGrade, followed by level unchanged.
        title.text = grade.toGrade() + level

        val iv_nav_back: ImageView = findViewById(R.id.iv_nav_back)
        iv_nav_back.setOnClickListener { finish() }

        requestToInfo()
        setupAdapter()

        val next: ImageView = findViewById(R.id.iv_next)
        next.setOnClickListener { audioPlayer?.playNext() }

        val last: ImageView = findViewById(R.id.iv_last)
        last.setOnClickListener { audioPlayer?.playPre() }

        val circle: ImageView = findViewById(R.id.iv_circle)
        circle.setOnClickListener {
            // Each tap flips between 1 and 0, sends that value to playMode, and swaps the icon
            // to match.
            isRepeatOne = !isRepeatOne
            circle.setImageResource(if (isRepeatOne) R.drawable.icon_audio_4 else R.drawable.icon_audio_5)
            audioPlayer?.playMode = if (isRepeatOne) 1 else 0
        }

        val play: ImageView = findViewById(R.id.iv_play)
        play.setOnClickListener {
            // With no player bound, isPlaying() == true is false and rePlay is skipped by the ?.
            // call, so the tap does nothing.
            if (audioPlayer?.isPlaying() == true) {
                audioPlayer?.pause()
            } else {
                audioPlayer?.rePlay()
            }
        }

        val seekBar: SeekBar = findViewById(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Intermediate drag positions are ignored; the service only receives the position when
            // the finger is lifted.
            override fun onProgressChanged(
                p0: SeekBar?,
                p1: Int,
                p2: Boolean
            ) {
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // seekBar.max is set from maxDuration in progressChange, so progress is a position
                // in the same units the callback reports.
                audioPlayer?.seekTo(seekBar?.progress ?: 0)
                isTouch = false
            }
        })
    }

    private fun setupPlayer() {
        audioPlayer?.setCallback(object : YBAudioService.PlayCallback {
            override fun trackChanged(playIndex: Int, track: YBAudioService.AudioM) {
                //刷新播放列表
                currentLesson =
                    moduleList.find { it.type == 1 && (it.data as? YBBookDetailM.Words)?.wordsId == track.id }?.data as? YBBookDetailM.Words
                mBookAdapter.notifyDataSetChanged()
                currentLesson?.let {
                    //滚动到当前位置
                    val rcv: RecyclerView = findViewById(R.id.rcv_lessons)
                    // Header rows count here, so in Chinese mode the scroll position includes the
                    // unit headers above the lesson.
                    val position = moduleList.indexOfFirst { it.data == currentLesson }
                    rcv.scrollToPosition(position)
                }
            }

            override fun progressChange(duration: Int, maxDuration: Int) {
                // Updates arrive only while playing, so a paused track keeps its last time text
                // and bar position.
                if (audioPlayer?.isPlaying() == true) {
                    // Seconds left = (maxDuration - duration) / 1000, shown as hh:mm:ss. For
                    // example, duration 0 and maxDuration 3725000 give secondsLeft = 3725, which
                    // shows as 01:02:05.
                    val secondsLeft = (maxDuration - duration) / 1000
                    val hms = "%02d:%02d:%02d".format(secondsLeft / 3600, secondsLeft % 3600 / 60, secondsLeft % 60)
                    val time: TextView = findViewById(R.id.tv_time)
                    time.text = hms
                    // During a drag the time label still updates, but max and progress are left
                    // alone so the thumb stays where the user holds it.
                    if (!isTouch) {
                        val seekBar: SeekBar = findViewById(R.id.seekBar)
                        seekBar.max = maxDuration
                        seekBar.progress = duration
                    }
                }
            }

            // The icon shows pause while audio plays and play otherwise, so it always offers the
            // opposite action.
            override fun statusChanged(isPlaying: Boolean) {
                if (!isPlaying) {
                    val play: ImageView = findViewById(R.id.iv_play)
                    play.setImageResource(R.drawable.icon_audio_play)
                } else {
                    val play: ImageView = findViewById(R.id.iv_play)
                    play.setImageResource(R.drawable.icon_audio_pause)
                }
            }
        })
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the binding made in initView; the service's own lifetime beyond this binding is
        // decided elsewhere.
        unbindService(mConnection)
    }

    private fun setupAdapter() {
        mAppAdapter =
            object : BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>(R.layout.item_home_apps, appList) {
                override fun convert(helper: BaseViewHolder?, item: YBHomeAppsM?) {
                    val rcv_sub_apps = helper?.getView<RecyclerView>(R.id.rcv_apps)
                    helper?.setGone(R.id.tv_name, item?.isShowName == "Y")?.setText(R.id.tv_name, item?.name)
                    // The grid span count is showStyle read as a number, at least 1 when it is
                    // missing, not numeric or below 1.
                    val layoutManager = GridLayoutManager(rcv_sub_apps!!.context, (item?.showStyle?.toIntOrNull()
                            ?: 0).coerceAtLeast(1), GridLayoutManager.VERTICAL, false)
                    layoutManager.isAutoMeasureEnabled = true
                    rcv_sub_apps.layoutManager = layoutManager

                    val adapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(
                            R.layout.item_home_sub_app_small,
                            item?.appList
                    ) {
                        override fun convert(vh: BaseViewHolder?, app: YBHomeAppsM.App?) {
                            // Styles "4" and "5" share pic4; any other style yields "", which is
                            // still passed through Api.imageUrl.
                            val pic = when (item?.showStyle) {
                                "1" -> app?.pic1
                                "2" -> app?.pic2
                                "3" -> app?.pic3
                                "4", "5" -> app?.pic4
                                else -> null
                            } ?: ""
                            // A new inner adapter is built and bound every time an outer row is
                            // converted, so each row's grid always reflects its own item.appList.
                            vh?.getView<ImageView>(R.id.iv_small)!!.loadImageUrl(Api.imageUrl(pic), null)
                        }
                    }

                    // position indexes item.appList, the same list the inner adapter shows; a
                    // missing keyCode or appKey is sent as "".
                    adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                        val keyCode = item?.appList?.get(position)?.keyCode ?: ""
                        val appKey = item?.appList?.get(position)?.appKey ?: ""
                        val urlType = item?.appList?.get(position)?.urlType
                        this@YBBookPlayActivity.startActivityByKeyCode(keyCode, appKey, urlType)
                    }

                    adapter.bindToRecyclerView(rcv_sub_apps)
                    adapter.notifyDataSetChanged()
                }
            }

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.isAutoMeasureEnabled = true

        val rcv_apps: RecyclerView = findViewById(R.id.rcv_apps)
        rcv_apps.layoutManager = layoutManager

        mAppAdapter.bindToRecyclerView(findViewById(R.id.rcv_apps))

        // Item types 0 and 1 match the types requestToInfo gives header and lesson rows; any other
        // type would fall to the lesson branch in convert.
        mBookAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(moduleList) {
            init {
                this.addItemType(0, R.layout.item_book_head)
                this.addItemType(1, R.layout.item_book_list)
            }

            override fun convert(helper: BaseViewHolder?, item: YBHomeAdapterEntity?) {
                if (item?.type == 0) {
                    // The cast relies on requestToInfo pairing type 0 only with Modules and type 1
                    // only with Words.
                    val module = item?.data as YBBookDetailM.Modules
                    helper?.setText(R.id.tv_name, module.unitName)
                } else {
                    val lesson = item?.data as YBBookDetailM.Words
                    helper?.setText(R.id.tv_name, lesson.title)
                            ?.setImageResource(R.id.iv_status, if (lesson.wordsId == currentLesson?.wordsId) R.drawable.icon_audio_2 else R.drawable.icon_audio_3)
                            ?.setTextColor(R.id.tv_name,
                                    ColorUtils.getColor(if (lesson.wordsId == currentLesson?.wordsId) R.color.qmui_btn_blue_text else R.color.text_666))
                }
            }
        }

        val rcv_lessons: RecyclerView = findViewById(R.id.rcv_lessons)
        rcv_lessons.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        mBookAdapter.bindToRecyclerView(findViewById(R.id.rcv_lessons))

        // Clicks on header rows are ignored; a lesson click marks that lesson current, redraws the
        // list and asks the player for the matching track.
        mBookAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (moduleList[position].type == 1) {
                currentLesson = moduleList[position].data as YBBookDetailM.Words?
                mBookAdapter.notifyDataSetChanged()
                //更换当前播放声音
                val index: Int = trackList.indexOfFirst { it.id == currentLesson?.wordsId }
                audioPlayer?.play(index)
            }
        }
    }

    private fun requestToInfo() {
        // The loading indicator is dismissed in both subscribe branches.
        showLoading()
        // flatMap runs the app-list request only after the detail request succeeds; a failure in
        // either request goes to the error branch.
        Network.get(
                if (version.isEmpty()) Api.getChineseBookSubVersionDetail else Api.getEnBookSubVersionDetail,
                mapOf(
                        Pair("questionnaireForm.unitLevel", level),
                        Pair("questionnaireForm.grade", grade),
                        Pair("questionnaireForm.version", version),
                        Pair("questionnaireForm.userId", YBStorage.userId)
                ),
                YBBookDetailM::class.java
        )
                .flatMap { detail ->
                    moduleList.clear()
                    trackList.clear()

                    detail.checkResult?.resultObject?.moduleList?.forEach { module ->
                        if (version.isEmpty()) {
                            moduleList.add(YBHomeAdapterEntity(0, module))
                        }
                        module.wordsList?.forEach { lesson ->
                            moduleList.add(YBHomeAdapterEntity(1, lesson))

                            // A null audio becomes ".mp3"; "/a/b" becomes "/a/b.mp3" and goes
                            // through Api.imageUrl; "c1" becomes "c1.mp3" and is appended to the
                            // Chinese or English book base path.
                            var url = lesson?.audio ?: ""
                            if (!url.endsWith(".mp3")) {
                                url += ".mp3"
                            }
                            url = if (url.startsWith("/")) {
                                // 接口请求到的音频URL
                                Api.imageUrl(url)
                            } else {
                                // URL 不含域名
                                if (version.isEmpty()) {
                                    "https://audio.example/app/H5/video/chineseBooks/$url"
                                } else {
                                    "https://audio.example/app/H5/video/englishBooks/$url"
                                }
                            }
                            val audio = YBAudioService.AudioM()
                            audio.url = url
                            // The track id is the lesson's wordsId, which trackChanged and the
                            // lesson click handler use to link tracks and rows.
                            audio.id = lesson?.wordsId
                            audio.title = lesson?.title
                            audio.parentTitle = lesson?.moduleName
                            trackList.add(audio)
                        }
                    }
                    // The whole list goes to the service once, starting at index 0. If the
                    // service is not yet bound, onServiceConnected sends it.
                    audioPlayer?.setPlayList(trackList, 0)

                    return@flatMap Network.getList(
                            Api.getAppsMsg,
                            mapOf(
                                    Pair("partenCode", Api.partenCode),
                                    Pair("locationLabel", if (version.isEmpty()) "kbModuleCh" else "kbModuleEn")
                            ),
                            YBHomeAppsM::class.java
                    )
                }
                .bindToLifecycle(this)
                .subscribe(
                        {
                            appList.clear()
                            // Only apps whose isShow is "Y" are kept; a null resultObject leaves
                            // appList empty.
                            it.checkResult?.resultObject?.forEach { app ->
                                if (app.isShow == "Y") {
                                    appList.add(app)
                                }
                            }
                            dismissLoading()
                            // The first lesson row is highlighted; it matches trackList index 0,
                            // which setPlayList was given, because tracks are added in lesson
                            // order.
                            currentLesson = moduleList.find { it.type == 1 }?.data as? YBBookDetailM.Words
                            mAppAdapter.notifyDataSetChanged()
                            mBookAdapter.notifyDataSetChanged()
                        },
                        {
                            dismissLoading()
                            showError(it.localizedMessage)
                            // Both adapters are refreshed even on failure, so anything the lists
                            // already hold is shown.
                            mAppAdapter.notifyDataSetChanged()
                            mBookAdapter.notifyDataSetChanged()
                        }
                )
    }
}
