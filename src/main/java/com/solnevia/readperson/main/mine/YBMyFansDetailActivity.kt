/*
 * Shows two levels of fans, carried as a JSON intent extra, in one list that two tabs switch
 * between. initView parses the extra into fansType once, fills dataList with the first-level list
 * and binds an adapter that holds a reference to dataList. Each tab click then refills that same
 * list in place and calls notifyDataSetChanged. setLeft records which tab is active and recolours
 * the tab headers and underlines to match.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.model.YBMyFansTypeM
import com.solnevia.readperson.utils.loadImageUrl
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.activity_fans_detail.*
import org.jetbrains.anko.setTextColorResource

class YBMyFansDetailActivity : YBBaseActivity() {

    private lateinit var mAdapter: BaseQuickAdapter<YBMyFansTypeM.Fans, BaseViewHolder>
    /**
     * The adapter uses this list as its backing data, so it is only cleared and refilled, never
     * reassigned; a new list object would leave the adapter showing the old rows.
     */
    private var dataList = mutableListOf<YBMyFansTypeM.Fans>()
    private var fansType: YBMyFansTypeM? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_fans_detail
    }

    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener {
            finish()
        }
        tv_nav_title.text = "助力粉丝"

        // Parsed once here; both tab handlers reuse this object instead of reading the intent
        // again.
        fansType = GsonUtils.fromJson<YBMyFansTypeM>(intent.getStringExtra("fansType"), YBMyFansTypeM::class.java)

        dataList.clear()
        // A null fansType or a null oneFansList gives an empty list rather than an exception.
        dataList.addAll(fansType?.oneFansList ?: listOf())

        // Each row shows the fan's nickname, registration time and avatar, whose URL is built by
        // Api.imageUrl from headimgurl.
        mAdapter = object : BaseQuickAdapter<YBMyFansTypeM.Fans, BaseViewHolder>(R.layout.item_my_fans_detail, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBMyFansTypeM.Fans?) {
                helper
                        .setText(R.id.tv_title, item?.nickname)
                        .setText(R.id.tv_time, item?.regTime)
                        .getView<ImageView>(R.id.iv_head).loadImageUrl(Api.imageUrl(item?.headimgurl))
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#f0f0f0"))
                .size(1)
                .build())
        mAdapter.bindToRecyclerView(rcv_list)

        // left tab: first-level fans, right tab: second-level fans
        rl_0.setOnClickListener {
            // The guard skips the reload when the tapped tab is already active; tapping the left
            // tab while isLeft is true does nothing.
            if (!isLeft) {
                dataList.clear()
                dataList.addAll(fansType?.oneFansList ?: listOf())
                mAdapter.notifyDataSetChanged()
                setLeft(true)
            }
        }
        rl_1.setOnClickListener {
            if (isLeft) {
                dataList.clear()
                dataList.addAll(fansType?.twoFansList ?: listOf())
                mAdapter.notifyDataSetChanged()
                setLeft(false)
            }
        }
    }

    /**
     * Starts true because initView fills the list with oneFansList; the click guards depend on it
     * matching what dataList holds.
     */
    private var isLeft = true

    private fun setLeft(left: Boolean) {
        isLeft = left
        tv_title_0.setTextColorResource(if (left) R.color.nav_blue else R.color.text_666)
        tv_title_1.setTextColorResource(if (left) R.color.text_666 else R.color.nav_blue)
        // Only the active tab's underline is shown; the other is GONE.
        line0.visibility = if (left) View.VISIBLE else View.GONE
        line1.visibility = if (left) View.GONE else View.VISIBLE
    }

}
