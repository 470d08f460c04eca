/*
 * Drives a login screen with two paths: a phone number plus a six-character code, or WeChat
 * authorization through the UMeng share API followed by a server check. Both paths call Api.login
 * through Network.get, bound to the activity lifecycle. On success they store the user id and user
 * object in YBStorage, then open MainActivity and finish. A successful code request starts a
 * one-second countdown that blocks repeat requests until it ends, and onResume shows the protocol
 * dialog while the user has not agreed.
 */
package com.solnevia.readperson.launch

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.RegexUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.dialog.YBProtocolDialogAdapter
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showSuccess
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class YBLoginActivity: YBBaseActivity() {

    /**
     * Holds the countdown subscription so a new countdown can cancel the old one and onDestroy can
     * stop it.
     */
    var disposable: Disposable? = null

    /**
     * Set by the countdown's ticks and cleared when it reaches zero; while true, taps on btn_code
     * are ignored.
     */
    var isCoding = false

    /**
     * WeChat authorization data; requestForCheck reads its "openid" entry, and it is handed to the
     * bind-mobile dialog.
     */
    var wxInfo: Map<String, String>? = null

    private val shareApi by lazy { UMShareAPI.get(this) }
    private val protocolDialog by lazy { YBProtocolDialogAdapter(this, false) }

    /**
     * Remaining countdown seconds, reset to 60 on each successful code request.
     */
    var seconds = 60

    override fun initView() {
        super.initView()

        et_mobile.setText(YBStorage.mobile)

        btn_login.setOnClickListener {

            val mobile = et_mobile.text.toString().trim()
            val code = et_code.text.toString().trim()

            if (!RegexUtils.isMobileSimple(mobile)) {
                showInfo("请输入正确的手机号码")
                return@setOnClickListener
            }

            // Only the length is checked, so any six characters after trimming pass.
            if (code.length != 6) {
                showInfo("请输入正确的验证码")
                return@setOnClickListener
            }

            requestForLogin()
        }

        btn_code.setOnClickListener {

            val mobile = et_mobile.text.toString().trim()

            if (!RegexUtils.isMobileSimple(mobile)) {
                showInfo("请输入正确的手机号码")
                return@setOnClickListener
            }

            if (isCoding) {
                return@setOnClickListener
            }

            // The lambda runs from the showSuccess callback, so no countdown starts if the request
            // fails.
            requestForCode {

                // Cancels any earlier countdown before replacing it, so two intervals never
                // decrement seconds together.
                disposable?.dispose()
                seconds = 60

                // Ticks run on the main thread so they can set the button text; e.g. tick 1 takes
                // seconds from 60 to 59 and shows 59, and tick 60 reaches 0, restores the label,
                // clears isCoding and disposes itself.
                disposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe {

                    seconds -= 1

                    if (seconds <= 0) {
                        btn_code.text = "获取验证码"
                        isCoding = false
                        disposable?.dispose()
                    }
                    else {
                        btn_code.text = "${seconds}秒"
                        isCoding = true
                    }
                }
            }
        }

        ll_wechat.setOnClickListener {

            // Only onComplete continues the login; cancel and error just report to the user.
            shareApi.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {

                    // If data is null, the openid parameter sent by requestForCheck is null.
                    wxInfo = data

                    requestForCheck()

                    LogUtils.e("==>complete", platform, action)
                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    LogUtils.e("==>cancel")

                    showInfo("取消微信登录")
                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    LogUtils.e("==>error", t?.localizedMessage)

                    showError(t?.localizedMessage)
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                    LogUtils.e("==>start")
                }
            })
        }

        tv_protocol.setOnClickListener {

            // With no protocol address stored, an error is shown instead of the dialog.
            if (YBStorage.protocolWebsite.isEmpty()) {
                showError("协议地址不存在")
                return@setOnClickListener
            }

            YBProtocolDialogAdapter(this, false).show()
        }

        tv_protocol_user.setOnClickListener {

            YBProtocolDialogAdapter(this, true).show()
        }

        et_mobile.setText(YBStorage.mobile)
    }

    private fun requestForCode(complete: (() -> Unit)?) {
        showLoading()

        val url = Api.getVerifyCode
        val mobile = et_mobile.text.toString().trim()

        // The response body is read as Any and ignored; only success or failure matters.
        Network.get(url, mapOf("phone" to mobile), Any::class.java).bindToLifecycle(this).subscribe({
            dismissLoading()

            showSuccess("获取验证码成功") {
                complete?.invoke()
            }

        }, {
            dismissLoading()

            showError(it.localizedMessage)
        })
    }

    private fun requestForCheck() {
        showLoading()

        val url = Api.login

        // The WeChat check reuses the login endpoint, sending openid and a fixed messageRand in
        // place of phone and code.
        Network.get(url,
            mapOf(
                "partencode" to Api.partenCode,
                "loginType" to "app",
                "openid" to wxInfo?.get("openid"),
                "messageRand" to "000000"
            ), YBLoginUserM::class.java).bindToLifecycle(this).subscribe({

            dismissLoading()

            // Result code 1111 asks for binding a mobile number first
            if (it.checkResult?.resultCode == "1111") {
                // Navigation to MainActivity happens only when the dialog calls complete.
                YBBindMobileDialog(this, wxInfo ?: mapOf()).apply {
                    complete = {
                        startActivity<MainActivity>()
                        finish()
                    }
                }.show()
            }
            else {
                // The user id falls back to 0 when the response has no result object.
                YBStorage.userId = it.checkResult?.resultObject?.userId ?: 0

                YBStorage.loginUser = it.checkResult?.resultObject

                showSuccess("登录成功") {
                    startActivity<MainActivity>()
                    finish()
                }
            }

        }, {
            dismissLoading()

            showError(it.localizedMessage)
        })
    }

    private fun requestForLogin() {
        showLoading()

        val url = Api.login
        val mobile = et_mobile.text.toString().trim()
        val code = et_code.text.toString().trim()

        Network.get(url,
            mapOf(
                "partencode" to Api.partenCode,
                "phone" to mobile,
                "loginType" to "app",
                "messageRand" to code
            ), YBLoginUserM::class.java).bindToLifecycle(this).subscribe({

                dismissLoading()

                // The number is saved only after a successful login, and initView prefills it on
                // the next visit.
                YBStorage.mobile = et_mobile.text.toString().trim()

                YBStorage.userId = it.checkResult?.resultObject?.userId ?: 0

                YBStorage.loginUser = it.checkResult?.resultObject

                showSuccess("登录成功") {
                    startActivity<MainActivity>()
                    finish()
                }

        }, {
            dismissLoading()

            showError(it.localizedMessage)
        })
    }

    override fun onResume() {
        super.onResume()

        // Every resume repeats this until YBStorage.isAgree becomes true.
        if (!YBStorage.isAgree) {
            doAsync {

                // Waits 100 ms on a background thread, then posts to the UI thread; if the
                // activity is gone, weakRef yields null and nothing is shown.
                Thread.sleep(100)

                weakRef.get()?.runOnUiThread {

                    if (YBStorage.protocolWebsite.isEmpty()) {
                        this@YBLoginActivity.showError("协议地址不存在")
                    }
                    else {
                        // The lazily created dialog is reused across resumes rather than rebuilt.
                        protocolDialog.show()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown so no tick touches views after destruction.
        disposable?.dispose()
    }
}
