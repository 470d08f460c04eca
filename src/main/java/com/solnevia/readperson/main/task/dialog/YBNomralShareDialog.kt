package com.solnevia.readperson.main.task.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.solnevia.readperson.R
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * Bottom sheet that shares a snapshot of the background image plus a QR code of qrCodeStr to
 * WeChat.
 */
class YBNomralShareDialog(val context: AppCompatActivity, val bgUrl: String, val qrCodeStr: String) {

    val pop = QMUIBottomSheet(context)
    val itemView: View

    init {
        itemView = LayoutInflater.from(context).inflate(R.layout.dialog_normal_share, null)
        pop.addContentView(itemView)
        setupView()
    }

    private lateinit var ivPreview: ImageView
    private lateinit var ivQrCode: ImageView

    private fun setupView() {
        ivPreview = itemView.findViewById<ImageView>(R.id.iv_preview)
        ivPreview.loadImageUrl(bgUrl)
        ivQrCode = itemView.findViewById<ImageView>(R.id.iv_qrcode)
        // Encodes qrCodeStr as a 400×400 px bitmap with no logo in the centre.
        val bitmap = CodeUtils.createImage(qrCodeStr, 400, 400, null)
        ivQrCode.setImageBitmap(bitmap)
        itemView.findViewById<ImageView>(R.id.tv_wx).setOnClickListener {
            NetworkUtils.isAvailableAsync(Utils.Consumer<Boolean> {
                // Both the capture and the share touch views, so they run on the main thread
                // whatever thread the availability callback arrives on.
                context.runOnUiThread {
                    if (it) {
                        // Captures rl_content exactly as it is drawn at tap time, so the shared
                        // image holds only what the preview and QR code show by then.
                        val bitmap = ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content))
                        val umImage = UMImage(context, bitmap)
                        // The full-size capture also serves as its own thumbnail.
                        val thumb = UMImage(context, bitmap)
                        umImage.setThumb(thumb)
                        ShareAction(context)
                                .setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(umImage)
                                .setCallback(object : UMShareListener {
                                    // Only a successful share closes the sheet; after a cancel or
                                    // an error it stays open so the user can try again.
                                    override fun onResult(p0: SHARE_MEDIA?) {
                                        pop.dismiss()
                                    }

                                    override fun onCancel(p0: SHARE_MEDIA?) {
                                        context.showInfo("已取消")
                                    }

                                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                        // A null throwable shows an empty error message.
                                        context.showError(p1?.localizedMessage ?: "")
                                    }

                                    override fun onStart(p0: SHARE_MEDIA?) {
                                    }

                                })
                                .share()
                    } else {
                        context.showInfo("网络连接似乎断开了！")
                    }
                }
            })
        }
        // Same flow as the WeChat button above; only the target platform differs, so changes to
        // one usually belong in both.
        itemView.findViewById<ImageView>(R.id.tv_wx_c).setOnClickListener {
            NetworkUtils.isAvailableAsync(Utils.Consumer<Boolean> {
                context.runOnUiThread {
                    if (it) {
                        val bitmap = ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content))
                        val umImage = UMImage(context, bitmap)
                        val thumb = UMImage(context, bitmap)
                        umImage.setThumb(thumb)
                        ShareAction(context)
                                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(umImage)
                                .setCallback(object : UMShareListener {
                                    override fun onResult(p0: SHARE_MEDIA?) {
                                        pop.dismiss()
                                    }

                                    override fun onCancel(p0: SHARE_MEDIA?) {
                                        context.showInfo("已取消")
                                    }

                                    override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                                        context.showError(p1?.localizedMessage ?: "")
                                    }

                                    override fun onStart(p0: SHARE_MEDIA?) {
                                    }

                                })
                                .share()
                    } else {
                        context.showInfo("网络连接似乎断开了！")
                    }
                }
            })
        }
    }

    fun show() {
        pop.show()
    }
}
