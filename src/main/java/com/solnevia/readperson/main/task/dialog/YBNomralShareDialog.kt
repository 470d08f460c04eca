package com.solnevia.readperson.main.task.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.shareBitmap
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.bean.SHARE_MEDIA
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
        ivQrCode.setImageBitmap(CodeUtils.createImage(qrCodeStr, 400, 400, null))
        // Each button captures rl_content exactly as it is drawn at tap time, so the shared image
        // holds only what the preview and QR code show by then. Only a successful share closes the
        // sheet; after a cancel or an error it stays open so the user can try again.
        itemView.findViewById<ImageView>(R.id.tv_wx).setOnClickListener {
            context.shareBitmap(SHARE_MEDIA.WEIXIN, { pop.dismiss() }) { ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content)) }
        }
        itemView.findViewById<ImageView>(R.id.tv_wx_c).setOnClickListener {
            context.shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE, { pop.dismiss() }) { ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.rl_content)) }
        }
    }

    fun show() {
        pop.show()
    }
}
