/*
 * Extension functions shared across the app's screens. The key-code router turns a server-supplied
 * code into a web page, a WeChat mini-program launch or one of the app's activities, using
 * toKeyCodeMap to parse query-style parameters from the same code string. The timed QMUI tip
 * dialogs for activities and fragments all hand off to a private dismissAfterDelay, which closes
 * each dialog on a lifecycle-bound timer and then runs the caller's callback. The string helpers
 * map codes to labels, mask numbers and supply fallbacks. shareQrCode builds a QR poster lazily
 * inside shareBitmap, which draws it only after the network is found reachable and then shares it
 * through the Umeng share API.
 */
package com.solnevia.readperson.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Process
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.bumptech.glide.Glide
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.exchange.YBGoodsDetailActivity
import com.solnevia.readperson.main.exchange.YBSearchActivity
import com.solnevia.readperson.main.home.YBBookVersionActivity
import com.solnevia.readperson.main.home.YBListenActivity
import com.solnevia.readperson.main.home.YBModuleActivity
import com.solnevia.readperson.main.home.YBModuleUnitActivity
import com.solnevia.readperson.main.home.YBNormalAppsActivity
import com.solnevia.readperson.main.home.YBPinyinActivity
import com.solnevia.readperson.main.home.YBReadGradleListActivity
import com.solnevia.readperson.main.home.YBRiddlesTypeActivity
import com.solnevia.readperson.main.home.YBStoryHomeActivity
import com.solnevia.readperson.main.home.YBStoryPlayActivity
import com.solnevia.readperson.main.home.YBStorySubActivity
import com.solnevia.readperson.main.home.YBTouTiaoMainActivity
import com.solnevia.readperson.main.mine.IncomeRecordActivity
import com.solnevia.readperson.main.mine.YBGuidanceListActivity
import com.solnevia.readperson.main.mine.YBInventedDetailActivity
import com.solnevia.readperson.main.mine.YBMyActDetailActivity
import com.solnevia.readperson.main.mine.YBMyActPageActivity
import com.solnevia.readperson.main.mine.YBMyExchangeActivity
import com.solnevia.readperson.main.mine.YBMyFansActivity
import com.solnevia.readperson.main.mine.YBMyWxActPageActivity
import com.solnevia.readperson.main.mine.YBPopularActivity
import com.solnevia.readperson.main.mine.YBWordsVersionActivity
import com.solnevia.readperson.main.mine.dialog.YBSignDialogAdapter
import com.solnevia.readperson.main.mine.model.YBNormalShareM
import com.solnevia.readperson.main.tab_fragment.dialog.YBExchangeGradeSelectDialog
import com.solnevia.readperson.main.tab_fragment.model.YBDownloadGradeM
import com.solnevia.readperson.main.task.YBFreeListActivity
import com.solnevia.readperson.main.task.dialog.YBNomralShareDialog
import com.solnevia.readperson.utils.network.Network
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import org.jetbrains.anko.startActivity

/**
 * Routes a key code to a destination. A non-blank appKey replaces keyCode entirely. The resulting
 * code is tried as an http link, then as a "wx" app id, then as a "gh_" original id, and otherwise
 * as a route name taken from before the first "?". Unknown codes and routes do nothing, and
 * optionBlock is used only by the homeActivity route.
 */
