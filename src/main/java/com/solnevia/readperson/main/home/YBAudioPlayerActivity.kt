/*
 * Plays a list of word audio clips one after another for dictation practice, showing the current
 * word, its position and a progress bar. The list arrives as JSON in the intent and is copied into
 * initList, which feeds the selection dialog, and orderedList, which holds the sequential order.
 * dataList is whichever list is being played: orderedList, a shuffled copy of it, or the dialog's
 * selection. startToPlay loads the clip at currentIndex and prepares it asynchronously; the
 * prepared listener starts it, and the completion listener schedules an Rx timer that either
 * replays the clip or advances to the next one. stopToPlay clears isPlaying, so a timer that is
 * still pending then does nothing.
 */
package com.solnevia.readperson.main.home

import android.media.MediaPlayer
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.main.home.dialog.YBWordsSelectDialog
import com.solnevia.readperson.main.home.model.YBAudioClassM
import com.solnevia.readperson.utils.showInfo
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_audio_player.*
import org.jetbrains.anko.dip

class YBAudioPlayerActivity : YBBaseActivity() {

    /**
     * The list being played; it stays null without an AUDIO_LIST extra, and every size check then
     * treats it as 0.
     */
    var dataList: List<YBAudioClassM.WordsLibrary>? = null
    var isPlaying = false
    private var isRandom = false
    var orderedList = mutableListOf<YBAudioClassM.WordsLibrary>()//原顺序
    var initList = mutableListOf<YBAudioClassM.WordsLibrary>()//原顺序
    /**
     * Zero-based; setupView sets it to 0 before any playback, and the screen shows it plus one.
     */
    var currentIndex: Int = 1
    var intervalSeconds = 2
    var playsPerItem = 2
    private var isShowWords = true

    /**
     * Created on first use in setupPlayer and released in onDestroy, so it must not be touched
     * after the activity is destroyed.
     */
    private val mMediaPlayer: MediaPlayer by lazy { MediaPlayer() }
    override fun getLayoutId(): Int = R.layout.activity_audio_player

    override fun initView() {
        super.initView()
        if (intent.hasExtra("AUDIO_LIST")) {
            dataList = GsonUtils.fromJson(
                intent.getStringExtra("AUDIO_LIST"),
                GsonUtils.getListType(YBAudioClassM.WordsLibrary::class.java)
            )
            // Each list gets its own copy, so clearing or refilling orderedList after a selection
            // leaves initList intact.
            orderedList.addAll(dataList ?: listOf())
            initList.addAll(dataList ?: listOf())
        }
        iv_nav_back.setOnClickListener {
            finish()
        }
        tv_nav_title.text = "听写助手"
        setupView()
        setupPlayer()

    }

