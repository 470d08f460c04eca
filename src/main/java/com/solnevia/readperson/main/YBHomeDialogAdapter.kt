/*
 * Shows a popup that cannot be cancelled by touch or back, displaying the first page entry's
 * popupImg and acting on a tap of that image. The tap either saves the image as a JPEG under
 * external storage (urlType "5") or hands url, originalId and urlType to startActivityByKeyCode.
 * Glide delivers the bitmap asynchronously into preview, so a save tap before loading finishes
 * shows a failure toast instead. The constructor builds and wires the dialog, and show() must be
 * called to display it.
 */
package com.solnevia.readperson.main

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBNormalShareM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import java.io.File

class YBHomeDialogAdapter (private val context: AppCompatActivity, val data: YBNormalShareM){

    private val dialog: QMUIDialog

    init {
        // The dialog is created before setupView runs, because setupView looks up all its views
        // inside it.
        dialog = QMUIDialog.CustomDialogBuilder(context).setLayout(R.layout.dialog_home).setCanceledOnTouchOutside(false).setCancelable(false).create()
        setupView()
    }

    fun show() {
        dialog.show()
    }

    /**
     * Stays null until Glide's onResourceReady fires, and the save branch reads it at tap time.
     */
    private var preview: Bitmap? = null

    private fun setupView() {
        val ivClose = dialog.findViewById<ImageView>(R.id.iv_close)
        ivClose.setOnClickListener {
            dialog.dismiss()
        }
        // Giving the root's parent the clear colour keeps a background behind the custom layout
        // from showing.
        val rootView = dialog.findViewById<View>(R.id.rootView)
        (rootView.parent as? View)?.setBackgroundResource(R.color.clear)

        val ivImg = dialog.findViewById<ImageView>(R.id.iv_img)
        ivImg.setOnClickListener {
            // Only the first page entry is used; a null or empty list yields an empty url, and the
            // tap is then ignored.
            val firstPage = data.pageDataList?.firstOrNull()
            val urlToJump = firstPage?.url ?: ""
            val urlTypeToJump = firstPage?.urlType ?: ""
            val originalIdToJump = firstPage?.originalId

            // With an empty url the dialog stays open and nothing else happens.
            if (urlToJump.isNotEmpty()) {
                dialog.dismiss()

                // urlType "5": save the popup image instead of opening a page
                if (urlTypeToJump == "5") {
                    preview?.also { img ->
                        PermissionUtils.permission(PermissionConstants.STORAGE).callback(object : PermissionUtils.SimpleCallback {
                            override fun onGranted() {
                                // Files go into a "youban" folder at the top of external storage,
                                // created if missing, and are named by current milliseconds plus
                                // ".jpg".
                                val storeDirectory = Environment.getExternalStorageDirectory().absolutePath + File.separator + "youban"
                                FileUtils.createOrExistsDir(storeDirectory)
                                val filePath: String = storeDirectory + File.separator + System.currentTimeMillis().toString() + ".jpg"
                                ImageUtils.save(img, filePath, Bitmap.CompressFormat.JPEG)

                                ToastUtils.showShort("图片已保存，路径为" + filePath)
                                // The media scanner broadcast lets gallery apps pick up the new
                                // file.
                                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(filePath))))
                            }

                            override fun onDenied() {
                                ToastUtils.showShort("权限已拒绝")
                            }

                        }).request()
                    } ?: run {
                        ToastUtils.showShort("图片下载失败，无法保存")
                    }
                } else {
                    context.startActivityByKeyCode(urlToJump, originalIdToJump, urlTypeToJump)
                }
            }
        }
        // The bitmap is loaded through a custom target so it can be kept in preview for saving,
        // and the memory cache is skipped for this load.
        Glide.with(context).asBitmap().skipMemoryCache(true).load(Api.imageUrl(data.pageDataList?.firstOrNull()?.popupImg)).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                ivImg.setImageBitmap(resource)
                val originWidth = resource.width.toDouble()
                val originHeight = resource.height.toDouble()
                val width = ivImg.width
                ivImg.layoutParams.let {
                    // The height keeps the image's aspect ratio at the view's current width: width
                    // 600 with a 1080x1920 image gives 600*1920/1080 = 1066.
                    it.height = ((width * 1.0 * originHeight) / originWidth).toInt()
                    ivImg.layoutParams = it
                }
                preview = resource
            }
        })
        // The same URL is also passed to loadImageUrl for ivImg, separately from the Glide target
        // above.
        ivImg.loadImageUrl(Api.imageUrl(data.pageDataList?.firstOrNull()?.popupImg))
    }
}
