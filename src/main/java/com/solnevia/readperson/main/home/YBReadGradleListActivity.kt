/*
 * Shows a reading check-in list of grades. On start it shows a loading indicator and requests the
 * questionnaire list for the "阅读打卡-语文" series, then fills a RecyclerView from the result.
 * mDataList is shared by the adapter and the network callback, which replaces its contents, drops
 * grade 1 entries and refreshes the view. Tapping a row opens YBReadListActivity with that row's
 * grade and series.
 */
package com.solnevia.readperson.main.home

import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBReadGradleM
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.toGrade
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_read_gradle_list.*
import org.jetbrains.anko.startActivity

/**
 * 描述：阅读打卡列表页面
 */
class YBReadGradleListActivity: YBBaseActivity() {
    private var mDataList = mutableListOf<YBReadGradleM.Questionnaire>()
    private lateinit var mAdapter: BaseQuickAdapter<YBReadGradleM.Questionnaire, BaseViewHolder>
    /**
     * Rows cycle through these six icons by position.
     */
    private var imageIds = listOf(R.drawable.icon_read_gradle_0, R.drawable.icon_read_gradle_1,
            R.drawable.icon_read_gradle_2, R.drawable.icon_read_gradle_3, R.drawable.icon_read_gradle_4,
            R.drawable.icon_read_gradle_5)

    override fun getLayoutId(): Int {
        return R.layout.activity_read_gradle_list
    }

    override fun initView() {
        super.initView()

        iv_nav_back.setOnClickListener {
            finish()
        }
        tv_nav_title.text = "阅读打卡"
        requestForGradleList()
        mAdapter = object : BaseQuickAdapter<YBReadGradleM.Questionnaire, BaseViewHolder>(R.layout.item_read_gradle, mDataList) {
            override fun convert(helper: BaseViewHolder, item: YBReadGradleM.Questionnaire?) {
                // A null grade gives an empty prefix. Position 7 picks icon 7 % 6 = 1, which is
                // icon_read_gradle_1.
                helper.setText(R.id.tv_title, "${item?.grade?.toString()?.toGrade() ?: ""}阅读打卡")
                        .setImageResource(R.id.iv_img, imageIds[helper.adapterPosition % 6])
            }
        }
        rcv_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        // The grade and series are passed as the "gradle" and "type" extras.
        mAdapter.setOnItemClickListener { _, _, position ->
            startActivity<YBReadListActivity>("gradle" to mDataList[position].grade,
                    "type" to mDataList[position].series)
        }
    }

    private fun requestForGradleList() {
        showLoading()
        Network.get(Api.readGradle, mapOf("series" to "阅读打卡-语文"), YBReadGradleM::class.java)
                .bindToLifecycle(this)
                .subscribe({ response ->
                    dismissLoading()
                    // The list is changed in place because the adapter holds this same list
                    // object; assigning a new list would leave the adapter showing the old one.
                    mDataList.clear()
                    mDataList.addAll(response.checkResult?.resultObject?.questionnaireList
                            ?: emptyList())
                    // grade 1 entries are not listed
                    mDataList.removeAll { it.grade == 1 }
                    mAdapter.notifyDataSetChanged()
                }, {
                    // On failure only the loading indicator is hidden, so the list keeps its
                    // previous rows.
                    dismissLoading()
                })
    }
}