    private fun setupPlayer() {
        // After a clip ends, wait intervalSeconds seconds, then replay it until it has played
        // playsPerItem times before moving on. With playsPerItem 2, the first completion raises the
        // count to 2 and replays; the second raises it to 3 and advances.
        mMediaPlayer.setOnCompletionListener { player ->
            LogUtils.e("播放完成")
            //延时指定时间后，准备播放下一条
            timer = Observable.timer(
                (intervalSeconds * 1000).toLong(),
                TimeUnit.MILLISECONDS,
                AndroidSchedulers.mainThread()
            )
                .bindToLifecycle(this)
                .subscribe {
                    // Pausing, onStop or an error all clear isPlaying, so a delay that ends after
                    // any of them neither replays nor advances.
                    if (!isPlaying) {
                        return@subscribe
                    }
                    currentPlayCount++
                    if (playsPerItem < currentPlayCount) {
                        // Going past the last item is caught in startToPlay, which then stops with
                        // a finished message.
                        currentIndex++
                        startToPlay()
                    } else {
                        player.start()
                    }
                }

        }
        // prepareAsync in startToPlay leads here, so a clip starts only once it is prepared.
        mMediaPlayer.setOnPreparedListener {
            it.start()
        }
        mMediaPlayer.setOnErrorListener { mp, what, extra ->
            stopToPlay()
            // Returning false makes MediaPlayer also call the completion listener, which then
            // returns early because stopToPlay cleared isPlaying.
            return@setOnErrorListener false
        }
        mMediaPlayer.setOnTimedTextListener { mp, data ->
            LogUtils.e("1")
        }
        mMediaPlayer.setOnVideoSizeChangedListener { mp, width, height ->
            LogUtils.e("2")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.stop()
        mMediaPlayer.release()
    }

    /**
     * Leaving the screen pauses playback, and the user must tap play again to resume.
     */
    override fun onStop() {
        super.onStop()
        stopToPlay()
    }

    private fun setupView() {
        tv_words.text = dataList?.firstOrNull()?.words
        tv_total.text = "/${dataList?.size ?: 0}"
        tv_current.text = "1"
        // The index is reset to 0 so progressRefresh fills the bar and label for the first item.
        currentIndex = 0
        progressRefresh()
        iv_next.setOnClickListener {
            // With 5 items at index 4, this gives 5, which is not below the size, so the step is
            // undone and a message is shown.
            currentIndex++
            if (currentIndex >= dataList?.size ?: 0) {
                currentIndex--
                showInfo("已经是最后一个")
                return@setOnClickListener
            }
            startToPlay()
        }
        iv_last.setOnClickListener {
            currentIndex--
            if (currentIndex < 0) {
                currentIndex = 0
                showInfo("已经是第一个")
                return@setOnClickListener
            }
            startToPlay()
        }
        rl_restart.setOnClickListener {
            currentIndex = 0
            startToPlay()
        }
        rl_random.setOnClickListener {
            // Each switch to random shuffles orderedList afresh, and playback starts from the
            // first item even if it was paused.
            isRandom = !isRandom
            tv_random.text = if (isRandom) "随机" else "顺序"
            iv_random.setImageResource(if (isRandom) R.drawable.icon_audio_random else R.drawable.icon_audio_normal)
            // Sequential mode shares orderedList itself rather than a copy.
            dataList = if (isRandom) randomList(orderedList) else orderedList
            currentIndex = 0
            startToPlay()
        }
        rl_time.setOnClickListener {
            // Cycles 2, 5, 8, 2; the new interval applies from the next completed clip.
            when (intervalSeconds) {
                2 -> intervalSeconds = 5
                5 -> intervalSeconds = 8
                8 -> intervalSeconds = 2
            }
            tv_time.text = "间隔${intervalSeconds}秒"

        }
        rl_count.setOnClickListener {
            when (playsPerItem) {
                1 -> {
                    playsPerItem = 2
                    tv_count.text = "读两次"
                }
                2 -> {
                    playsPerItem = 1
                    tv_count.text = "读一次"
                }

            }

        }
        rl_show.setOnClickListener {
            isShowWords = !isShowWords
            iv_show.setImageResource(if (isShowWords) R.drawable.icon_audio_show else R.drawable.icon_audio_hide)
            tv_show.text = if (isShowWords) "显示" else "隐藏"
            // While hidden, a placeholder replaces the word, and progressRefresh leaves tv_words
            // alone.
            if (!isShowWords) {
                tv_words.text = "不可以看哟"
            } else {
                tv_words.text = dataList?.getOrNull(currentIndex)?.words
            }
        }
        rl_select.setOnClickListener {
            // The dialog always offers the full original list, not just the current selection.
            YBWordsSelectDialog(this, initList).apply {
                // A selection replaces both orderedList and dataList and stops playback at the
                // first item without restarting it.
                complete = { selectList ->
                    LogUtils.e(selectList)
                    //选中的领出来
                    orderedList.clear()
                    orderedList.addAll(selectList)
                    this@YBAudioPlayerActivity.dataList = selectList
                    stopToPlay()
                    currentIndex = 0
                    progressRefresh()
                }
            }.show()
        }
        iv_play.setOnClickListener {
            isPlaying = !isPlaying
            if (isPlaying) {
                startToPlay()
            } else {
                stopToPlay()
            }
        }

    }

    internal fun stopToPlay() {
        // Clearing the flag first also makes the icon below always show play.
        isPlaying = false
        mMediaPlayer.stop()
        // reset returns the player to idle, which setDataSource needs on the next startToPlay.
        mMediaPlayer.reset()
        iv_play.setImageResource(if (isPlaying) R.drawable.icon_pause else R.drawable.icon_play)

    }


    internal fun startToPlay() {
        isPlaying = true
        // A delay still pending from the last clip would replay or advance this item.
        timer?.dispose()
        // Count starts at 1 for every item played, because its first play is now under way.
        currentPlayCount = 1
        iv_play.setImageResource(if (isPlaying) R.drawable.icon_pause else R.drawable.icon_play)
        // Index equal to size means the last item has finished; with 10 items, index 10 steps back
        // to 9 so the display stays on the last word.
        if (currentIndex == dataList?.size ?: 0) {
            if (currentIndex > 0) currentIndex--
            showInfo("播放完成")
            stopToPlay()
            return
        }
        // A missing audio name or version becomes an empty string before the URL is built.
        val url = stringToUrl(
            dataList?.get(currentIndex)?.audio ?: "",
            dataList?.get(currentIndex)?.version ?: ""
        )
        LogUtils.e(url, dataList?.get(currentIndex))
        // Clears any clip that is loaded or playing so the new data source can be set.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(url)
        mMediaPlayer.prepareAsync()

        progressRefresh()
    }


    //进度
    internal fun progressRefresh() {
        LogUtils.e(1)
        // The checks below skip any update when the list is empty or the index is out of range, so
        // get never runs past the end.
        val total = dataList?.size ?: 0
        if (currentIndex < 0) {
            return
        }
        if (total <= 0) {
            return
        }
        if (currentIndex >= total) {
            return
        }
        LogUtils.e(2, (currentIndex + 1).toString(), dataList?.get(currentIndex)?.words)
        tv_current.text = "${currentIndex + 1}"
        tv_total.text = "/${total}"
        if (isShowWords) {
            tv_words.text = dataList?.get(currentIndex)?.words
        }
        val layoutParams = rl_progress.layoutParams
        // The bar is 30 dp plus a share of 270 dp; item 3 of 10 gives 30 + 81 = 111 dp, and the
        // last item gives the full 300 dp.
        layoutParams.width = dip(30) + dip(270f * (currentIndex + 1) / total)
        rl_progress.layoutParams = layoutParams
    }

    /**
     * How many times the current item has started; startToPlay sets it to 1, and the completion
     * timer raises it.
     */
    private var currentPlayCount = 1
    /**
     * Holds the pending delay so startToPlay can cancel it before playing a new item.
     */
    private var timer: Disposable? = null

    /**
     * Moves a random remaining element into the result each round, so the returned list is a new
     * permutation and the input is left unchanged.
     */
    private fun <T> randomList(list: MutableList<T>): MutableList<T> {
        val copyList = mutableListOf<T>()
        val resultList = mutableListOf<T>()

        copyList.addAll(list)
        repeat(copyList.size) {
            val item = copyList.random()
            copyList.remove(item)
            resultList.add(item)
        }
        return resultList
    }

    /**
     * Appends .mp3 when the name lacks it, and uses a name starting with /data as a path on the
     * host. Any other name goes into a folder picked from the version label, with unmatched labels
     * going to the folder other; audio cat with an unknown version ends in other/cat.mp3.
     */
    private fun stringToUrl(audioName: String, version: String): String {
        val audio = if (audioName.endsWith("mp3")) audioName else "$audioName.mp3"
        return when {
            audio.startsWith("/data") -> "https://www.wordaudio.example/DCM$audio"
            else -> {
                val folder = when (version) {
                    "湘少版三起点" -> "xs3"
                    "广州版三起点" -> "gz"
                    "闽教版三起点" -> "mj3"
                    "广东开心版三起点" -> "gdkx"
                    "牛津全国版三起点" -> "shnj3"
                    "外研版一起点" -> "wy1"
                    "外研版三起点" -> "wy3"
                    "冀教版三起点" -> "jj3"
                    "重大版三起点" -> "cd3"
                    "川教版三起点" -> "cj3"
                    "北师大版三起点" -> "bsd3"
                    "苏教译林版一起点" -> "ylsj"
                    "人教版新起点" -> "rj1"
                    "牛津上海版一起点" -> "shnj1"
                    "人教精通版三起点" -> "rjjt3"
                    "北京版一起点" -> "bj1"
                    "陕旅版三起点" -> "sl3"
                    "人教版PEP三起点" -> "rjpep"
                    else -> "other"
                }
                "https://www.wordaudio.example/DCM/H5/video/$folder/$audio"
            }
        }
    }

}
