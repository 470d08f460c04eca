/*
 * Shows a red-packet dialog with the given amount, where both closing it and pressing the button
 * call loginConfirmScore for the stored userId. On success each path sets isGiveCoin to 1 on the
 * stored login user. The close path dismisses at once and ignores errors. The button path shows a
 * loading dialog, reports errors, and dismisses only after the success message's callback.
 * Requests are bound to the activity's lifecycle.
 */
package com.solnevia.readperson.main

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.createLoading
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.backgroundColor

class YBHomeRedPackageDialog(private val context: AppCompatActivity, private val value: Int) {

    /**
     * Although lazy, it is first touched in setupViews from init, so it exists once construction
     * ends.
     */
    private val dialog by lazy {
        QMUIDialog.CustomDialogBuilder(context).setLayout(R.layout.dialog_home_redpackage).setCanceledOnTouchOutside(false).create()
    }

    /**
     * Assigned in setupViews during init, before any other use.
     */
    private lateinit var tvMoney: TextView

    init {
        setupViews()
    }

    private fun setupViews() {
        tvMoney = dialog.findViewById<TextView>(R.id.tv_money)
        tvMoney.text = value.toString()
        val llRoot = dialog.findViewById<LinearLayout>(R.id.ll_root)
        (llRoot.parent as? View)?.let {
            // The container is made transparent and stretched to full width.
            it.backgroundColor = Color.TRANSPARENT
            it.layoutParams.also { params ->
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.layoutParams = params
            }
        }
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
            // Closing also confirms the reward, and the empty error handler drops failures
            // silently.
            Network.get(Api.loginConfirmScore, mapOf("userId" to YBStorage.userId), Any::class.java)
                    .bindToLifecycle(context)
                    .subscribe({
                        // If no login user is stored, null is written back unchanged.
                        val loginUser = YBStorage.loginUser
                        loginUser?.isGiveCoin = 1
                        // Written back so the stored user keeps isGiveCoin = 1.
                        YBStorage.loginUser = loginUser
                    }, {

                    })
        }
        val btnOk = dialog.findViewById<TextView>(R.id.tv_btn)
        btnOk.setOnClickListener {
            // The loading dialog is dismissed in both the success and error handlers.
            val loading = context.createLoading()
            loading.show()
            Network.get(Api.loginConfirmScore, mapOf("userId" to YBStorage.userId), Any::class.java)
                    .bindToLifecycle(context)
                    .subscribe({
                        loading.dismiss()
                        // Storage is updated and the dialog closed only inside the success
                        // message's callback.
                        context.showSuccess("领取成功") {
                            val loginUser = YBStorage.loginUser
                            loginUser?.isGiveCoin = 1
                            YBStorage.loginUser = loginUser
                            dismiss()
                        }
                    }, {
                        loading.dismiss()
                        context.showError(it.localizedMessage)
                    })
        }
    }

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
