/*
 * Shows a centred dialog with rule text from a YBRuleM. The title comes from the first entry, and
 * the body joins the content of every entry. All views are filled in during init, so show only
 * displays the dialog.
 */
package com.solnevia.readperson.main.tab_fragment.dialog

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnevia.readperson.R
import com.solnevia.readperson.main.tab_fragment.model.YBRuleM
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class YBRuleDialog(private val activity: AppCompatActivity, private val rule: YBRuleM?) {

    private val dialog: QMUIDialog = QMUIDialog.CustomDialogBuilder(activity).setLayout(R.layout.dialog_rule).create()

    init {
        initView()
    }

    private fun initView() {
        (dialog.findViewById<View>(R.id.root).parent as View).setBackgroundColor(Color.TRANSPARENT)
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        // A null rule or an empty list leaves the title empty.
        dialog.findViewById<TextView>(R.id.tv_title).text = rule?.list?.firstOrNull()?.title
        // A null content becomes an empty string, so entries "A", null, "B" produce three lines,
        // with the middle one blank.
        dialog.findViewById<TextView>(R.id.tv_content).text = rule?.list?.joinToString(separator = "\n\r") { it.content ?: "" }
    }

    fun show() {
        dialog.show()
    }
}
