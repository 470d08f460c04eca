package com.solnevia.readperson.main.task

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.solnevia.readperson.R
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

/**
 * Bottom sheet that shows a message and shares a snapshot of it to WeChat, like
 * YBNomralShareDialog. complete runs once the sheet is dismissed, whether after a share or not.
 */
class YBNewShareDialog(val context: AppCompatActivity) {

    val pop = QMUIBottomSheet(context)
    val itemView: View = LayoutInflater.from(context).inflate(R.layout.dialog_new_share, null)

    init {
        pop.addContentView(itemView)
        itemView.findViewById<View>(R.id.tv_wx).setOnClickListener { share(SHARE_MEDIA.WEIXIN) }
        itemView.findViewById<View>(R.id.tv_wx_c).setOnClickListener { share(SHARE_MEDIA.WEIXIN_CIRCLE) }
    }

    fun show(message: String, complete: () -> Unit) {
        itemView.findViewById<TextView>(R.id.tv_content).text = message
        pop.setOnDismissListener { complete() }
        pop.show()
    }

    private fun share(platform: SHARE_MEDIA) {
        NetworkUtils.isAvailableAsync(Utils.Consumer<Boolean> {
            context.runOnUiThread {
                if (it) {
                    val bitmap = ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.ll_content))
                    val umImage = UMImage(context, bitmap)
                    umImage.setThumb(UMImage(context, bitmap))
                    ShareAction(context)
                            .setPlatform(platform)
                            .withMedia(umImage)
                            .setCallback(object : UMShareListener {
                                // Only a successful share closes the sheet.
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
