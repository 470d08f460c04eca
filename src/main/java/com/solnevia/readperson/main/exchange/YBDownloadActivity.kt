/*
 * Shows a resource's download screen. requestForDetail fetches the item's detail and then, chained
 * after it, a share background URL, and refreshView renders them. The title, date, download count,
 * a download or an exchange section, and a list of instruction images appear. Clicks copy the
 * extraction code, log a download action and then open the link, open an exchange dialog that
 * re-fetches on success, or load the share image and hand it to shareQrCode. The back arrow
 * returns result code 10001 carrying hasDownload and ID. info and shareUrl stay null until the
 * first response arrives, so handlers reach them through safe calls.
 */
package com.solnevia.readperson.main.exchange

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.exchange.dialog.YBDownloadExchangeDialog
import com.solnevia.readperson.main.exchange.model.YBInfoDetailM
import com.solnevia.readperson.main.exchange.model.YBScaleImageM
import com.solnevia.readperson.main.mine.model.YBNormalShareM
import com.solnevia.readperson.utils.GlideEngine
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.shareQrCode
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

class YBDownloadActivity: YBBaseActivity() {

    /**
     * Parsed detail for the current item, replaced on every successful detail response; the
     * exchange dialog and all copy handlers read it at click time.
     */
    var info: YBInfoDetailM? = null
    private var id: String? = null
    var shareUrl: String? = null
    /**
     * Becomes true only inside the completion of the type 6 action record, and is reported to the
     * caller by the back arrow.
     */
    var hasDownload = false
    /**
     * Backing list shared with mAdapter; refreshView clears and refills it, then notifies the
     * adapter.
     */
    private val imageList = mutableListOf<YBScaleImageM>()
    private lateinit var mAdapter : BaseQuickAdapter<YBScaleImageM, BaseViewHolder>

    override fun getLayoutId(): Int = R.layout.activity_download

    override fun initView() {
        super.initView()
        // Sent as a string commodityId for the detail request and converted with toIntOrNull for
        // action records, so a non-numeric ID logs a null dataId.
        id = intent.getStringExtra("ID")

        findViewById<TextView>(R.id.tv_nav_title).text = "资料下载"
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            val intent = Intent()
            intent.putExtra("hasDownload", hasDownload)
            intent.putExtra("ID", id)
            setResult(10001, intent)
            this.finish()
        }

        requestForDetail()

