/*
 * Shows and edits the logged-in user's profile: nickname, sex, birthday and avatar. On start it
 * fetches the user record, stores it in YBStorage.loginUser and fills the form from it. The sex
 * toggles, birthday picker and image picker then change isMale, the birthday field and filePath.
 * Submit reads those back, uploads them with the optional image, and on success fetches the
 * profile again before finishing, so the stored user matches what was sent.
 */
package com.solnevia.readperson.main.mine

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.utils.GlideEngine
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.defaultValue
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showSuccess
import com.solnevia.readperson.utils.network.Network
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import java.io.File

class YBUserInfoActivity: YBBaseActivity() {

    /**
     * Keeps the two check icons mutually exclusive and records the choice in isMale, which submit
     * turns into 1 for male or 2 for female.
     */
    private fun setMale(value: Boolean) {
        findViewById<ImageView>(R.id.iv_male).setImageResource(if (value) R.drawable.icon_info_yes else R.drawable.icon_info_no)
        findViewById<ImageView>(R.id.iv_female).setImageResource(if (value) R.drawable.icon_info_no else R.drawable.icon_info_yes)
        isMale = value
    }
    /**
     * Stays empty until an image is picked, and then submit sends no file.
     */
    var filePath: String = ""
    private var isMale: Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.activity_user_info
    }

    override fun initView() {
        super.initView()
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(R.id.tv_nav_title).text = "我的资料"
        // Passes null so the first load only fills the form, with no follow-up action.
        requestForUserInfo(null)

        findViewById<LinearLayout>(R.id.ll_male).setOnClickListener {
            setMale(true)
        }

        findViewById<LinearLayout>(R.id.ll_female).setOnClickListener {
            setMale(false)
        }

        findViewById<TextView>(R.id.tv_change).setOnClickListener {
            showSelector()
        }

        findViewById<QMUIRadiusImageView>(R.id.iv_head).setOnClickListener {
            showSelector()
        }

        findViewById<LinearLayout>(R.id.ll_birthday).setOnClickListener {
            showBirthdayAlert()
        }

        findViewById<EditText>(R.id.et_birthday).setOnClickListener {
            showBirthdayAlert()
        }

        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            val nickName = findViewById<EditText>(R.id.et_nickname).text.toString().trim()
            val sex = if (isMale) 1 else 2
            val birthDay = findViewById<EditText>(R.id.et_birthday).text.toString().trim()
            var file: File? = null
            // A file is attached only when a new avatar was picked; otherwise only the text fields
            // go up.
            if (filePath.length>0) {
                file = FileUtils.getFileByPath(filePath)
            }
            val map = mapOf(
                "userName" to nickName,
                "userId" to YBStorage.userId,
                "sex" to sex,
                "birthDay" to birthDay
            )
            showLoading()
            Network.uploadData<Any>(Api.uploadInfo,map,file,Any::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // requestForUserInfo runs its callback after both success and failure, so the
                    // screen closes after the refresh whichever way it ends.
                    showSuccess("修改成功"){
                        requestForUserInfo {
                            finish()
                        }
                    }
                },{
                    dismissLoading()
                    showError(it.localizedMessage)
                })
        }
    }

    private fun showBirthdayAlert() {
        // The date goes into the field as yyyy-MM-dd; a pick of 5 March 2000 becomes 2000-03-05,
        // the text submit sends as birthDay.
        val timePicker = TimePickerBuilder(this) { date, v ->//选中事件回调
            findViewById<EditText>(R.id.et_birthday).setText(TimeUtils.date2String(date, "yyyy-MM-dd"))
        }.build()
        timePicker.show()
    }

    private fun showSelector() {
        QMUIBottomSheet.BottomListSheetBuilder(this)
            .addItem("相册")
            .addItem("拍照")
            .setTitle("请选择")
            .setOnSheetItemClickListener { dialog, _, _, text ->
                dialog.dismiss()
                // openCamera opens the gallery for 1 and the camera for anything else, so "相册"
                // maps to 1 and the other item to 0.
                if (text == "相册") {
                    openCamera(1)
                }else {
                    openCamera(0)
                }
            }
            .build()
            .show()

    }
    /**
     * Both branches share the same options: one image, cropped to a square, no rotation,
     * compressed. The result goes to handlePickerList.
     */
    private fun openCamera(type: Int) {
        if (type == 0) {
            PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
        } else {
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
        }.loadImageEngine(GlideEngine.createGlideEngine())
            .maxSelectNum(1)
            .minSelectNum(1)
            .showCropGrid(true)
            .enableCrop(true)
            .withAspectRatio(1,1)
            .rotateEnabled(false)
            .compress(true)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result != null) {
                        handlePickerList(result)
                    }
                }

                // Cancelling leaves filePath and the shown avatar unchanged.
                override fun onCancel() {
                }
            })

    }
    private fun handlePickerList(result: List<LocalMedia>) {
        var path: String = ""
        // maxSelectNum(1) means one item is expected; if several arrive, the last one's path wins.
        // The compressed copy is preferred when compression ran.
        result.forEach {
            if (it.isCompressed) {
                path = it.compressPath
            } else {
                path = it.path
            }
        }
        filePath = path
        findViewById<QMUIRadiusImageView>(R.id.iv_head).apply {
            // Shows the local file at once; the server's image URL is only loaded after submit
            // fetches the profile again.
            loadImageUrl(path)
        }
    }

    /**
     * Fetches the user by stored id and on success overwrites YBStorage.loginUser with
     * resultObject, which may be null, then redraws the form.
     */
    fun requestForUserInfo(complete: (()-> Unit)?) {
        showLoading()
        val map = mapOf("userId" to YBStorage.userId)
        Network.get(Api.getUserInfo, map, YBLoginUserM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                YBStorage.loginUser = it.checkResult?.resultObject
                refreshView()
                complete?.invoke()
            },{
                dismissLoading()
                showError(it.localizedMessage)
                complete?.invoke()
            })
    }

    private fun refreshView() {
        YBStorage.loginUser.let { user ->
            findViewById<QMUIRadiusImageView>(R.id.iv_head).apply {
                loadImageUrl(Api.imageUrl(user?.imageUrl))
            }
            findViewById<EditText>(R.id.et_nickname).apply {
                // userName wins when non-null; otherwise nickname goes through defaultValue with
                // phone as its fallback.
                setText(user?.userName ?: user?.nickname.defaultValue(user?.phone))
            }
            findViewById<EditText>(R.id.et_realname).apply {
                // The real-name field is cleared on every refresh and is never sent on submit.
                setText("")}
            // Any sex other than 2, including null when no user is stored, shows as male.
            setMale(user?.sex != 2)
            findViewById<EditText>(R.id.et_birthday).apply {
                setText(user?.birthDay)
            }


        }
    }
}
