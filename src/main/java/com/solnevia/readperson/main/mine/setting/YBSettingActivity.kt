/*
 * Builds a settings screen as one RecyclerView whose rows live in dataList. Each row carries a
 * type number and a text payload, "label|||value" when it has a value. initView fills placeholder
 * rows and wires the adapter and click handling. A settings request then fills settingInfo, stores
 * the protocol address in YBStorage and makes refreshView rebuild the rows with contact entries.
 * Row clicks dispatch first on type and then on the exact label text, so row labels and click
 * cases must match. A second request checks for a newer app version on demand.
 */
package com.solnevia.readperson.main.mine.setting

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.launch.YBLoginActivity
import com.solnevia.readperson.launch.dialog.YBProtocolDialogAdapter
import com.solnevia.readperson.main.mine.model.YBAppSettingInfoM
import com.solnevia.readperson.main.mine.model.YBCheckVersionM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.showInfo
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.Network
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.startActivity

class YBSettingActivity : YBBaseActivity() {
    /**
     * Rows are rendered from dataList, and refreshView calls notifyDataSetChanged on this adapter
     * after editing that list; lateinit, so it must be assigned in initView before refreshView
     * runs.
     */
    private lateinit var adapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Stays null until the settings request succeeds; every read goes through ?. so a missing
     * config only drops the contact rows.
     */
    private var settingInfo: YBAppSettingInfoM.AppConfig? = null
    /**
     * Row types: 0 is a plain clickable label, 1 a contact "label|||value" entry, 2 the read-only
     * version row, 3 the logout row with empty data.
     */
    val dataList: MutableList<YBHomeAdapterEntity> = mutableListOf()

    /**
     * Fetches the app settings for Api.partenCode; bindToLifecycle ties the subscription to this
     * activity's lifecycle, and both success and error paths dismiss the loading indicator.
     */
    private fun requestForSettingInfo() {
        showLoading()
        Network.get(
            Api.appSettingInfo,
            mapOf("partenCode" to Api.partenCode),
            YBAppSettingInfoM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                settingInfo = it.checkResult?.resultObject?.appConfig
                // Overwrites any earlier value with "" when the server gives none, so the
                // agreement rows then report the address as missing instead of using an older
                // value.
                YBStorage.protocolWebsite = settingInfo?.protocolWebsite ?: ""
                refreshView()
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    /**
     * Clears and rebuilds every row so repeated responses never duplicate entries; contact rows
     * come first, then the fixed rows in the same order initView uses.
     */
    private fun refreshView() {
        dataList.clear()
        // Each contact row is added only for a non-null, non-empty field, e.g. phone "400-1234"
        // gives "客服电话|||400-1234"; with settingInfo null none of the four appear.
        if (!settingInfo?.phone.isNullOrEmpty()) {
            dataList.add(
                YBHomeAdapterEntity(
                    1,
                    "客服电话|||${settingInfo?.phone}"
                )
            )
        }
        if (!settingInfo?.email.isNullOrEmpty()) {
            dataList.add(
                YBHomeAdapterEntity(
                    1,
                    "Email|||${settingInfo?.email}"
                )
            )
        }
        if (!settingInfo?.officialAcounts.isNullOrEmpty()) {
            dataList.add(
                YBHomeAdapterEntity(
                    1,
                    "公众号|||${settingInfo?.officialAcounts}"
                )
            )
        }
        if (!settingInfo?.officialWebsite.isNullOrEmpty()) {
            dataList.add(
                YBHomeAdapterEntity(
                    1,
                    "官网|||${settingInfo?.officialWebsite}"
                )
            )
        }
        dataList.add(YBHomeAdapterEntity(0, "收货地址"))
        dataList.add(
            YBHomeAdapterEntity(
                0,
                "用户协议"
            )
        )
        dataList.add(
            YBHomeAdapterEntity(
                0,
                "隐私协议"
            )
        )
        // The version text follows "|||" so convert shows it as the subtitle of a type 2 row.
        dataList.add(YBHomeAdapterEntity(2, "版本信息|||${AppUtils.getAppVersionName()}"))
        dataList.add(YBHomeAdapterEntity(0, "检查更新"))
        // The logout row always goes last.
        dataList.add(YBHomeAdapterEntity(3, ""))
        adapter.notifyDataSetChanged()
    }

    /**
     * This layout must contain the nav title, back button, rcv_normal and refresh_layout views
     * looked up in initView.
     */
    override fun getLayoutId(): Int = R.layout.activity_normal_recyclerview

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_nav_title).text = "设置"
        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener { finish() }

        // Sent before the placeholder rows exist; the rows added below are what shows until
        // refreshView replaces them.
        requestForSettingInfo()

        dataList.add(
            YBHomeAdapterEntity(
                0,
                "收货地址"
            )
        )
        dataList.add(
            YBHomeAdapterEntity(
                0,
                "用户协议"
            )
        )
        dataList.add(
            YBHomeAdapterEntity(
                0,
                "隐私协议"
            )
        )
        dataList.add(YBHomeAdapterEntity(2, "版本信息|||${AppUtils.getAppVersionName()}"))
        dataList.add(YBHomeAdapterEntity(0, "检查更新"))
        dataList.add(YBHomeAdapterEntity(3, ""))

        // Types 0, 1 and 2 share one row layout and differ only in the view visibilities set in
        // convert; type 3 uses the logout layout and convert sets nothing for it.
        adapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(dataList) {
            init {
                addItemType(0, R.layout.item_normal_list)
                addItemType(1, R.layout.item_normal_list)
                addItemType(2, R.layout.item_normal_list)
                addItemType(3, R.layout.item_setting_logout)
            }

            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // For "版本信息|||2.3.1" title is "版本信息" and sub "2.3.1"; for a label with no "|||",
                // such as "收货地址", title and sub are both the whole label.
                val message = ((item?.data as? String) ?: "")
                val title = message.split("|||").firstOrNull() ?: ""
                val sub = message.split("|||").lastOrNull() ?: ""
                when (item?.type) {
                    0 -> {
                        // Type 0 clears the subtitle because sub would otherwise repeat the label.
                        helper
                            .setGone(R.id.line_space_1, false)
                            .setGone(R.id.line_space_10, true)
                            .setGone(R.id.iv_arrow, true)
                            .setText(R.id.tv_title, title)
                            .setText(R.id.tv_sub_title, "")
                    }

                    1 -> {
                        helper
                            .setGone(R.id.line_space_1, true)
                            .setGone(R.id.line_space_10, false)
                            .setGone(R.id.iv_arrow, false)
                            .setText(R.id.tv_title, title)
                            .setText(R.id.tv_sub_title, sub)
                    }

                    // Same spacer settings as type 0, but with the type 1 arrow setting and a
                    // subtitle.
                    2 -> {
                        helper
                            .setGone(R.id.line_space_1, false)
                            .setGone(R.id.line_space_10, true)
                            .setGone(R.id.iv_arrow, false)
                            .setText(R.id.tv_title, title)
                            .setText(R.id.tv_sub_title, sub)
                    }
                }
            }
        }