        // 第二步：点击百度网盘下载资料
        findViewById<TextView>(R.id.tv_memo_1).setOnClickListener {
            // Only URLs starting with "http" are opened; a null info or url falls through to the
            // "link unavailable" message.
            if (info?.url?.startsWith("http") == true) {
                val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The extraction code goes to the clipboard before the link opens, so it can be
                // pasted on the next page; a missing code copies an empty string.
                val clip: ClipData = ClipData.newPlainText("Label", info?.urlCode ?: "")
                clipboard.setPrimaryClip(clip);
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(info?.url ?: "")
                showLoading()
                // The completion runs on both success and failure, so the loading indicator is
                // dismissed and the link opens even when the record call fails.
                requestToActionRecord(id?.toIntOrNull(), 6, "dt_data_managerment") {
                    dismissLoading()
                    hasDownload = true
                    startActivity(intent)
                }

            } else {
                showInfo("链接不可用")
            }

        }
        // 第一步：复制提取码
        findViewById<TextView>(R.id.tv_code).setOnClickListener {
            val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Label", info?.urlCode ?: "")
            clipboard.setPrimaryClip(clip)
            showInfo("复制成功")
        }
        // 提取码
        findViewById<QMUIRoundButton>(R.id.tv_copy).setOnClickListener {
            val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText("Label", info?.urlCode ?: "")
            clipboard.setPrimaryClip(clip);
            showInfo("复制成功")
        }
        // 兑换资料
        findViewById<ImageView>(R.id.iv_exchange).setOnClickListener {
            // The dialog receives info as it is now, possibly null; re-fetching on success lets
            // refreshView swap the exchange section for the download section.
            YBDownloadExchangeDialog(this, info).apply {
                successBlock = {
                    requestForDetail()
                }
            }.show()
        }
        // 分享
        findViewById<ImageView>(R.id.iv_share_friend).setOnClickListener {
            // shareUrl is only set after the detail chain succeeds. The decoded bitmap and a
            // landing link built from the user id go to shareQrCode, with 0 here and 1 for the
            // moments button as the only difference.
            Glide.with(this).asBitmap().load(shareUrl).skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        this@YBDownloadActivity.shareQrCode(resource, "https://www.app.example/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=2", 0)
                    }
                })
        }
        // 分享朋友圈
        findViewById<ImageView>(R.id.iv_share_pyq).setOnClickListener {
            Glide.with(this).asBitmap().load(shareUrl).skipMemoryCache(true)
                .into(object : SimpleTarget<Bitmap?>() {
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap?>?
                    ) {
                        this@YBDownloadActivity.shareQrCode(resource, "https://www.app.example/H5dist/indexapp.html?uid=${YBStorage.userId}&fxtype=2", 1)
                    }
                })
        }
        findViewById<ImageView>(R.id.tv_collect).setOnClickListener {

            showInfo("功能开发中...")

        }
        // The adapter reads imageList directly, so refreshView mutates that same list instead of
        // replacing it.
        mAdapter = object : BaseQuickAdapter<YBScaleImageM, BaseViewHolder>(R.layout.item_info_image, imageList) {
            override fun convert(helper: BaseViewHolder, item: YBScaleImageM?) {
                val ivImage = helper.getView<ImageView>(R.id.fivImage)

                Glide.with(ivImage).asBitmap().load(Api.imageUrl(item?.image)).skipMemoryCache(true)
                    .into(object : SimpleTarget<Bitmap?>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            // refreshView always builds items with width and height 0, so items
                            // from there always take this branch. The height is the view width
                            // times the bitmap height over the bitmap width. For example, a
                            // 1080-wide view and a 750×1500 bitmap give 2160, and a view not yet
                            // laid out (width 0) gives 0.
                            if (item?.width == 0 || item?.height == 0) {
                                // 如果宽高等于0
                                val width = resource.width
                                val height = resource.height
                                val params = ivImage.layoutParams
                                params.height = (ivImage.width * height * 1.0 / width).toInt()
                                ivImage.layoutParams = params
                            }
                            // The target's bitmap only supplies the aspect ratio; the view is
                            // filled by a second load through loadImageUrl.
                            ivImage.loadImageUrl(Api.imageUrl(item?.image))
                        }
                    })
            }
        }
        findViewById<RecyclerView>(R.id.rcv_list).apply {
            layoutManager = LinearLayoutManager(this@YBDownloadActivity, LinearLayoutManager.VERTICAL, false)
        }
        mAdapter.bindToRecyclerView(findViewById(R.id.rcv_list))
        // The preview list is rebuilt on every click in imageList order, so the clicked position
        // indexes the same image.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val selectList: ArrayList<LocalMedia> = ArrayList()
            imageList.forEach {
                val url = Api.imageUrl(it.image)
                selectList.add(LocalMedia().apply {
                    path = url
                })
            }
            // 预览图片
            PictureSelector.create(this).themeStyle(R.style.picture_default_style).isNotPreviewDownload(true).loadImageEngine(GlideEngine.createGlideEngine()).openExternalPreview(position, selectList)
        }
        // 记录资料下载入口的访问
        requestToActionRecord(id?.toIntOrNull(), 5, "dt_data_managerment")

    }


    /**
     * The share-background request starts only after the detail response is parsed. info is
     * assigned before that request, so if it fails, info is updated but the view is not refreshed
     * and only the error is shown. Both branches dismiss the loading indicator.
     */
    fun requestForDetail() {
        showLoading()
        Network.get(
                url = Api.dataDownloadDetail,
                param = mapOf<String, Any?>(
                        "userId" to YBStorage.userId,
                        "commodityId" to id
                ),
                String::class.java
        ).flatMap{ result ->
            val json = result.checkResult?.resultObject
            // An empty or non-object resultObject is parsed as "{}", which gives a model with
            // default fields rather than leaving info null.
            info = GsonUtils.fromJson(if (json.isNullOrEmpty() || !json.startsWith("{")) "{}" else json, YBInfoDetailM::class.java)
            Network.get(
                    url = Api.getShareBg,
                    param = mapOf<String, Any?>(
                            "partenCode" to Api.partenCode,
                            "pagename" to "infoMain"
                    ),
                    YBNormalShareM::class.java)
        }.bindToLifecycle(this).subscribe(
                {
                    dismissLoading()
                    // Only the first page entry's shareImg is used; an empty or missing list
                    // passes null to Api.imageUrl.
                    shareUrl = Api.imageUrl(it?.checkResult?.resultObject?.pageDataList?.firstOrNull()?.shareImg)
                    refreshView()
                },
                {
                    dismissLoading()
                    showError(it.localizedMessage)
                }
        )
    }

    private fun refreshView() {
        findViewById<TextView>(R.id.tv_title).text = info?.title
        // Shows only the text before the first space, so "day time" becomes "day".
        findViewById<TextView>(R.id.tv_date).text = info?.createTime?.split(" ")?.firstOrNull()
        findViewById<TextView>(R.id.tv_download_count).text = info?.downloadCount?.toString()
        // Download is shown when the item is paid (isPay 1) or free (exchangePoints 0). The
        // exchange section and its button take the opposite state, so exactly one of the two
        // groups is visible. A null info hides download and shows exchange.
        findViewById<RelativeLayout>(R.id.rl_download).visibility = if (info?.isPay == 1 || info?.exchangePoints == 0) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_exchange).visibility = if (findViewById<RelativeLayout>(R.id.rl_download).visibility != View.VISIBLE) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_exchange_btn).visibility = if (findViewById<RelativeLayout>(R.id.rl_exchange).visibility == View.VISIBLE) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.tv_memo_1).apply {
            SpanUtils.with(this)
                .append("第二步：点击\"")
                .setForegroundColor(Color.parseColor("#333333"))
                .append("百度网盘")
                .setForegroundColor(Color.parseColor("#3c8cff"))
                .append("\"下载资料")
                .setForegroundColor(Color.parseColor("#333333"))
                .setFontSize(16, true)
                .create()
        }
        // Rewritten on every refresh so the shown code matches the code the copy handlers put on
        // the clipboard.
        findViewById<TextView>(R.id.tv_code).text = "第一步：复制提取码：${info?.urlCode ?: ""}"
        // 设置图片
        imageList.clear()
        // instructionsImg is comma-separated. A null value yields no items, while an empty string
        // yields one item with an empty image path.
        imageList.addAll(info?.instructionsImg?.split(",")?.map { YBScaleImageM(0, 0, it) } ?: emptyList())
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Logs a user action for an item. The response body is ignored, and complete, if given,
     * receives true on success and false on error. The subscription is bound to the activity
     * lifecycle, so the callback may not run once the activity is gone.
     */
    fun requestToActionRecord(dataId: Int?,
                              actionType: Int,
                              tableName: String,
                              complete: ((Boolean)->Unit)? = null) {
        Network.get(
                url = Api.actionRecord,
                param = mapOf<String, Any?>(
                        "partenCode" to Api.partenCode,
                        "userId" to YBStorage.userId,
                        "dataId" to dataId,
                        "dataType" to actionType,
                        "tablename" to tableName
                ),
                Any::class.java
        ).bindToLifecycle(this).subscribe(
                {
                    complete?.invoke(true)
                },
                {
                    complete?.invoke(false)
                }
        )
    }
}
