/*
 * Base screen that locks portrait orientation, inflates the subclass layout, applies density
 * scaling and a dark-font status bar, then calls initView and then initData. It holds one lazily
 * created loading dialog used by showLoading and dismissLoading and dismissed in onDestroy. Back
 * on the last remaining activity needs a second press within two seconds, which exits the app and
 * releases the player.
 */
package com.solnevia.readperson.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.solnevia.readperson.utils.AutoLayoutUtils
import com.solnevia.readperson.utils.createLoading
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager

abstract class YBBaseActivity : AppCompatActivity() {

    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always show it.
     */
    private var lastTime: Long = 0

    /**
     * Built on first access from showLoading or dismissLoading, not when the activity is created.
     */
    private val loadingDialog: QMUITipDialog by lazy {
        createLoading()
    }

    open fun showLoading() {
        if (!loadingDialog.isShowing) {
            loadingDialog.show()
        }
    }

    open fun dismissLoading() {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissLoading()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(getLayoutId())
        AutoLayoutUtils.setCustomDensity(this, YBApp.shared)
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        // Runs after setContentView so views can be looked up; initData follows so it can fill
        // them.
        initView()
        initData()
    }

    override fun onBackPressed() {
        if (ActivityUtils.getActivityList().size == 1) {
            // For example, a second press 1500 ms after the first exits the app, while one 2500 ms
            // later shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastTime > 2000) {
                ToastUtils.showShort("2秒内再按一次退出程序")
                lastTime = System.currentTimeMillis()
            } else {
                AppUtils.exitApp()
                XmPlayerManager.release();
            }
        } else {
            super.onBackPressed()
        }
    }

    protected open fun initData(){}

    protected open fun initView(){}

    /**@return 布局文件Id
     */
    protected abstract fun getLayoutId(): Int
}
