/*
 * Lists the units of one fixed textbook version and lets the user pick one to see its words.
 * initView sets the title and back button, builds the adapter through setupAdapter, and only then
 * calls requestForList. The request callback appends the returned VersionInfo entries to mDataList
 * and refreshes the list. A tap hands the chosen VersionInfo, serialized to JSON under "info", to
 * YBWordsListActivity, which parses it back.
 */
package com.solnevia.readperson.main.mine

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBSubListenM
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toGrade
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_words_version.*

import org.jetbrains.anko.startActivity

class YBWordsVersionActivity : YBBaseActivity() {

    /**
     * Backs the adapter directly and is filled from the response.
     */
    private var mDataList = mutableListOf<YBSubListenM.VersionInfo>()
    private lateinit var mAdapter: BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>

    override fun getLayoutId(): Int {
        return R.layout.activity_words_version;
    }

    override fun initView() {
        super.initView()

        tv_nav_title.text = "同步生字"

        iv_nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // setupAdapter runs first because the response callback calls notifyDataSetChanged on the
        // lateinit mAdapter.
        setupAdapter()

        requestForList()
    }

    private fun requestForList() {

        showLoading()

        // The version parameter is a fixed string, so every request asks for the units of the same
        // version.
        Network.get(Api.getChineseSubVersion, mapOf(
            "version" to "部编版"
        ), YBSubListenM::class.java)
                .bindToLifecycle(this)
                .subscribe(object : Consumer<NetResult<YBSubListenM>> {
                               override fun accept(result: NetResult<YBSubListenM>) {
                                   dismissLoading()
                                   // A missing resultObject or versionInfoList adds nothing. The
                                   // list is only appended to and is never cleared.
                                   mDataList.addAll(result.checkResult?.resultObject?.versionInfoList ?: listOf())
                                   mAdapter.notifyDataSetChanged()
                               }
                           },
                           object : Consumer<Throwable> {
                               override fun accept(t: Throwable) {
                                   dismissLoading()
                                   showError(t.localizedMessage)
                               }
                           })
    }

    private fun setupAdapter() {

        mAdapter = object : BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>(R.layout.item_words_version, mDataList) {
            override fun convert(helper: BaseViewHolder, item: YBSubListenM.VersionInfo?) {
                // Row text is the grade converted with toGrade, or empty when grade is null,
                // followed by unitLevel. YBWordsListActivity builds its title in the same form.
                helper.setText(R.id.tv_name, (item?.grade?.toString()?.toGrade() ?: "") + "${item?.unitLevel}")
            }
        }

        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        mAdapter.bindToRecyclerView(rcv_list)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<YBWordsListActivity>("info" to GsonUtils.toJson(mDataList[position]))
        }

        // Draws 1-pixel dividers in the line color between rows.
        rcv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(ColorUtils.getColor(R.color.line))
                .size(1)
                .build())
    }
}
