/*
 * Runs the launch screen by fetching two configuration responses one after the other, storing the
 * parts it needs in YBStorage, and then routing the user onward. Navigation waits until the chain
 * ends, whether it succeeds or fails. It then pauses one second on the main thread before opening
 * the main or login screen.
 */
package com.solnevia.readperson.launch

import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.model.YBLaunchConfigM
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.mine.model.YBAppSettingInfoM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.startActivity

class YBLaunchActivity : YBBaseActivity() {
    
    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }

    override fun initView() {
        super.initView()
        requestForConfig()
    }

    /**
     * 下一步操作
     */
    private fun next() {
        // bindToLifecycle disposes the timer if the activity is destroyed first, so no screen is
        // started after the user has left.
        Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe({
                    // A stored userId of 0 counts as not logged in.
                    if (YBStorage.userId != 0) {
                        startActivity<MainActivity>()
                    } else {
                        startActivity<YBLoginActivity>()
                    }
                    // Finishing keeps the launch screen off the back stack, so pressing back from
                    // the next screen does not return here.
                    finish()
                }, {

                })
    }

    /**
     * 请求配置
     */
    private fun requestForConfig() {
        Network.get(Api.bottomConfig, mapOf("partenCode" to Api.partenCode), YBLaunchConfigM::class.java)
                .flatMap {
                    // A missing result is stored as YBLaunchConfigM(null) rather than null. The
                    // second request is made only if this first one succeeds.
                    YBStorage.launchConfig = it.checkResult?.resultObject ?: YBLaunchConfigM(null)
                    Network.get(Api.appSettingInfo, mapOf("partenCode" to Api.partenCode), YBAppSettingInfoM::class.java)
                }
                .bindToLifecycle(this)
                .subscribe({
                    YBStorage.protocolWebsite = it.checkResult?.resultObject?.appConfig?.protocolWebsite ?: ""
                    next()
                }, {
                    // Any error in either request still calls next(), so a network failure never
                    // leaves the app stuck on this screen.
                    next()
                })
    }
}
