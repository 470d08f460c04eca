/*
 * Shows the audio textbook choices for either English or Chinese, chosen by the ISEN extra, and
 * opens the next screen when a row is tapped. initView reads the flag, starts the list request,
 * builds the adapter and fills the header banner from the stored banners. The request refills
 * mDataList, which the adapter uses as its own data, so each callback clears and refills that list
 * and then calls notifyDataSetChanged. Rows are VersionInfo objects for English or parsed JSON
 * lists for Chinese, and both convert and the click listener rely on that split.
 */
package com.solnevia.readperson.main.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBBookVerionM
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM
import com.solnevia.readperson.utils.GlideImageLoader
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.solnevia.readperson.utils.toGrade
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener
import org.jetbrains.anko.startActivity

/**
 * 课本版本选择页面
 */
class YBBookVersionActivity : YBBaseActivity() {

    private lateinit var mAdapter: BaseQuickAdapter<Any, BaseViewHolder>
    /**
     * Same list instance the adapter displays; it holds VersionInfo items when isEn is true,
     * otherwise lists parsed from JSON.
     */
    private val mDataList = mutableListOf<Any>()

    private var isEn = false                // 是否为英语课本

    override fun getLayoutId(): Int = R.layout.activity_book_version

    override fun initView() {
        super.initView()
        // Read first because the titles, the request branch and the banner location all depend on
        // it; a missing extra means Chinese.
        isEn = intent.getBooleanExtra("ISEN", false)

        findViewById<TextView>(R.id.iv_title).text = if (isEn) "1-9年级英语课本音频" else "1-9年级语文课本音频"
        findViewById<TextView>(R.id.tv_nav_title).text = if (isEn) "英语课本mp3" else "语文课本mp3"
        requestForList()
        setupAdapter()

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        findViewById<Banner>(R.id.banner).setImageLoader(GlideImageLoader())
        findViewById<Banner>(R.id.banner).isAutoPlay(true)
        val location = if (isEn) 2 else 1
        // Keeps only stored banners whose configAdvertLocation is 2 for English or 1 for Chinese;
        // a null store gives an empty list.
        banners.addAll(YBStorage.banners?.bannerList?.filter { it.configAdvertLocation == location } ?: listOf())
        val imageUrls = banners.map { Api.imageUrl(it.imageUrl) }
        findViewById<Banner>(R.id.banner).setImages(imageUrls)
        findViewById<Banner>(R.id.banner).start()
        findViewById<Banner>(R.id.banner).setOnBannerListener(OnBannerListener { position ->
            val url = banners[position].url ?: ""
            val value = banners[position].url ?: ""
            val type = banners[position].urlType?.toString()
            // 处理点击事件
            startActivityByKeyCode(url, value, type, true)
        })
        // Hides the banner when no stored banner matches this subject.
        findViewById<Banner>(R.id.banner).visibility = if (banners.size <= 0) View.GONE else View.VISIBLE
    }

    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_book_version, mDataList) {
            override fun convert(helper: BaseViewHolder, item: Any?) {
                // 按位置循环使用四种图标
                when (helper.adapterPosition % 4) {
                    0 -> helper.setImageResource(R.id.iv_version, R.drawable.icon_home_list0)
                    1 -> helper.setImageResource(R.id.iv_version, R.drawable.icon_home_list1)
                    2 -> helper.setImageResource(R.id.iv_version, R.drawable.icon_home_list2)
                    else -> helper.setImageResource(R.id.iv_version, R.drawable.icon_home_list3)
                }
                // A Chinese row such as [3.0, x] shows the prefix, then the first element passed
                // through toGrade, then the second element only if it is a String; an English row
                // shows its version.
                when (item) {
                    is List<*> -> helper.setText(R.id.tv_name, "部编版" + item[0].toString().toGrade() + (item[1] as? String ?: ""))
                    is YBBookVerionM.VersionInfo -> helper.setText(R.id.tv_name, item.version)
                }
            }
        }
        findViewById<RecyclerView>(R.id.rcv_books).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.rcv_books))

        mAdapter.setOnItemClickListener { _, _, position ->
            if (isEn) {
                // This cast holds because only the English request fills the list while isEn is
                // true.
                val info = mDataList[position] as YBBookVerionM.VersionInfo
                startActivity<YBBookGradeActivity>("VERSION" to info.version)

            } else {
                val info = (mDataList[position] as List<*>)
                // Gson reads JSON numbers in untyped lists as Double, so a first element of 3
                // becomes "3.0" and the split keeps "3" for GRADE; LEVEL gets the second element
                // unchanged.
                startActivity<YBBookPlayActivity>("GRADE" to info[0].toString().split(".").firstOrNull(), "LEVEL" to info[1])
            }
        }
    }

    private fun requestForList() {
        showLoading()
        if (isEn) {
            Network.get(Api.getEnBookVersion, null, YBBookVerionM::class.java)
                    .bindToLifecycle(this)
                    .subscribe({
                        dismissLoading()
                        mDataList.clear()
                        it.checkResult?.resultObject?.versionInfoList?.forEach {
                            // Drops duplicate versions and keeps the first one seen, so each
                            // version appears once.
                            if (mDataList.none { item -> (item as? YBBookVerionM.VersionInfo)?.version == it.version }) {
                                mDataList.add(it)
                            }
                        }
                        mAdapter.notifyDataSetChanged()
                    }, {
                        // The loading view is hidden on failure as well as on success.
                        dismissLoading()
                        showError(it.localizedMessage)
                    })
        } else {
            Network.get(Api.getChineseBookSubVersion, null, String::class.java)
                    .bindToLifecycle(this)
                    .subscribe({
                        dismissLoading()
                        mDataList.clear()
                        // Parses resultObject as a list of lists of untyped values; each inner
                        // list becomes one row.
                        mDataList.addAll(GsonUtils.fromJson<List<Any>>(it.checkResult?.resultObject, GsonUtils.getListType(GsonUtils.getListType(Any::class.java))))
                        mAdapter.notifyDataSetChanged()
                    }, {
                        dismissLoading()
                        showError(it.localizedMessage)
                    })
        }
    }

    private var banners: MutableList<YBBannerListM.Banner> = mutableListOf()

}