fun AppCompatActivity.startActivityByKeyCode(keyCode: String,appKey: String?, type: String?,isBanner : Boolean = false, optionBlock: ((Int) -> Unit)? = null) {
       // && binds tighter than ||, so this returns early for type "1" on non-banner calls and for
       // type "9" on banner calls; any other type, including null, goes on.
       if(!isBanner && "1" == type || isBanner && "9" == type){
           return
       }
       var code = keyCode.trim();
       // appKey wins only when it has non-whitespace content; e.g. an appKey of " " keeps the
       // trimmed keyCode.
       if(appKey?.trim()?.isNotEmpty() == true){
           code = appKey.trim();
       }
       // This check runs before the "wx" one, so any code starting with "http" opens the web
       // screen with the whole code as its URL.
       if(code.startsWith("http")){
           startActivity<YBNormalWebActivity>(
               YBNormalWebActivity.URL to code
           );
       }else if(code.startsWith("wx")){
           // Only these app ids have known original ids, so a "wx" code missing from the map
           // launches nothing.
           val originalIds = mapOf(
               "wxYOUR_MINI_APP_ID_1" to "gh_YOUR_MINI_ORIGINAL_ID_1",
               "wxYOUR_MINI_APP_ID_2" to "gh_YOUR_MINI_ORIGINAL_ID_2",
               "wxYOUR_MINI_APP_ID_3" to "gh_YOUR_MINI_ORIGINAL_ID_3"
           );
           LogUtils.e(originalIds[code]);
           // The request targets the release build of the mini-program named by the looked-up
           // original id.
           originalIds[code]?.let {
               val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
               val req = WXLaunchMiniProgram.Req()
               req.userName = it // 赋予小程序的原始id
               req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可以在这儿根据需要选择版本
               wxapi.sendReq(req)
           }
       }else if(code.startsWith("gh_")){
           // A code that already is an original id is launched directly, without the map lookup.
           val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
           val req = WXLaunchMiniProgram.Req()
           req.userName = code // 赋予小程序的原始id
           req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 可以在这儿根据需要选择版本
           wxapi.sendReq(req)
       }
       else {
           // The route is the text before the first "?"; e.g. "goodsDetail?id=12" selects
           // goodsDetail, and toKeyCodeMap yields id "12", which is passed on as the Int 12.
           code.split("?").firstOrNull()?.let {
                when (it) {
                    "story" -> {
                        startActivity<YBStoryHomeActivity>()
                    }
                    "module" -> {
                        // The id is passed as a String here, while "special" runs it through
                        // toIntOrNull, which gives null for a missing or non-numeric id.
                        startActivity<YBModuleActivity>(
                            "TYPE" to code.toKeyCodeMap()["id"]
                        )
                    }
                    "special" -> {
                        val type = code.toKeyCodeMap()["id"]?.toIntOrNull()
                        startActivity<YBModuleUnitActivity>(
                            "TYPE" to type
                        )
                    }
                    "riddle" -> {
                        startActivity<YBRiddlesTypeActivity>(
                            "pageType" to 0
                        )
                    }
                    "commonSense" -> {
                        startActivity<YBRiddlesTypeActivity>(
                            "pageType" to 1
                        )
                    }
                    "popular" -> {
                        startActivity<YBPopularActivity>()
                    }
                    "toutiao" -> {
                        startActivity<YBTouTiaoMainActivity>()
                    }
                    "homeActivity" -> {
                        // No screen is started here; the caller's optionBlock gets 3 and decides
                        // what to do.
                        optionBlock?.invoke(3);
                    }
                    "myActivity" -> {
                        startActivity<YBMyActPageActivity>()
                    }
                    "myActDetail" -> {
                        startActivity<YBMyActDetailActivity>(
                            "actId" to code.toKeyCodeMap()["id"]
                        )
                    }
                    "myWxActivity" -> {
                        startActivity<YBMyWxActPageActivity>()
                    }
                    "myExchange" -> {
                        startActivity<YBMyExchangeActivity>()
                    }
                    "goodsDetail" -> {
                        startActivity<YBGoodsDetailActivity>(
                            "ID" to code.toKeyCodeMap()["id"]?.toIntOrNull()
                        )
                    }
                    "search" -> {
                        // The lists are JSON in the key code. The grade picked in the sheet goes
                        // first, which the search selects.
                        val params = code.toKeyCodeMap()
                        val grades = GsonUtils.fromJson<List<YBDownloadGradeM>>(params["gradeList"], GsonUtils.getListType(YBDownloadGradeM::class.java)) ?: listOf()
                        // The search screen opens only from the dialog callback; typeList,
                        // semesterList and versionList are forwarded as the raw strings taken from
                        // the code.
                        YBExchangeGradeSelectDialog(this, grades).setCallback {
                            startActivity<YBSearchActivity>(
                                "gradeList" to GsonUtils.toJson(grades.sortedByDescending { it.isSelected }),
                                "typeList" to params["typeList"], "semesterList" to params["semesterList"], "versionList" to params["versionList"]
                            )
                        }.show()
                    }
                    "freeList" -> {
                        startActivity<YBFreeListActivity>()
                    }
                    "myFans" -> {
                        startActivity<YBMyFansActivity>()
                    }
                    "income" -> {
                        // isLeft is false only for type "2"; a missing type gives true.
                        startActivity<IncomeRecordActivity>(
                            "isLeft" to (code.toKeyCodeMap()["type"] != "2")
                        )
                    }
                    "inventedDetail" -> {
                        startActivity<YBInventedDetailActivity>()
                    }
                    "guidance" -> {
                        startActivity<YBGuidanceListActivity>()
                    }
                    "homeModule" -> {
                        // Passes everything after the last "?", so "homeModule?a=1" gives "a=1",
                        // and a code with no "?" passes the whole code "homeModule".
                        startActivity<YBNormalAppsActivity>(
                           "KEYCODE" to code.split("?").lastOrNull()
                        )
                    }
                    "homeMerge" -> {
                        startActivity<YBListenActivity>(
                            "TYPE" to code.toKeyCodeMap()["type"]
                        )
                    }
                    "book" -> {
                        // ISEN is true only when type is exactly "2".
                        startActivity<YBBookVersionActivity>(
                            "ISEN" to (code.toKeyCodeMap()["type"] == "2")
                        )
                    }
                    "storyPlay" -> {
                        startActivity<YBStoryPlayActivity>(
                            "SUID" to code.toKeyCodeMap()["id"]
                        )
                    }
                    "storyUnit" -> {
                        // This route reads moduleId rather than id.
                        startActivity<YBStorySubActivity>(
                            "INDEX" to code.toKeyCodeMap()["moduleId"]
                        )
                    }
                    "syncWords" -> {
                        startActivity<YBWordsVersionActivity>()
                    }
                    "signIn" -> {
                        YBSignDialogAdapter(this).show()
                    }
                    "chinesePinyin" -> {
                        startActivity<YBPinyinActivity>()
                    }
                    "readCard" -> {
                        startActivity<YBReadGradleListActivity>()
                    }
                    else -> {

                    }
                }
            }
        }
   }

   /**
    * Shows a success tip, using default text when message is null, and leaves closing it to
    * dismissAfterDelay.
    */
   fun AppCompatActivity.showSuccess(message: String?, delay: Long = 1500L , complete : (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "成功")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
           .create(false)
       dialog.show()
       dismissAfterDelay(dialog,delay,complete);
   }

   /**
    * Unlike the timed tips, the loading dialog stays open; the caller owns it and must dismiss it.
    */
   fun AppCompatActivity.showLoading(message: String? = null):QMUITipDialog {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
           .create(false)
       dialog.show()
       return dialog
   }

   /**
    * Builds the same loading dialog as showLoading but does not show it, so the caller decides
    * when to show it.
    */
   fun AppCompatActivity.createLoading(message: String? = null):QMUITipDialog {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
           .create(false)
       return dialog
   }

   fun AppCompatActivity.showInfo(message: String?, delay: Long = 1500L, complete : (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
           .create(false)
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   fun AppCompatActivity.showError(message: String?, delay: Long = 1500L, complete : (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "失败")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL)
           .create(false)
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   fun AppCompatActivity.show(message: String?, delay: Long = 1500L,complete : (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(this)
           .setTipWord(message ?: "")
           .setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING)
           .create(false)
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   /**
    * Starts a single timer that fires once on the main thread after delay ms, 1500 by default.
    * When it fires, the dialog is closed and complete runs. The stream is bound to the activity
    * lifecycle, so if the activity ends first, the stream completes early: the completion handler
    * closes the dialog and complete is never run. Errors are ignored.
    */
   private fun AppCompatActivity.dismissAfterDelay(dialog: QMUITipDialog, delay: Long, complete: (() -> Unit)?) {
       Observable.timer(delay,TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
           .bindToLifecycle(this)
           .subscribe(
               {
                   // The isShowing check lets the completion handler run right after this one
                   // without dismissing twice.
                   if(dialog.isShowing){
                       dialog.dismiss()
                   }
                   complete?.invoke();
               },
               {},
               {
                   if(dialog.isShowing){
                       dialog.dismiss()
                   }
               })
   }

   /**
    * Mirrors the activity version, but builds the dialog from the fragment's context and binds its
    * timer to the fragment's lifecycle.
    */
   fun Fragment.showSuccess(message: String?, delay: Long = 1500L, complete : (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "成功").setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).create(false);
       dialog.show()
       dismissAfterDelay(dialog,delay,complete);
   }

   fun Fragment.showInfo(message: String?, delay: Long = 1500L, complete: (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "").setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO).create(false);
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   fun Fragment.showError(message: String?, delay: Long = 1500L, complete: (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "失败").setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL).create(false);
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   fun Fragment.show(message: String?, delay: Long = 1500L, complete: (() -> Unit)? = null) {
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "").setIconType(QMUITipDialog.Builder.ICON_TYPE_NOTHING).create(false);
       dialog.show()
       dismissAfterDelay(dialog,delay,complete)
   }

   /**
    * Follows the same timer rules as the activity dismissAfterDelay, except that the fragment's
    * lifecycle ends it early.
    */
   private fun Fragment.dismissAfterDelay(dialog: QMUITipDialog, delay: Long, complete: (() -> Unit)?) {
       Observable.timer(delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
           .bindToLifecycle(this)
           .subscribe(
               {
                   if(dialog.isShowing){
                       dialog.dismiss()
                   }
                   complete?.invoke();
               },
               {},
               {
                   if(dialog.isShowing){
                       dialog.dismiss();
                   }})
   }

   /**
    * The dialog is shown at once and returned; the caller must dismiss it.
    */
   fun Fragment.showLoading(message: String? = null):QMUITipDialog {
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create(false);
       dialog.show()
       return  dialog;
   }

   fun Fragment.createLoading(message: String? = null):QMUITipDialog{
       val dialog = QMUITipDialog.Builder(context).setTipWord(message ?: "").setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).create(false);
       return dialog;
   }

   /**
    * Maps status codes "1" to "6" to their labels; null and any other code give "".
    */
   fun String?.toStatusName() : String {
       return mapOf(
           "1" to "待确认",
           "2" to "待领取",
           "3" to "已领取",
           "4" to "已失效",
           "5" to "领取失败",
           "6" to "活动结束"
       )[this ?: ""] ?: "";
   }

   /**
    * Does the same kind of lookup for codes "1" to "3"; anything else gives "".
    */
   fun String?.toUserValidName() : String {
       return mapOf("1" to "待登陆",
           "2" to "助力成功",
           "3" to "老用户")[this ?: ""] ?: "";
   }


   /**
    * Keeps the first and last four characters and puts four asterisks between them, e.g.
    * "12345678901" gives "1234****8901". Strings shorter than four characters come back unchanged,
    * and null comes back as "".
    */
   fun String?.mobileToSecret() : String{
       return (this ?: "").let {
            if(it.length >= 4){
                it.substring(0,4) + "****" + it.substring(it.length - 4,it.length)
            }else{
                it
            }
       }
   }

   /**
    * Looks up only the part before the first "."; e.g. "3.1" looks up "3". Arabic-digit and
    * Chinese-numeral keys map to the same label, and unknown keys give "".
    */
   fun String.toGrade(): String {
       return mapOf(
           "1" to "一年级",
           "2" to "二年级",
           "3" to "三年级",
           "4" to "四年级",
           "5" to "五年级",
           "6" to "六年级",
           "7" to "七年级",
           "8" to "八年级",
           "9" to "九年级",
           "一" to "一年级",
           "二" to "二年级",
           "三" to "三年级",
           "四" to "四年级",
           "五" to "五年级",
           "六" to "六年级",
           "七" to "七年级",
           "八" to "八年级",
           "九" to "九年级"
       )[this.split(".").first()] ?: ""
   }

   /**
    * Parses query-style parameters from the text after the last "?"; with no "?", the whole
    * trimmed string is parsed. E.g. "module?id=5&x=1" gives id=5 and x=1.
    */
   fun String.toKeyCodeMap() : Map<String,String>
   {
       val trimmed = this.trim();
       val query = trimmed.split("?").lastOrNull();
       val pairs = query?.split("&") ?: listOf();
       return mutableMapOf<String,String>().apply {
           pairs.forEach {
               val keyValue = it.split("=");
               // Pairs without exactly one "=" are dropped, so "a" and "a=b=c" are skipped; a
               // repeated key keeps its last value.
               if(keyValue.size == 2){
                   this[keyValue[0]] = keyValue[1];
               }
           }
       }
   }

   /**
    * Shows a loading tip and requests the share background for page key. On success it opens the
    * share dialog with codeStr and the first page entry's shareImg, resolved through Api.imageUrl.
    * On failure it closes the loading tip and shows the error message. The request is bound to the
    * activity lifecycle.
    */
   fun AppCompatActivity.shareFriend(key: String, codeStr: String) {
        val  loading = createLoading().apply { show() }
        Network.get(Api.getShareBg, mapOf("partenCode" to Api.partenCode,"pagename" to key),YBNormalShareM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                loading.dismiss();
                YBNomralShareDialog(this,Api.imageUrl(it.checkResult?.resultObject?.pageDataList?.firstOrNull()?.shareImg),codeStr).show()
            },{
                loading.dismiss();
                showError(it.localizedMessage);
            })
   }

   /**
    * Once the network is found reachable, shares the bitmap that [image] draws to [platform], the
    * same bitmap doubling as its thumbnail. A cancel or an error is shown; only a successful share
    * runs [shared].
    */
   fun AppCompatActivity.shareBitmap(platform: SHARE_MEDIA, shared: () -> Unit = {}, image: () -> Bitmap) {
       NetworkUtils.isAvailableAsync {
           // The availability callback may arrive off the main thread, so the drawing and share
           // call are moved back onto the UI thread.
           runOnUiThread{
               if(it){
                   // image() runs only when the network is reachable, and always on the UI thread,
                   // so the poster is never drawn for an offline share.
                   val bitmap = image()
                   val umimage = UMImage(this, bitmap)
                   umimage.setThumb(UMImage(this, bitmap))

                   ShareAction(this)
                           .setPlatform(platform)
                           .withMedia(umimage)
                           .setCallback(object : UMShareListener {
                               // Only a completed share calls shared; onStart does nothing.
                               override fun onResult(p0: SHARE_MEDIA?) {
                                   shared()
                               }

                               override fun onCancel(p0: SHARE_MEDIA?) {
                                   showInfo("已取消")
                               }

                               override fun onStart(p0: SHARE_MEDIA?) {

                               }

                               override fun onError(p0: SHARE_MEDIA?, error: Throwable?) {
                                   showError(error?.localizedMessage ?: "")
                               }
                           })
                           .share()
               }else{
                   showInfo("网络连接似乎断开了！")
               }
           }
       }
   }

   /**
    * type 0 shares to a WeChat chat, and any other value shares to WeChat Moments.
    */
   fun AppCompatActivity.shareQrCode(image: Bitmap, codeStr: String, type: Int) {
       shareBitmap(if (type == 0) SHARE_MEDIA.WEIXIN else SHARE_MEDIA.WEIXIN_CIRCLE) {
           // The QR code for codeStr is 200 by 200 px.
           val qrBitmap = CodeUtils.createImage(codeStr, 200, 200, null)

           val poster = Bitmap.createBitmap(750, 1334, Bitmap.Config.ARGB_8888)
           val canvas = Canvas(poster)
           // The background is scaled to fill the whole 750 by 1334 poster, whatever its own size.
           canvas.drawBitmap(image, null, Rect(0, 0, 750, 1334), null)
           // A left offset of 275 centres the 200 px code, since (750 - 200) / 2 = 275. A top
           // offset of 1028 puts its bottom edge at 1228, which is 106 px above the poster's
           // bottom.
           canvas.drawBitmap(qrBitmap, 275f, 1028f, null)
           poster
       }
    }

   fun AppCompatActivity.shareQrCode(id: Int, codeStr: String, type: Int) {
        // Converts the drawable resource id to a bitmap, then composes the same poster as the
        // bitmap overload.
        val background = ImageUtils.drawable2Bitmap(this.getDrawable(id));
        shareQrCode(background,codeStr,type);
    }

   /**
    * Loads url into this view with Glide; the default placeholder is shown while loading and again
    * on error.
    */
   fun ImageView.loadImageUrl(url: String?,@DrawableRes placeholder: Int? = R.drawable.icon_placeholder)
   {
       if(placeholder != null) {
            Glide.with(this).load(url).error(placeholder).placeholder(placeholder).into(this)
       }else{
            // Passing null for placeholder loads with no placeholder or error image.
            Glide.with(this).load(url).into(this)
       }
   }

   fun String?.defaultValue(fallback : String?) : String?
   {
       // Only null or "" give fallback; a blank string like " " is kept.
       return if(this.isNullOrEmpty()) fallback else this;
   }

   /**
    * Reports whether a service of this app with exactly the given class name is running.
    */
   fun Context.isServiceExisted(className: String): Boolean {
       val activityManager = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

       // Integer.MAX_VALUE asks for every running service rather than a capped list.
       val serviceList = activityManager.getRunningServices(Integer.MAX_VALUE)
       // A service matches only when its uid is the app's and its class name matches exactly.
       val myUid = Process.myUid()
       for (serviceInfo in serviceList) {
           if (serviceInfo.uid == myUid) {
               if (serviceInfo.service.className == className) {
                   return true
               }
           }
       }
       return false  //判断服务是否开启
   }
