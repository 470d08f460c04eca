/*
 * Shows one character's dictionary entry and lets the user swap it for a searched character or
 * hear it spoken. The shared `words` field holds the entry: initView parses it from the "model"
 * JSON extra, refreshView draws it, a successful search replaces it, and feedback and playback
 * read its id and audio path. The single MediaPlayer gets its listeners once in initView, before
 * any tap can play audio; it is stopped in onStop and released in onDestroy.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
import android.media.MediaPlayer
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.dialog.YBWordErrorFeedbackSheetBuilder
import com.solnevia.readperson.main.mine.model.YBWordsDetailM
import com.solnevia.readperson.main.mine.model.YBWordsListM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_word_detail.*

/**
 * 汉字详情页
 */
class YBWordDetailActivity : YBBaseActivity() {

    // Lazy, so the player is first created when setupPlayer attaches its listeners.
    private val mMediaPlayer by lazy { MediaPlayer() }

    private var words: YBWordsListM.ChineseLibrary? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_word_detail
    }

    override fun initView() {
        super.initView()

        // If this leaves `words` null, refreshView returns early and the layout keeps its default
        // contents.
        words = GsonUtils.fromJson(intent.getStringExtra("model"), YBWordsListM.ChineseLibrary::class.java)
        refreshView()
        setupPlayer()

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }
        btn_last.setOnClickListener { finish() }
        tv_nav_title.text = "朗读君"
        ll_call.setOnClickListener { startToPlay() }
        btn_search.setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            // Trimmed input that ends up empty sends no request.
            val text = et_search.text.toString().trim()
            if (text.isEmpty()) {
                return@setOnClickListener
            }

            requestToSearch(text)
        }
        btn_feedback.setOnClickListener {
            YBWordErrorFeedbackSheetBuilder(this,words?.wordsId).show()
        }
    }

    private fun requestToSearch(text: String) {
        showLoading()
        // bindToLifecycle disposes the request with the activity's lifecycle, so the callbacks do
        // not reach views after teardown.
        Network.get(Api.getWordsDetail, mapOf("words" to text), YBWordsDetailM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // When the result holds no word, words keeps the previous word, which stays on
                    // screen.
                    words = it.checkResult?.resultObject?.wordsInfo ?: words
                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun refreshView() {
        // This early return is what the `!!` reads below depend on.
        if (words == null) {
            return
        }
        tv_pinyin.text = words!!.spell
        tv_words.text = words!!.words
        // A missing field shows as its label followed by nothing.
        tv_bushou.setText("部首：", words!!.bushou ?: "")
        tv_bihua.setText("笔画：", words!!.bihua ?: "")
        tv_jiegou.setText("结构：", words!!.jiegou ?: "")
        tv_duoyinzi.setText("多音字：", words!!.polyphone ?: "")
        tv_ziyi.setText("字义：", words!!.ziyi ?: "")
        tv_zuci.setText("组词：", words!!.zuci ?: "")
        tv_tongyinzi.setText("同音字：", words!!.tongyinzi ?: "")
        tv_jinyici.setText("近义词：", words!!.jinyici ?: "")
        tv_fanyici.setText("反义词：", words!!.fanyici ?: "")
        tv_chengyu.setText("成语：", words!!.chengyu ?: "")
        tv_bianzi.setText("辨字：", words!!.bianzi ?: "")
        tv_zaoju.setText("造句：", words!!.zaoju ?: "")
        tv_yingyong.setText("应用：", words!!.yingyong ?: "")
        tv_qiaoji.setText("巧记：", words!!.qiaoji ?: "")

        iv_gif.loadImageUrl(Api.imageUrl(words!!.flash))
    }

    // Builds a two-part span on the receiver: the label in a fixed red tone and the value in
    // text_333, both at 12 sp. For example, "部首：" plus "氵" shows as one line in two colours.
    // create() sets the result on this TextView.
    private fun TextView.setText(label: String, value: String) {
        with(SpanUtils.with(this)) {
            append(label).setFontSize(12, true).setForegroundColor(Color.parseColor("#c87570"))
            append(value).setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
            create()
        }
    }

    private fun setupPlayer() {
        // The player is left in the Stopped state, so the next play must reset it first.
        mMediaPlayer.setOnCompletionListener { mMediaPlayer.stop() }
        mMediaPlayer.setOnPreparedListener {
            it.start()
        }
        // Returning false makes MediaPlayer also call the completion listener after an error.
        mMediaPlayer.setOnErrorListener { mp, what, extra ->
            mMediaPlayer.stop()
            return@setOnErrorListener false
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops audio when the screen leaves the foreground.
        mMediaPlayer.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer.release()
    }

    private fun startToPlay() {
        // reset returns the player to Idle, so setDataSource is allowed on every tap. prepareAsync
        // then leads to onPrepared, which starts playback.
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(Api.imageUrl(words?.yinpin))
        mMediaPlayer.prepareAsync()
    }

}
