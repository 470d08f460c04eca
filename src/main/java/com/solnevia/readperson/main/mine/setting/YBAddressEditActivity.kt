/*
 * Collects a delivery address from a form and sends it, with the stored user id, to the
 * add-address endpoint. The province, city and district are kept in provinceStr, cityStr and
 * areaStr. They can be filled either from the region picker sheet or from the last cached location
 * fix. Locating starts once the location permission is granted. Each fix stops the client, so the
 * locate button starts it again until a fix with an address arrives. A successful save returns
 * result code 1002 and closes the screen.
 */
package com.solnevia.readperson.main.mine.setting

import android.view.View
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.dialog.YBAdCodeSheet
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.showSuccess
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_address_edit.*
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.textColorResource

class YBAddressEditActivity : YBBaseActivity() {

    /**
     * Taken from the ADDRESS intent extra. When it is empty, the screen shows the add title and
     * hides the delete row; otherwise it shows the edit title and the delete row.
     */
    private var info = ""
    /**
     * Holds the last fix that had a non-empty address string, and stays null until one arrives.
     * The locate button uses it to choose between filling the fields and locating again.
     */
    private var location: BDLocation? = null
    /**
     * These three values are always set together, either by the picker or by the locate button. A
     * fix with a null province, city or district leaves that value null, so saving is refused.
     */
    var provinceStr: String? = null
    var cityStr: String? = null
    var areaStr: String? = null

    private val locationClient: LocationClient by lazy {
        LocationClient(application)
    }
    /**
     * The sheet is built on the first tap. Its completion joins the three names with no separator,
     * so picks A, B and C show as "ABC".
     */
    private val adCodeSheet: YBAdCodeSheet by lazy {
        YBAdCodeSheet(this).apply {
            complete = { province, city, district ->
                provinceStr = province.name
                cityStr = city.name
                areaStr = district.name
                et_user_area.setText("${province.name}${city.name}${district.name}")
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_address_edit

    override fun initView() {
        super.initView()
        info = intent.getStringExtra("ADDRESS") ?: ""
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = if (info.isEmpty()) "新增收货地址" else "编辑收货地址"
        tv_nav_right.text = "保存"
        tv_nav_right.textColorResource = R.color.nav_blue
        ll_delete.visibility = if (info.isEmpty()) View.GONE else View.VISIBLE
        // Must run before the permission request, because onGranted starts the client and the
        // client needs its options and listener in place first.
        setupLocation()
        PermissionUtils.permission(PermissionConstants.LOCATION).callback(object : PermissionUtils.SimpleCallback {
            override fun onGranted() {
                locationClient.start()
            }

            override fun onDenied() {
                QMUIDialog.MessageDialogBuilder(this@YBAddressEditActivity)
                    .setMessage("定位权限已拒绝，前往开启？")
                    .addAction("取消", QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
                    .addAction("前往", QMUIDialogAction.ActionListener { dialog, _ ->
                        dialog.dismiss()
                        // Opens this app's system settings and then closes the form instead of
                        // waiting for the user to come back.
                        PermissionUtils.launchAppDetailsSettings()
                        finish()
                    })
                    .setTitle("提醒")
                    .show()
            }
        }).request()
        ll_dist.setOnClickListener { adCodeSheet.show() }
        et_user_area.setOnClickListener { adCodeSheet.show() }
        tv_location.setOnClickListener {
            // When there is no cached fix, or the fix has no address, tapping starts another
            // single fix and the result only fills the location labels. A second tap then copies
            // that fix into the fields.
            if (location?.addrStr.isNullOrEmpty()) {
                locationClient.start()
            } else {
                et_user_area.setText("${location?.province ?: ""}${location?.city ?: ""}${location?.district ?: ""}")
                // Joins town, street and street number, with any null part becoming empty.
                et_user_address.setText("${location?.town ?: ""}${location?.street ?: ""}${location?.streetNumber ?: ""}")
                provinceStr = location?.province
                cityStr = location?.city
                areaStr = location?.district
            }
        }
        iv_switch.setOnClickListener {
            // The flag and the icon are flipped together so they always match.
            isDefault = !isDefault
            iv_switch.imageResource = if (isDefault) R.drawable.icon_switch_on else R.drawable.icon_switch_off
        }
        tv_nav_right.setOnClickListener {
            // The checks run in order, and the first empty field shows its hint and stops the
            // save, so only one hint appears per tap.
            val receiver = et_user_name.text.toString().trim()
            if (receiver.isEmpty()) {
                showInfo("收货人姓名不能为空")
                return@setOnClickListener
            }
            val phone = et_user_mobile.text.toString().trim()
            if (phone.isEmpty()) {
                showInfo("收货人手机号码不能为空")
                return@setOnClickListener
            }
            if (provinceStr.isNullOrEmpty()) {
                showInfo("省份不能为空")
                return@setOnClickListener
            }
            if (cityStr.isNullOrEmpty()) {
                showInfo("城市不能为空")
                return@setOnClickListener
            }
            if (areaStr.isNullOrEmpty()) {
                showInfo("区域不能为空")
                return@setOnClickListener
            }
            val address = et_user_address.text.toString().trim()
            if (address.isEmpty()) {
                showInfo("详细地址不能为空")
                return@setOnClickListener
            }
            showLoading()
            // Bound to the activity lifecycle so results are not handled after it is destroyed.
            // The body is typed as Any, so only success or failure is used here.
            Network.get(
                Api.addAddress,
                mapOf(
                    "province" to provinceStr,
                    "city" to cityStr,
                    "area" to areaStr,
                    "address" to address,
                    "phone" to phone,
                    "receiver" to receiver,
                    "userId" to YBStorage.userId
                ), Any::class.java
            ).bindToLifecycle(this).subscribe({
                dismissLoading()
                // The result code is set and the screen closed only in the success message's
                // callback.
                showSuccess("添加成功") {
                    setResult(1002)
                    finish()
                }
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
        }
    }

    /**
     * This initializer runs at construction even though it is declared below initView, so the flag
     * is true before any tap.
     */
    private var isDefault = true

    override fun onDestroy() {
        // Stops the client before the base teardown so no fix is delivered to a destroyed
        // activity.
        locationClient.stop()
        super.onDestroy()
    }

    private fun setupLocation() {
        val option = LocationClientOption()
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.setCoorType("bd09ll")
        // A span of 0, together with the stop in the listener, gives one fix per start.
        option.setScanSpan(0)
        option.setOpenGps(true)
        option.setIsNeedLocationDescribe(true)
        option.setIgnoreKillProcess(false)
        option.setEnableSimulateGps(false)
        option.setIsNeedAddress(true)
        locationClient.locOption = option
        locationClient.registerLocationListener(object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation?) {
                // Stopping first means each start yields at most one callback, even when the fix
                // has no address.
                locationClient.stop()
                location?.apply {
                    // A fix with no address shows an error and leaves the previous cached fix in
                    // place.
                    if (location.addrStr.isNullOrEmpty()) {
                        showError("定位失败，请检查是否开启定位")
                        return
                    }
                    LogUtils.e(
                        location.addrStr, location.country,
                        location.province, location.city,
                        location.district, location.street,
                        location.adCode, location.town, location.locationDescribe
                    )
                    tv_location_name.text = locationDescribe
                    tv_location_address.text = location.addrStr
                    // Cached only after the address check passes, which is the state the locate
                    // button relies on.
                    this@YBAddressEditActivity.location = location
                }
            }
        })
    }
}
