/*
 * Shows the user agreement and privacy policy in a QMUI dialog that embeds an AgentWeb page. When
 * isUser is true it loads a fixed agreement page; otherwise it loads YBStorage.protocolWebsite,
 * which the launch screen sets from the app settings response. All views are wired once, at
 * construction, and show() only displays the dialog. Cancelling exits the whole app, while
 * agreeing records consent in storage.
 */
package com.solnevia.readperson.launch.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.AppUtils
import com.just.agentweb.AgentWeb
import com.solnevia.readperson.R
import com.solnevia.readperson.utils.YBStorage
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

class YBProtocolDialogAdapter(private val context: AppCompatActivity,
                              private val isUser: Boolean,
                              private val showBottom: Boolean = true) {

    private val dialog = QMUIDialog.CustomDialogBuilder(context)
            .setLayout(R.layout.dialog_protocol)
            .create()

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the dialog
     * already exists when setupView looks up its views.
     */
    init {
        setupView()
    }
    
    /**
     * 展示
     */
    fun show() {
        dialog.show()
    }

    /**
     * 设置view
     */
    private fun setupView() {
        dialog.findViewById<TextView>(R.id.tv_title).text = "用户协议与隐私政策"

        // MATCH_PARENT both ways, so the page fills the content frame.
        AgentWeb.with(context)
                .setAgentWebParent(dialog.findViewById<ViewGroup>(R.id.fl_content),
                        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .go(if (isUser) "http://www.app-host.example/userAgreement.html" else YBStorage.protocolWebsite)

        dialog.findViewById<QMUIRoundButton>(R.id.btn_cancel)
                .setOnClickListener {
                    dialog.dismiss()
                    // The dialog is dismissed first, then the entire app is closed rather than
                    // only this activity.
                    AppUtils.exitApp()
                }

        dialog.findViewById<QMUIRoundButton>(R.id.btn_agree)
                .setOnClickListener {
                    dialog.dismiss()
                    // Consent is saved only on this path. Cancelling never sets isAgree.
                    YBStorage.isAgree = true
                }

        // Passing showBottom as false hides this bottom row, leaving the page readable without the
        // cancel or agree choice.
        dialog.findViewById<LinearLayout>(R.id.ll_bottom).visibility = if (showBottom) View.VISIBLE else View.GONE
    }
}
