/*
 * Shows one riddle at a time, starting from the riddle passed in as JSON, and lets the user reveal
 * its answer or move on to the next one. Riddles are kept in mDataList, with currentIndex pointing
 * at the one on screen. The next button steps through riddles already loaded, and once the last
 * one is reached it fetches more from the server. The fetch uses the first riddle's classid and
 * the last riddle's id, and appends the results. The answer is hidden again on every riddle
 * change.
 */
package com.solnevia.readperson.main.home

import android.graphics.Color
import android.view.View

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBRiddleListM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_riddle_answer.*

class YBRiddleAnswerActivity: YBBaseActivity() {

    // Index into mDataList of the riddle on screen, moved only by the next button or by a
    // successful fetch.
    private var currentIndex = 0
    // Chooses the endpoint: 0 uses getRiddles, any other value uses getWSList.
    private var pageType = 0
    private var showAnswer = false
    private var mDataList = mutableListOf<YBRiddleListM.Riddle>()

    // Keeps the answer text and the reveal button mutually exclusive, so exactly one of them is
    // visible.
    private fun setShowAnswer(show: Boolean){
        showAnswer = show
        tv_answer.visibility = if (showAnswer) View.VISIBLE else View.GONE
        btn_answer.visibility = if (showAnswer) View.GONE else View.VISIBLE

    }

    override fun initView() {
        super.initView()

        // If the extra is missing or does not parse, the list stays empty and nothing is shown.
        val currentModel = GsonUtils.fromJson(intent.getStringExtra("currentData"), YBRiddleListM.Riddle::class.java)
        pageType = intent.getIntExtra("pageType", 0)

        tv_nav_title.text = currentModel?.classtitle
        iv_nav_back.setOnClickListener { finish() }

        if (currentModel != null){
            mDataList.add(currentModel)
            currentIndex = 0
            refreshView()
        }

        tv_back.setOnClickListener { finish() }
        tv_next.setOnClickListener {
            // Example: size 6 and index 5 makes 5 < 5 false, so more riddles are requested instead
            // of stepping past the end.
            if (currentIndex < mDataList.size - 1){
                currentIndex++
                refreshView()
            }else{
                requestForList()
            }
        }

        btn_answer.setOnClickListener {
            setShowAnswer(true)
        }
    }

    private fun refreshView(){
        val model = mDataList[currentIndex]
        tv_question.text = model.title

        // A fixed label in 13sp grey is followed by the answer in 14sp orange, and a null ftitle
        // becomes an empty string.
        SpanUtils.with(tv_answer).append("答案：")
                .setFontSize(13, true)
                .setForegroundColor(ColorUtils.getColor(R.color.text_666))
                .append(model.ftitle ?: "")
                .setForegroundColor(Color.parseColor("#e75d13"))
                .setFontSize(14, true)
                .create()

        // Every riddle change starts with the answer hidden.
        setShowAnswer(false)
    }

    // Loads the riddles following the last loaded one and moves to the next one
    private fun requestForList(){
        val single = if (pageType == 0){
            // The first riddle's classid keeps the category, and the last riddle's id tells the
            // server where to continue.
            Network.get(Api.getRiddles, mutableMapOf<String, Any?>("commomForm.classid" to  mDataList.firstOrNull()?.classid)
                    .apply {
                        if (mDataList.lastOrNull() != null){
                            this["commomForm.id"] = mDataList.lastOrNull()?.id
                        }
                    }, YBRiddleListM::class.java)
        }else{
            // This endpoint takes plain parameter names and an explicit page size of 30.
            Network.get(Api.getWSList, mutableMapOf<String, Any?>("classid" to  mDataList.firstOrNull()?.classid, "pagecount" to 30)
                    .apply {
                        if (mDataList.lastOrNull() != null){
                            this["id"] = mDataList.lastOrNull()?.id
                        }
                    }, YBRiddleListM::class.java)
        }

        single.bindToLifecycle(this)
                .subscribe ({ result ->
                    this.mDataList.addAll(result.checkResult?.resultObject?.riddlesList ?: emptyList())
                    val count = result.checkResult?.resultObject?.riddlesList?.size ?: 0
                    // An empty result leaves currentIndex unchanged and reports that there are no
                    // more riddles.
                    if (count == 0){
                        this.showInfo("已经是最后一关")
                    }else{
                        // Example: with 1 riddle at index 0, a reply of 5 gives size 6, and the
                        // index moves to 1, the first new riddle.
                        currentIndex++
                        this.refreshView()
                    }
                }, {
                    showError(it.localizedMessage)
                })
    }

    override fun getLayoutId() = R.layout.activity_riddle_answer

}
