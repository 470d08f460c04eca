/*
 * Builds a bottom sheet showing an activity poster, the logged-in user's avatar and name, and a QR
 * code made from qrCodeStr, then lets the user share that card as an image to WeChat chat or
 * moments. The constructor creates the sheet, inflates its content and wires every view in
 * setupView, so a new instance only needs show(). The poster comes from whichever of two activity
 * models info holds, and the QR bitmap is generated locally.
 */
package com.solnevia.readperson.main.task.dialog

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBMyActivityM
import com.solnevia.readperson.main.task.model.YBActivityListM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.shareBitmap
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.bean.SHARE_MEDIA
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.jetbrains.anko.find
import org.jetbrains.anko.imageBitmap

/**
 * info is checked by type during setup, so any other value, including null, leaves the preview
 * image unloaded.
 */
class YBActivityShareDialog(val context: AppCompatActivity, val info: Any?, val qrCodeStr: String) {
    private lateinit var ivPreview: ImageView
    private lateinit var ivHead: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivQrCode: ImageView
    val pop: QMUIBottomSheet
    val itemView: View

    /**
     * pop and itemView must be assigned before setupView runs, because setupView reads itemView
     * and the share handlers dismiss pop.
     */
    init {
        pop = QMUIBottomSheet(context)
        itemView = LayoutInflater.from(context).inflate(R.layout.dialog_activity_share, null)
        pop.addContentView(itemView)
        setupView()
    }

    private fun setupView() {
        ivPreview = itemView.findViewById(R.id.iv_preview)
        ivHead = itemView.findViewById(R.id.iv_head)
        tvName = itemView.findViewById(R.id.tv_name)
        ivQrCode = itemView.findViewById(R.id.iv_qrcode)
        if (info is YBActivityListM.Activity) {
            ivPreview.loadImageUrl(Api.imageUrl(info.imgPath))
        } else if (info is YBMyActivityM.MyActivity) {
            ivPreview.loadImageUrl(Api.imageUrl(info.activity?.imgPath))
        }
        // Both lines use safe calls, so with no logged-in user a null value is passed on and the
        // name shows as empty text.
        ivHead.loadImageUrl(Api.imageUrl(YBStorage.loginUser?.imageUrl))
        tvName.text = YBStorage.loginUser?.name
        // The QR code is drawn at a fixed 400 by 400 pixels, with no logo passed.
        ivQrCode.imageBitmap = CodeUtils.createImage(qrCodeStr, 400, 400, null)
        // Each button captures rl_content as currently drawn, so the shared image holds whatever
        // preview, avatar and QR code are shown at tap time. Only success closes the sheet; cancel
        // and error keep it open so the user can try again.
        itemView.find<ImageView>(R.id.tv_wx).setOnClickListener {
            context.shareBitmap(SHARE_MEDIA.WEIXIN, { pop.dismiss() }) { ImageUtils.view2Bitmap(itemView.find(R.id.rl_content)) }
        }
        itemView.find<ImageView>(R.id.tv_wx_c).setOnClickListener {
            context.shareBitmap(SHARE_MEDIA.WEIXIN_CIRCLE, { pop.dismiss() }) { ImageUtils.view2Bitmap(itemView.find(R.id.rl_content)) }
        }
    }

    fun show() {
        pop.show()
    }
}
