package com.solnevia.readperson.main.home

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.solnevia.readperson.utils.network.NetListResult
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_story_home.*
import org.jetbrains.anko.dip

/**
 * 儿歌故事
 */
class YBStoryHomeActivity : YBBaseActivity() {

    /**
     * This list is handed to mAdapter, so it is changed in place and then notified instead of
     * being replaced.
     */
    private val mDataList = mutableListOf<YBHomeAppsM>()
    private lateinit var mAdapter: BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "儿歌故事"

        setupAdapter()
        requestForData()
    }

    override fun getLayoutId() = R.layout.activity_story_home

    /**
     * 创建列表适配器
     */
    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<YBHomeAppsM, BaseViewHolder>(R.layout.item_home_apps, mDataList) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM?) {
                val rcvApps: RecyclerView = helper.getView(R.id.rcv_apps)
                // The name and its divider line are shown only when isShowName is "Y".
                helper.setGone(R.id.tv_name, item?.isShowName == "Y")
                        .setGone(R.id.line_apps, item?.isShowName == "Y")
                        .setText(R.id.tv_name, item?.name)

                // showStyle is read as the column count, e.g. "3" gives three columns.
                rcvApps.layoutManager = GridLayoutManager(rcvApps.context, (item?.showStyle?.toIntOrNull()
                        ?: 0).coerceAtLeast(1), RecyclerView.VERTICAL, false).apply { isAutoMeasureEnabled = true }

                val subAdapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(R.layout.item_home_sub_app_small, item?.appList) {
                    override fun convert(helper: BaseViewHolder, app: YBHomeAppsM.App?) {
                        // Styles "4" and "5" share pic4; any other style loads an empty image
                        // path.
                        val picStr = when (item?.showStyle) {
                            "1" -> app?.pic1
                            "2" -> app?.pic2
                            "3" -> app?.pic3
                            "4", "5" -> app?.pic4
                            else -> null
                        } ?: ""
                        val imageView: ImageView = helper.getView(R.id.iv_small)
                        imageView.loadImageUrl(Api.imageUrl(picStr), null)
                        helper.setGone(R.id.tv_name, item?.isShowItemTitle == "Y").setText(R.id.tv_name, app?.simpleName)
                    }
                }
                // Row views are recycled, so the decoration added on an earlier bind is removed
                // first; otherwise offsets would pile up each time a row is rebound.
                if (rcvApps.itemDecorationCount > 0) {
                    rcvApps.removeItemDecorationAt(0)
                }
                rcvApps.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                            outRect: Rect,
                            view: View,
                            parent: RecyclerView,
                            state: RecyclerView.State) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Only rows after the first get side gaps. Even child positions get 10dp
                        // left and 5dp right, odd ones 5dp left and 10dp right, so a two-column
                        // row has mirrored outer margins.
                        if (helper.adapterPosition > 0)
                            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                                outRect.left = dip(10)
                                outRect.right = dip(5)
                            } else {
                                outRect.right = dip(10)
                                outRect.left = dip(5)
                            }
                    }
                })
                subAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                        // position indexes appList, the same list the sub adapter was built from.
                        LogUtils.e(item?.appList?.get(position))
                        this@YBStoryHomeActivity.startActivityByKeyCode(item?.appList?.get(position)?.keyCode
                                ?: "", item?.appList?.get(position)?.appKey
                                ?: "", item?.appList?.get(position)?.urlType)
                    }
                }
                subAdapter.bindToRecyclerView(rcvApps)
                subAdapter.notifyDataSetChanged()
            }
        }
        rcv_apps.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_apps)
    }

    //网络请求数据
    private fun requestForData() {

        showLoading()

        val param = mapOf("partenCode" to Api.partenCode, "locationLabel" to "storyIndex")
        // Bound to the lifecycle so callbacks stop once the activity is destroyed.
        Network.getList(Api.getAppsMsg, param, YBHomeAppsM::class.java)
                .bindToLifecycle(this)
                .subscribe(Consumer<NetListResult<YBHomeAppsM>> {
                    dismissLoading()
                    mDataList.clear()
                    // A missing result counts as an empty list. Only items with isShow "Y" are
                    // kept, and the list is cleared first so a response replaces the old rows.
                    for (item in it.checkResult?.resultObject ?: emptyList()) {
                        if (item.isShow == "Y") {
                            mDataList.add(item)
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }, Consumer {
                    // The loading view is dismissed on failure as well as success.
                    dismissLoading()
                    showError(it.localizedMessage)
                })


    }
}
