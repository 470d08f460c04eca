package com.solnevia.readperson.main.task

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ImageUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.utils.shareBitmap
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.umeng.socialize.bean.SHARE_MEDIA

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

    /** Shares a snapshot of the message; only a successful share closes the sheet. */
    private fun share(platform: SHARE_MEDIA) =
            context.shareBitmap(platform, { pop.dismiss() }) { ImageUtils.view2Bitmap(itemView.findViewById<View>(R.id.ll_content)) }
}
