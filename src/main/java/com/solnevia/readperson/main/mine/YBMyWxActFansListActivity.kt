/*
 * Loads and lists the fans of one activity, identified by the "id" intent extra. initView sets up
 * an adapter over dataList and then calls requestForList. That call shows a loading indicator,
 * fetches Api.wxActivityFansList for the stored user and that activity, parses the returned JSON
 * into YBWxFansM and refills dataList in place. The request is bound to the activity lifecycle,
 * and both the success and the error path dismiss the loading indicator.
 */
package com.solnevia.readperson.main.mine

import android.graphics.Color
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
import com.solnevia.readperson.main.mine.model.YBWxFansM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_my_wx_act_fans_list.*

class YBMyWxActFansListActivity : YBBaseActivity() {

    private lateinit var mAdapter: BaseQuickAdapter<YBMyFansTypeM.Fans, BaseViewHolder>
    private var dataList = mutableListOf<YBMyFansTypeM.Fans>()
    private var activityId: Int? = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wx_act_fans_list
    }


    override fun initView() {
        super.initView()
        iv_nav_back.setOnClickListener { finish() }
        tv_nav_title.text = "粉丝详情"

        // getIntExtra falls back to 0 when the extra is absent, so the request then goes out with
        // uActivityId 0.
        activityId = intent.getIntExtra("id", 0)

        dataList.clear()

        // Uses the same row layout and binding as the fans detail screen: nickname, registration
        // time and avatar.
        mAdapter = object : BaseQuickAdapter<YBMyFansTypeM.Fans, BaseViewHolder>(R.layout.item_my_fans_detail, dataList) {
            override fun convert(helper: BaseViewHolder, item: YBMyFansTypeM.Fans?) {
                helper
                        .setText(R.id.tv_title, item?.nickname)
                        .setText(R.id.tv_time, item?.regTime)
                        .getView<ImageView>(R.id.iv_head).loadImageUrl(Api.imageUrl(item?.headimgurl))
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#f0f0f0"))
                .size(1)
                .build())

        // Runs once, after the adapter is bound, so the refilled rows have a view to appear in.
        requestForList()

    }

    private fun requestForList() {
        showLoading()
        // bindToLifecycle ties the subscription to this activity, so its callbacks do not run
        // after the activity is destroyed.
        Network.get(Api.wxActivityFansList, mapOf(
                "userId" to YBStorage.userId,
                "uActivityId" to activityId
        ), String::class.java).bindToLifecycle(this).subscribe(Consumer {
            dismissLoading()
            dataList.clear()
            // A null or empty resultObject is replaced by "{}", which parses to an object whose
            // fansList is null; the elvis fallback then turns that into an empty list.
            dataList.addAll(GsonUtils.fromJson<YBWxFansM>(if (it.checkResult?.resultObject.isNullOrEmpty()) "{}" else it.checkResult?.resultObject, YBWxFansM::class.java).fansList
                    ?: listOf())
            mAdapter.notifyDataSetChanged()
        }, Consumer {
            dismissLoading()
            // On failure the list keeps whatever rows it held before.
            showError(it.localizedMessage)
        })
    }

}
