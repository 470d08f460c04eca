/*
 * Builds a bottom sheet for sending feedback text about a word entry, whose id is given to the
 * constructor. The layout is inflated and the submit button is wired during construction, so
 * show() can be called right after. Submit reads the trimmed text and sends it in one GET request
 * with the user id, the word id and a fixed data type. On success the sheet closes from inside the
 * success-message callback. On error it stays open.
 */
package com.solnevia.readperson.main.mine.dialog

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showLoading
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * wordsId may be null; it is then sent as the dataId value without a check.
 */
class YBWordErrorFeedbackSheetBuilder(private val activity: AppCompatActivity, private val wordsId: Int?) {
    private lateinit var itemView :View
    private val dialog = QMUIBottomSheet(activity)
    private lateinit var etFeedback: EditText

    init {
        // Runs before any other use of the object, so the lateinit itemView and etFeedback are set
        // before show() or a click can reach them.
        initView()
    }
    private fun initView() {
        itemView = View.inflate(activity, R.layout.dialog_word_feedback, null)
        dialog.addContentView(itemView)
        etFeedback = itemView.findViewById<EditText>(R.id.et_feedback)
        itemView.findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            requestForFeedback()
        }
    }


    private fun requestForFeedback(){
        val description = etFeedback.text.toString().trim()
        // Blank or whitespace-only input returns before any loading dialog or request, so nothing
        // visible happens and the sheet stays open.
        if (description.isEmpty()) return
        val loading = activity.showLoading()
        Network.get(Api.wordsFeedback, mapOf("userId" to YBStorage.userId,
                "description" to description, "dataId" to wordsId, "dataType" to "chinese_library"),
                Any::class.java)
                .subscribe ({
                    loading.dismiss()
                    // The sheet is dismissed only inside this success callback. On error it stays
                    // open with the typed text, so the user can submit again.
                    activity.showSuccess("反馈成功") { dialog.dismiss() }
                }) {
                    loading.dismiss()
                    activity.showError(it.localizedMessage)
                }
    }


    fun show(){
        dialog.show()
    }
}