        // A vertical, non-reversed list.
        findViewById<RecyclerView>(R.id.rcv_normal).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        adapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_normal))

        // The position indexes dataList directly; type 2 rows have no branch, so clicking the
        // version row does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when (dataList[position].type) {
                0 -> {
                    when (dataList[position].data) {
                        "收货地址" -> {
                            startActivity<YBAddressListActivity>()
                        }

                        "检查更新" -> {
                            requestToCheckVersion()
                        }

                        "用户协议" -> {
                            // protocolWebsite is empty until a settings response supplies it, so a
                            // tap before then only shows an error.
                            if (YBStorage.protocolWebsite.isEmpty()) {
                                showError("协议地址不存在")
                                return@setOnItemClickListener
                            }
                            YBProtocolDialogAdapter(this, true, false).show()
                        }

                        "隐私协议" -> {
                            if (YBStorage.protocolWebsite.isEmpty()) {
                                showError("协议地址不存在")
                                return@setOnItemClickListener
                            }
                            YBProtocolDialogAdapter(this, false, false).show()
                        }
                    }
                }

                1 -> {
                    val parts =
                        (dataList[position].data as? String)?.split("|||") ?: emptyList()
                    // This holds the value after "|||", for example the phone number or address,
                    // not the label.
                    val value = parts.lastOrNull() ?: ""
                    // Matches the text before "|||", which must equal the labels written in
                    // refreshView.
                    when (parts.firstOrNull()) {
                        "客服电话" -> {
                            // Dashes are stripped before validation, e.g. "400-123-4567" becomes
                            // "4001234567"; a number that is neither a simple mobile nor a
                            // telephone number is silently ignored.
                            val phoneNum =
                                ((parts.lastOrNull() ?: "")).replace("-", "")
                            if (!RegexUtils.isMobileSimple(phoneNum) && !RegexUtils.isTel(phoneNum)) {
                                return@setOnItemClickListener
                            }
                            val intent = Intent(Intent.ACTION_DIAL)
                            val data: Uri = Uri.parse("tel:$phoneNum")
                            intent.data = data
                            startActivity(intent)
                        }

                        "官网" -> {
                            // Opens the stored website text as given, with no scheme check.
                            val intent = Intent(Intent.ACTION_VIEW)
                            val url: Uri =
                                Uri.parse(value)
                            intent.data = url
                            startActivity(intent)
                        }

                        "Email", "公众号" -> {
                            // Email and 公众号 values are copied rather than opened; the toast names
                            // which label was copied.
                            val clipboardManager =
                                this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            //创建一个新的文本clip对象
                            val clip = ClipData.newPlainText("Label", value)
                            //把clip对象放在剪贴板中
                            clipboardManager.setPrimaryClip(clip)
                            showInfo(
                                "${parts.firstOrNull()}已复制到剪贴板"
                            )
                        }
                    }
                }

                3 -> {
                    // Logging out needs confirmation; outside taps do not dismiss the dialog, and
                    // only "确定" clears the stored user.
                    QMUIDialog.MessageDialogBuilder(this)
                        .setTitle("提醒")
                        .setMessage("确认退出当前账号？")
                        .addAction(
                            "取消"
                        ) { dialog, _ -> dialog.dismiss() }
                        .addAction(
                            "确定"
                        ) { dialog, _ ->
                            dialog.dismiss()
                            // Clear the logged-in user and return to the login screen
                            YBStorage.userId = 0
                            YBStorage.loginUser = null
                            startActivity<YBLoginActivity>()
                            // Runs after the login screen is started, closing the activities
                            // opened by the app.
                            ActivityUtils.finishAllActivities()
                        }
                        .setCanceledOnTouchOutside(false)
                        .show()
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_normal).backgroundColorResource = R.color.bg_f0f0f0

        // Both refresh and load-more are turned off because the shared layout wraps the list in a
        // SmartRefreshLayout, and this list has nothing to page.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
    }

    /**
     * Fetches version info as a raw string and parses it here, so a body that is not JSON cannot
     * break the Gson call.
     */
    private fun requestToCheckVersion() {
        showLoading()
        Network.get(
            Api.checkVersion,
            mapOf("partenCode" to Api.partenCode),
            String::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                // Any result not starting with "{" is replaced by "{}", which parses to an object
                // with no upgrade detail; newVersion is then "" and the user sees the up-to-date
                // message.
                val result = it.checkResult?.resultObject
                val versionInfo =
                    GsonUtils.fromJson(
                        if (result?.startsWith("{") == true) result else "{}",
                        YBCheckVersionM::class.java
                    )

                val currentVersion = AppUtils.getAppVersionName()
                val newVersion = versionInfo?.appUpgradeDetail?.appVersion ?: ""
                // Versions are compared part by part as numbers, a missing part counting as 0:
                // "1.10.0" counts as newer than "1.9.0". An empty newVersion never counts as newer.
                val (newParts, currentParts) = listOf(newVersion, currentVersion).map { v -> v.split(".").map { it.toIntOrNull() ?: 0 } }
                // The first nonzero part difference decides: new "2.0.1" against current "2.0"
                // gives differences 0, 0, 1, so the update dialog shows; "1.2" against "1.2.0" has
                // none, and the result 0 means not newer.
                if (((0 until maxOf(newParts.size, currentParts.size)).map { newParts.getOrElse(it) { 0 } - currentParts.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0) > 0) {
                    QMUIDialog.MessageDialogBuilder(this)
                        .setMessage("有新的版本，是否前往更新？")
                        .setTitle("提醒")
                        .addAction(
                            "取消"
                        ) { dialog, _ -> dialog.dismiss() }
                        .addAction(
                            "前往"
                        ) { dialog, _ ->
                            dialog.dismiss()
                            // Only a path beginning with "http" (which includes "https") opens in
                            // a browser; anything else, including an empty path, shows an error.
                            if ((versionInfo?.appUpgradeDetail?.appFilePath
                                    ?: "").startsWith("http")
                            ) {
                                val intent = Intent(Intent.ACTION_VIEW)
                                val url: Uri =
                                    Uri.parse(versionInfo?.appUpgradeDetail?.appFilePath ?: "")
                                intent.data = url
                                startActivity(intent)
                            } else {
                                showError("链接不可用")
                            }
                        }
                        .show()
                } else {
                    showInfo("当前已经是最新版")
                }
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }
}
