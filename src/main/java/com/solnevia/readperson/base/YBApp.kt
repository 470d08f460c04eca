/*
 * Sets up shared, app-wide services each time an app process starts. It stores the instance in a
 * static handle and gives the OkGo HTTP client a 10-second connect timeout and full body logging.
 * It registers default pull-to-refresh header and footer factories, sends RxJava errors with no
 * other handler to the log, and initializes the analytics, sharing, video and audio SDKs. Ximalaya
 * request and notification setup runs only in the main process. A lifecycle callback keeps a
 * running count of started activities.
 */
package com.solnevia.readperson.base

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.lzy.okgo.OkGo
import com.lzy.okgo.interceptor.HttpLoggingInterceptor
import com.solnevia.readperson.receive.MyPlayerReceiver
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig
import com.ximalaya.ting.android.opensdk.util.BaseUtil

import io.reactivex.plugins.RxJavaPlugins

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class YBApp : MultiDexApplication() {

    companion object {
        /**
         * Assigned near the start of onCreate; reading it before Application.onCreate has run
         * throws UninitializedPropertyAccessException. YBBaseActivity reads it for density
         * scaling.
         */
        lateinit var shared: YBApp
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        // Set before the rest of the setup, so later steps and any component created afterwards
        // can reach the instance.
        shared = this
        Utils.init(this)
        // The value returned by init is the OkGo singleton, which receives the client built below.
        val okGo = OkGo.getInstance().init(this)
        val builder = OkHttpClient.Builder()
        // Only the connect timeout changes; the read and write timeouts keep OkHttp's defaults.
        builder.connectTimeout(10, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor("OkGo")
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY)        //log打印级别，决定了log显示的详细程度
        loggingInterceptor.setColorLevel(java.util.logging.Level.INFO)               //log颜色级别，决定了log在控制台显示的颜色
        // Added as an application interceptor, so each call is logged once, with full headers and
        // bodies because of the BODY level.
        builder.addInterceptor(loggingInterceptor);
        okGo.setOkHttpClient(builder.build())
        LogUtils.getConfig().setLogSwitch(true)
        LogUtils.getConfig().setLog2FileSwitch(false)
        // Any SmartRefreshLayout that sets no header of its own gets a ClassicsHeader from this
        // factory; the footer factory below works the same way.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(object :DefaultRefreshHeaderCreator{override fun createRefreshHeader(
            context:      Context,
            layout:  RefreshLayout
    ):  RefreshHeader { return ClassicsHeader(context)   } })
        SmartRefreshLayout.setDefaultRefreshFooterCreator(object :DefaultRefreshFooterCreator{override fun createRefreshFooter(
            context:  Context,
            layout:   RefreshLayout
    ):  RefreshFooter {
            return  ClassicsFooter(context).setDrawableArrowSize(20f)}})

        // Without a handler, RxJava rethrows errors it cannot deliver, for example after a
        // subscriber has been disposed, and that can crash the app; here they are only printed and
        // logged.
        RxJavaPlugins.setErrorHandler {
            it.printStackTrace()
            LogUtils.e(it.message)
        }
        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
        //视频渲染模式
        GSYVideoType.setRenderType(2)
        //喜马拉雅初始化
        XmPlayerConfig.getInstance(this).setDefualtNotificationNickNameAndInfo("朗读君","")

        // Application.onCreate runs once in every process of the app; this block runs only in the
        // main one.
        if (BaseUtil.isMainProcess(this)) {
            val commonRequest: CommonRequest = CommonRequest.getInstanse()
            commonRequest.setAppkey("YOUR_XIMALAYA_APP_KEY")
            commonRequest.setPackid("com.solnevia.readperson")
            commonRequest.init(this, "YOUR_XIMALAYA_APP_SECRET") //appSecret

            val notificationCreator: XmNotificationCreater = XmNotificationCreater.getInstanse(this)
            notificationCreator.setNextPendingIntent(null);
            notificationCreator.setPrePendingIntent(null);
            // setClass makes the intent explicit, so the broadcast goes only to MyPlayerReceiver;
            // the close and play/pause intents differ only by their action.
            val intent = Intent("com.app.test.android.Action_Close")
            intent.setClass(this, MyPlayerReceiver::class.java)
            // Both PendingIntents use request code 0, but their actions differ, so
            // Intent.filterEquals treats them as distinct and neither replaces the other.
            notificationCreator.setClosePendingIntent(PendingIntent.getBroadcast(this, 0, intent, 0))
            val pauseIntent = Intent("com.app.test.android.Action_PAUSE_START")
            pauseIntent.setClass(this, MyPlayerReceiver::class.java)
            notificationCreator.setStartOrPausePendingIntent(PendingIntent.getBroadcast(this, 0, pauseIntent, 0))
        }


        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, p1: Bundle?) {
                LogUtils.e(activity.localClassName)
            }

            // The count rises on start and falls on stop, so it equals the number of visible
            // activities. Opening A (1), then B (2), then A being stopped leaves 1; 0 means no
            // activity is visible.
            override fun onActivityStarted(p0: Activity) {
                activityCount++
                LogUtils.e("onActivityStarted===>",activityCount)
            }

            override fun onActivityResumed(p0: Activity) {
            }

            override fun onActivityStopped(p0: Activity) {
                activityCount--
                LogUtils.e("onActivityStopped===>",activityCount)
            }

            override fun onActivityPaused(p0: Activity) {
            }

            override fun onActivitySaveInstanceState(p0: Activity, p1: Bundle) {
            }

            override fun onActivityDestroyed(p0: Activity) {
            }
        })
    }
    /**
     * Changed only by the lifecycle callbacks above and never reset.
     */
    private var activityCount = 0
}
