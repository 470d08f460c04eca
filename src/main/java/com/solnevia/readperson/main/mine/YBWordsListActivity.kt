/*
 * Shows every word of one textbook unit, grouped under lesson headers, in a four-column staggered
 * grid. initView decodes the VersionInfo passed as JSON in the "info" extra and uses its grade and
 * unitLevel for the title and for the query. It then fires requestForList and builds the adapter
 * on mDataList. The response callback flattens the returned units into mDataList and refreshes the
 * adapter. Tapping a word row opens YBWordDetailActivity with that word serialized as JSON.
 */
package com.solnevia.readperson.main.mine

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBSubListenM
import com.solnevia.readperson.main.mine.model.YBWordsListM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toGrade
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_words_list.*

import org.jetbrains.anko.startActivity

class YBWordsListActivity : YBBaseActivity() {

    /**
     * Flat row list handed to the adapter. Each unit adds one type 0 header holding its lesson,
     * followed by one type 1 row per ChineseLibrary entry.
     */
    private var mDataList = mutableListOf<YBHomeAdapterEntity>()
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Parsed from the "info" extra in initView. requestForList reads version, unitLevel and grade
     * from it, so it is assigned before the request is built.
     */
    private var versionInfo: YBSubListenM.VersionInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_words_list;
    }

    override fun initView() {
        super.initView()

        versionInfo = GsonUtils.fromJson(intent.getStringExtra("info"), YBSubListenM.VersionInfo::class.java)

        // The title is the grade mapped through toGrade, followed by unitLevel.
        tv_nav_title.text = versionInfo?.grade?.toString()?.toGrade() + versionInfo?.unitLevel

        iv_nav_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        requestForList()

        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {

            init {
                addItemType(0, R.layout.item_words_list)
                addItemType(1, R.layout.item_words_sub)
            }

            // type 0: lesson header spanning the whole row, type 1: a single word
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when(item?.type) {
                    0 -> {
                        helper.setText(R.id.tv_name, item.data as? String)
                        // setFullSpan makes a header cover all four grid columns, so each lesson
                        // starts on its own row.
                        setFullSpan(helper)
                    }
                    1 -> {
                        helper.setText(R.id.tv_name, (item.data as? YBWordsListM.ChineseLibrary)?.words?.trim())
                    }
                }
            }
        }

        // Four columns put word cells four to a row, while headers span the whole row.
        rcv_list.layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)

        mAdapter.bindToRecyclerView(rcv_list)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            if (mDataList[position].type == 1) {
                startActivity<YBWordDetailActivity>("model" to GsonUtils.toJson(mDataList[position].data))
            }
        }
    }

    private fun requestForList() {

        showLoading()

        // The query sends the unit's version, unitLevel and grade plus the stored userId.
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        Network.get(Api.getTotalWordsList, mapOf(
            "questionnaireForm.version" to versionInfo?.version,
            "questionnaireForm.unitLevel" to versionInfo?.unitLevel,
            "questionnaireForm.grade" to versionInfo?.grade,
            "userId" to YBStorage.userId
        ), YBWordsListM::class.java)
                .bindToLifecycle(this)
                .subscribe(object : Consumer<NetResult<YBWordsListM>> {
                               override fun accept(result: NetResult<YBWordsListM>?) {
                                   dismissLoading()
                                   // For example, unit A with 3 words and unit B with a null
                                   // chineseLibraryList give 5 rows: header A, A's 3 words, then
                                   // header B. A null result or unitList adds nothing, but the
                                   // adapter is still notified.
                                   result?.checkResult?.resultObject?.unitList?.forEach { unit ->
                                       mDataList.add(YBHomeAdapterEntity(0, unit.lesson))
                                       mDataList.addAll(unit.chineseLibraryList?.map {
                                           YBHomeAdapterEntity(
                                                   1, it)
                                       } ?: listOf())
                                   }
                                   // The adapter was built on mDataList itself, so appending and
                                   // then notifying is enough to show the new rows.
                                   mAdapter.notifyDataSetChanged()
                               }
                           },
                           object : Consumer<Throwable> {
                               override fun accept(t: Throwable) {
                                   // The failure path also clears the loading indicator before
                                   // showing the error text.
                                   dismissLoading()
                                   showError(t.localizedMessage)
                               }
                           })
    }
}
