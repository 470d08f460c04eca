/*
 * Plays a column's audio lessons in sequence around one shared MediaPlayer, with a lesson list,
 * transport buttons and a seek bar. initView reads the id extra, starts the lesson request and
 * wires the views. When the response arrives, the lessons fill moduleList, the first becomes
 * currentLesson, and startToPlay builds its audio URL and prepares it asynchronously.
 * currentLesson is the shared pointer: startToPlay moves it, the adapter highlights it, and
 * getCurrentIndex finds it again. isPlaying records whether playback is wanted, and the prepared
 * listener reads it; isTouch holds off the one-second progress poll while the user drags.
 */
package com.solnevia.readperson.main.home

import android.media.MediaPlayer
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBStoryDetailM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_story_play.*
import org.jetbrains.anko.imageResource
import java.util.concurrent.TimeUnit

class YBStoryPlayActivity : YBBaseActivity() {

    /**
     * Sent as "sId" in the lesson request; empty when the extra is absent.
     */
    private var suId = ""
    /**
     * The adapter is built on this list, so changes to it show only after notifyDataSetChanged.
     * Type 1 entries carry a ColumnUnit and type 0 entries a SpecialColumn.
     */
    private val moduleList = arrayListOf<YBHomeAdapterEntity>()
    /**
     * Created on first access, which happens in setupPlayer during initView.
     */
    private val mMediaPlayer: MediaPlayer by lazy {
        MediaPlayer()
    }
    private var isRepeatOne = false
    private var isPlaying = false
    /**
     * True while the seek bar thumb is held, so the poll cannot overwrite the user's drag.
     */
    private var isTouch = false
    private var currentLesson: YBStoryDetailM.ColumnUnit? = null
    private var info: YBStoryDetailM.SpecialColumn? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_story_play
    }

    override fun initView() {
        super.initView()
        suId = intent.getStringExtra("SUID") ?: ""
        requestToInfo()
        iv_nav_back.setOnClickListener {
            finish()
        }
        setupAdapter()
        setupPlayer()
        iv_next.setOnClickListener {
            startToPlay(1)
        }

        iv_last.setOnClickListener {
            startToPlay(-1)
        }

        iv_circle.setOnClickListener {
            isRepeatOne = !isRepeatOne
            iv_circle.imageResource = if (isRepeatOne) R.drawable.icon_danqu else R.drawable.icon_xunhuan
        }

        iv_play.setOnClickListener {
            if (mMediaPlayer.isPlaying) {
                isPlaying = false
                mMediaPlayer.pause()
                iv_play.imageResource = R.drawable.icon_play
            } else {
                mMediaPlayer.start()
                isPlaying = true
                iv_play.imageResource = R.drawable.icon_pause
            }
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, p1: Int, p2: Boolean) {
                // progress and max are in milliseconds, as the poll copies them from MediaPlayer;
                // for example 3725000 gives 3725 s, shown as "01:02:05".
                val currentSeconds = (seekBar?.progress ?: 0) / 1000
                val totalSeconds = (seekBar?.max ?: 0) / 1000
                tv_time_total.text = String.format("%02d:%02d:%02d",totalSeconds / 3600,(totalSeconds % 3600) / 60,(totalSeconds % 60))
                tv_time_current.text = String.format("%02d:%02d:%02d",currentSeconds / 3600,(currentSeconds % 3600) / 60,(currentSeconds % 60))
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
                isTouch = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Seeks once on release rather than on every drag step; progress is already in
                // milliseconds, the unit seekTo takes.
                mMediaPlayer.seekTo(seekBar?.progress ?: 0)

                isTouch = false
            }
        })
    }

    private fun setupPlayer() {
        mMediaPlayer.setOnPreparedListener {
            // A track paused, or left with the screen, while it was preparing stays paused.
            if (isPlaying) it.start()
        }
        mMediaPlayer.setOnCompletionListener {
            // Repeat-one passes step 0, which replays the same lesson; otherwise step 1 moves on
            // and wraps from the last lesson to the first.
            startToPlay(if (!isRepeatOne) 1 else 0)
        }

        // The ticks run on the main thread so they can touch views, and bindToLifecycle disposes
        // them with the activity. Setting progress fires onProgressChanged, which refreshes both
        // time labels.
        Observable.interval(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .bindToLifecycle(this).subscribe {
                if (mMediaPlayer.isPlaying && !isTouch) {

                    seekBar.max = mMediaPlayer.duration
                    seekBar.progress = mMediaPlayer.currentPosition

                }
            }
    }

    private fun stopToPlay() {
        isPlaying = false
        mMediaPlayer.stop()
        mMediaPlayer.reset()
        iv_play.imageResource = if (isPlaying) R.drawable.icon_pause else R.drawable.icon_play
    }

    /**
     * Linear search comparing each entry's data with equals; gives -1 when currentLesson is null
     * or not in the list. For example, a lesson stored at index 2 gives 2.
     */
    private fun getCurrentIndex(): Int {
        var currentIndex = -1

        var position = 0
        for (entry in moduleList) {
            if (currentLesson == entry.data) {
                currentIndex = position
                break
            }
            position++
        }

        return currentIndex
    }

    /**
     * step moves from the current lesson: 1 next, -1 previous, 0 replay. Running past either
     * end wraps to the first or last entry of type 1. If the current lesson is not in the list,
     * position starts at -1, so a step of 0 lands in the position < 0 branch and picks the last
     * lesson.
     */
    private fun startToPlay(step: Int) {

        // Set before prepareAsync so the prepared listener starts the new track once it is ready.
        isPlaying = true

        iv_play.imageResource = if (isPlaying) R.drawable.icon_pause else R.drawable.icon_play

        var position = getCurrentIndex()
        LogUtils.e("position = $position")
        position += step
        LogUtils.e("position = $position")
        // Reached only by stepping forward from the last index; for example, with size 5, index 4
        // and step 1 the position becomes 5.
        if (position == moduleList.size) {
            LogUtils.e("==>1")
            // Stays -1 when no entry has type 1.
            position = -1
            val firstEntry = moduleList.firstOrNull { it.type == 1 }
            currentLesson = firstEntry?.data as? YBStoryDetailM.ColumnUnit
            for (index in 0 until moduleList.size) {
                if (moduleList[index].data == currentLesson) {
                    position = index
                    break
                }
            }
        } else if (position < 0) {
            LogUtils.e("==>2")
            position = -1
            val lastEntry = moduleList.lastOrNull { it.type == 1 }
            currentLesson = lastEntry?.data as? YBStoryDetailM.ColumnUnit
            for (index in 0 until moduleList.size) {
                if (moduleList[index].data == currentLesson) {
                    position = index
                    break
                }
            }
        } else {
            // A type 1 entry is taken as is; any other type triggers the skip loop below.
            if (moduleList[position].type == 1) {
                currentLesson = moduleList[position].data as? YBStoryDetailM.ColumnUnit
            } else {
                LogUtils.e("==>3")
                // step past non-lesson entries, wrapping around the list
                do {
                    position += step
                    if (position < 0) {
                        position = moduleList.size-1
                    } else if (position >= moduleList.size) {
                        position = 0
                    }
                } while (moduleList[position].type != 1)
                currentLesson = moduleList[position].data as? YBStoryDetailM.ColumnUnit
            }
        }


        // The path is normalized before use. For example, "abc" becomes "abc.mp3" and is appended
        // to the fixed base path, while "/x/abc.mp3" is resolved through Api.imageUrl.
        var audio = currentLesson?.fullAudio ?: ""

        if (!audio.endsWith(".mp3")) audio += ".mp3"
        if (audio.startsWith("/")) audio = Api.imageUrl(audio) else audio =
            "https://www.story-host.example/app/H5/video/zl/$audio"

        LogUtils.e(audio)


        // reset returns the player to its idle state, which setDataSource needs when the player
        // already holds a previous track.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(audio)
        mMediaPlayer.prepareAsync()
        // Redraws the rows so the highlight follows the new currentLesson; the scroll then brings
        // the chosen row into view.
        mStoryAdapter.notifyDataSetChanged()
        rcv_lessons.scrollToPosition(position)

    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the player must not be used again.
        mMediaPlayer.stop()
        mMediaPlayer.release()
    }

    override fun onStop() {
        super.onStop()
        // Pauses when the screen is left and clears isPlaying, so the play icon matches the
        // stopped state.
        mMediaPlayer.pause()
        isPlaying = false
        iv_play.imageResource = R.drawable.icon_play
    }

    private lateinit var mStoryAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    private fun setupAdapter() {
        // Rows are bound by entry type: type 0 shows the column name, other types show the lesson
        // title. A lesson equal to currentLesson gets the blue text and the other audio icon.
        mStoryAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(moduleList) {
            init {
                addItemType(0, R.layout.item_book_head)
                addItemType(1, R.layout.item_book_list)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                if (item?.type == 0) {
                    val column = item.data as YBStoryDetailM.SpecialColumn
                    helper.setText(R.id.tv_name, column.specialColumnName)
                } else {
                    val lesson = item?.data as YBStoryDetailM.ColumnUnit
                    helper.setText(R.id.tv_name, lesson.title)
                        .setTextColor(R.id.tv_name, ColorUtils.getColor(if (lesson == currentLesson) R.color.qmui_btn_blue_text else R.color.text_666))
                        .setImageResource(R.id.iv_status, if (lesson == currentLesson) R.drawable.icon_audio_2 else R.drawable.icon_audio_3)
                }
            }

        }

        rcv_lessons.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mStoryAdapter.bindToRecyclerView(rcv_lessons)
        mStoryAdapter.setOnItemClickListener { _, _, position ->
            currentLesson = (moduleList[position].data as YBStoryDetailM.ColumnUnit?)
            startToPlay(0)
            mStoryAdapter.notifyDataSetChanged()

        }
    }

    private fun requestToInfo() {
        showLoading()
        Network.get(
            "${Api.base}/app/columnUnit_json/unit!loadColumnUnit.do",
            mapOf("moduleForm.userId" to YBStorage.userId, "sId" to suId),
            YBStoryDetailM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // The column info supplies only the screen title here.
                info = it.checkResult?.resultObject?.specialColumn
                tv_nav_title.text = info?.specialColumnName

                // Lessons are appended to moduleList, never replacing entries, and each is added
                // with type 1.
                it.checkResult?.resultObject?.columnUnitList?.forEach { columnUnit ->
                    moduleList.add(
                        YBHomeAdapterEntity(
                            1,
                            columnUnit
                        )
                    )
                }

                // Starts on the first lesson; step 0 in startToPlay keeps it and loads its audio.
                val firstEntry = moduleList.firstOrNull { it.type == 1 }
                currentLesson = firstEntry?.data as? YBStoryDetailM.ColumnUnit

                startToPlay(0)
                mStoryAdapter.notifyDataSetChanged()

            }, {
                dismissLoading()
                showError(it.localizedMessage)

                // On failure the list is left as it was and only redrawn.
                mStoryAdapter.notifyDataSetChanged()
            })
    }

}
