/*
 * Binds a mobile number to a WeChat sign-in inside a dialog that cannot be cancelled by touch or
 * back. It logs in with the number, a six-digit SMS code and profile fields taken from wxInfo. The
 * code button checks the number and calls requestForCode. Only once that success message is
 * acknowledged does it start a 60-second countdown, during which isCoding blocks further taps.
 * Submit validates both fields before requestForBindMobile. On success it fills YBStorage, closes
 * the dialog and runs complete.
 */
package com.solnevia.readperson.launch

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.RegexUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showLoading
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class YBBindMobileDialog(private val activity: AppCompatActivity, val wxInfo: Map<String, String>) {
    private var disposable: Disposable? = null
    /**
     * Seconds left in the countdown, reset to 60 each time a code request succeeds.
     */
    private var seconds: Int = 60
    /**
     * True while the button shows remaining seconds; the code button returns early while it is
     * set.
     */
    private var isCoding: Boolean = false
    private val dialog: QMUIDialog = QMUIDialog.CustomDialogBuilder(activity)
        .setLayout(R.layout.dialog_bind_mobile)
        .setCanceledOnTouchOutside(false)
        .setCancelable(false)
        .create()

    fun show() {
        dialog.show()
    }

    private lateinit var etMobile: EditText
    private lateinit var etCode: EditText
    private lateinit var btnCode: QMUIRoundButton
    private lateinit var btnCancel: QMUIRoundButton
    private lateinit var btnSubmit: QMUIRoundButton
    var complete: (() -> Unit)? = null

    init {
        // The layout must be set before initView, because its findViewById lookups need the
        // inflated views.
        dialog.setContentView(R.layout.dialog_bind_mobile)
        initView()
    }

    private fun initView() {
        dialog.apply {
            etMobile = findViewById(R.id.et_mobile)
            etCode = findViewById(R.id.et_code)
            btnCode = findViewById(R.id.btn_code)
            btnCancel = findViewById(R.id.btn_cancel)
            btnSubmit = findViewById(R.id.btn_submit)
            btnCancel.setOnClickListener {
                dismiss()
            }
            btnSubmit.setOnClickListener {
                val mobile = etMobile.text.toString()
                // Validation uses the trimmed text, matching the trimmed value later sent as
                // phone.
                if (!RegexUtils.isMobileSimple(mobile.trim())) {
                    activity.showInfo("请输入正确的手机号码")
                    return@setOnClickListener
                }

                val code = etCode.text.toString()
                // Only the trimmed length is checked, so any six characters pass.
                if (code.trim().length != 6) {
                    activity.showInfo("请输入正确的验证码")
                    return@setOnClickListener
                }

                requestForBindMobile()
            }
            btnCode.setOnClickListener {
                if (isCoding) {
                    return@setOnClickListener
                }

                val mobile = etMobile.text.toString()
                if (!RegexUtils.isMobileSimple(mobile.trim())) {
                    activity.showInfo("请输入正确的手机号码")
                    return@setOnClickListener
                }

                requestForCode {
                    // 60-second countdown on the code button before another code can be requested
                    disposable?.dispose()
                    seconds = 60
                    disposable = Observable
                        .interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                        .bindToLifecycle(activity)
                        .subscribe {
                            // Each tick fires one second apart: the first gives 59 and shows
                            // "59秒". The sixtieth reaches 0, restores the label, clears isCoding
                            // and stops the interval.
                            seconds -= 1
                            if (seconds <= 0) {
                                btnCode.text = "获取验证码"
                                isCoding = false
                                disposable?.dispose()
                                return@subscribe
                            }
                            btnCode.text = "${seconds}秒"
                            isCoding = true
                        }
                }
            }
        }
    }

    /**
     * "男" maps to "1" and "女" to "2". Other numeric strings are normalised through toIntOrNull, so
     * "02" becomes "2", while null or non-numeric values become "0".
     */
    private fun getSex(gender: String?): String {
        return when (gender) {
            "男" -> "1"
            "女" -> "2"
            else -> "${gender?.toIntOrNull() ?: 0}"
        }
    }

    private fun requestForBindMobile() {
        val loadingDialog = activity.showLoading()
        // Login also creates the binding; language is "1" only for exactly "zh_CN", otherwise "2",
        // including when it is missing.
        Network.get(Api.login, mapOf(
            "partencode" to Api.partenCode,
            "loginType" to "app",
            "openid" to wxInfo["openid"],
            "messageRand" to etCode.text.toString().trim(),
            "phone" to etMobile.text.toString().trim(),
            "city" to wxInfo["city"],
            "country" to wxInfo["country"],
            "gender" to getSex(wxInfo["gender"]),
            "language" to if (wxInfo["language"] == "zh_CN") "1" else "2",
            "province" to wxInfo["province"],
            "headimgurl" to wxInfo["profile_image_url"],
            "nickname" to wxInfo["screen_name"]
        ), YBLoginUserM::class.java)
            .bindToLifecycle(activity)
            .subscribe({
                loadingDialog.dismiss()
                activity.apply {
                    val info = it.checkResult
                    // Only resultCode "2222" is shown as an error. Any other code, even a null
                    // checkResult, is treated as success, with userId falling back to 0.
                    if (info?.resultCode == "2222") {
                        showError(info?.resultMessage)
                    } else {
                        YBStorage.mobile = etMobile.text.toString().trim()
                        YBStorage.userId = info?.resultObject?.userId ?: 0
                        YBStorage.loginUser = info?.resultObject

                        // The dialog closes and complete runs only from the success message's
                        // callback.
                        showSuccess("登录成功") {
                            dialog.dismiss()
                            complete?.invoke()
                        }
                    }
                }

            }, {
                // On a network failure the loading indicator closes and the error is shown, but
                // the dialog stays open for another try.
                loadingDialog.dismiss()
                activity.showError(it.localizedMessage)
            })
    }

    /**
     * The response is read as Any and its body ignored. The complete parameter shadows the
     * property of the same name and runs after the success message.
     */
    internal fun requestForCode(complete: (() -> Unit)?) {
        val loadingDialog = activity.showLoading()
        Network.get(Api.getVerifyCode, mapOf(
            "phone" to etMobile.text.toString().trim()
        ), Any::class.java)
            .bindToLifecycle(activity)
            .subscribe({
                loadingDialog.dismiss()
                activity.apply {
                    showSuccess("获取验证码成功") {
                        complete?.invoke()
                    }
                }

            }, {
                // A failed request never invokes complete, so no countdown starts and the button
                // can be tapped again.
                loadingDialog.dismiss()
                activity.showError(it.localizedMessage)
            })
    }
}
