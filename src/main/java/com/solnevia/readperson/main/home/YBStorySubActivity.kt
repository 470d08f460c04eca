/*
 * Shows a horizontal strip of story modules above a two-column grid of story columns for the
 * selected module. On start it fetches the module menu and then the stories of the module passed
 * in the intent, or of the first module if none was passed. Tapping a module makes it the
 * selection, redraws the strip and reloads the grid. Tapping a story opens the player with that
 * story's id. Both adapters keep the same mutable lists that the network callbacks clear and
 * refill, so each update ends with notifyDataSetChanged.
 */
package com.solnevia.readperson.main.home

import android.graphics.Rect
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBStoryListM
import com.solnevia.readperson.main.home.model.YBStoryMenuM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import kotlinx.android.synthetic.main.activity_story_sub.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class YBStorySubActivity : YBBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_story_sub


    /**
     * Kept as a string and compared against moduleId.toString(), so numeric ids from the menu and
     * the string intent extra can be matched.
     */
    private var selectedModuleId = ""
    /**
     * Backing list of mTitleAdapter; it is changed in place, never reassigned, so the adapter
     * keeps seeing it.
     */
    private val mTitles: MutableList<YBStoryMenuM.ModuleInfo> = mutableListOf()
    private lateinit var mTitleAdapter: BaseQuickAdapter<YBStoryMenuM.ModuleInfo, BaseViewHolder>

    /**
     * Backing list of mAdapter; cleared and refilled on each story response.
     */
    private val mList: MutableList<YBStoryListM.SpecialColumn> = mutableListOf()
    private lateinit var mAdapter: BaseQuickAdapter<YBStoryListM.SpecialColumn, BaseViewHolder>

    override fun initView() {
        super.initView()

        // An empty selectedModuleId makes requestForData fall back to the first module.
        selectedModuleId = intent.getStringExtra("INDEX") ?: ""

        iv_nav_back.setOnClickListener {
            finish()
        }
        tv_nav_title.text = "儿歌故事"

        requestForData()
        setupAdapter()
    }

    private fun setupAdapter() {
        mTitleAdapter = object : BaseQuickAdapter<YBStoryMenuM.ModuleInfo, BaseViewHolder>(R.layout.item_story_menu, mTitles) {
            override fun convert(helper: BaseViewHolder, item: YBStoryMenuM.ModuleInfo?) {
                // The line is gone only on the title whose moduleId equals selectedModuleId. A null
                // moduleId never matches.
                helper.setGone(R.id.line, item?.moduleId?.toString() == selectedModuleId)
                        .setText(R.id.tv_name, item?.moduleName)
            }
        }
        rcv_titles.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mTitleAdapter.bindToRecyclerView(rcv_titles)
        // A tap re-requests stories only for the tapped module; the menu is not fetched again.
        mTitleAdapter.setOnItemClickListener { adapter, view, position ->
            selectedModuleId = mTitles[position].moduleId?.toString() ?: ""
            // Redraws every title so the selection indicator moves to the tapped module.
            mTitleAdapter.notifyDataSetChanged()
            showLoading()
            Network.get(Api.getStoryDetail, mapOf("moduleId" to selectedModuleId), clazz = YBStoryListM::class.java)
                    .bindToLifecycle(this@YBStorySubActivity)
                    .subscribe({
                        dismissLoading()
                        mList.clear()
                        // A missing result object or list leaves the grid empty instead of keeping
                        // the previous module's stories.
                        mList.addAll(it.checkResult?.resultObject?.specialColumnList ?: listOf())
                        mAdapter.notifyDataSetChanged()
                    }, {
                        dismissLoading()
                        showError(it.localizedMessage)
                    })
        }

        mAdapter = object : BaseQuickAdapter<YBStoryListM.SpecialColumn, BaseViewHolder>(R.layout.item_home_sub_app_small, mList) {
            override fun convert(helper: BaseViewHolder, item: YBStoryListM.SpecialColumn?) {
                helper.getView<ImageView>(R.id.iv_small).loadImageUrl("https://www.media.example/H5/img/word/zl/${item?.covername}")
                helper.setGone(R.id.tv_name, true)
                        .setText(R.id.tv_name, item?.specialColumnName)
            }
        }

        // Two-column grid: wider margin on the outer edge, narrower between columns
        rcv_apps.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Even adapter positions are the left column. For example, position 4 gets 10dp
                // left and 5dp right, and position 5 gets 5dp left and 10dp right. The gap between
                // the columns is then 5 + 5 = 10dp, matching the outer edges.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = dip(10)
                    outRect.right = dip(5)
                } else {
                    outRect.right = dip(10)
                    outRect.left = dip(5)
                }
            }
        })
        rcv_apps.layoutManager = GridLayoutManager(this, 2)
        mAdapter.bindToRecyclerView(rcv_apps)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity<YBStoryPlayActivity>("SUID" to mList[position].sId?.toString())
        }
    }


    // Loads the menu, then the stories of the selected module or, if none is selected, of the first one
    private fun requestForData() {
        showLoading()
        // flatMap chains the story request after the menu response, so a failure in either request
        // reaches the single error handler below.
        Network.get(Api.getStoryMenu, mapOf("groupid" to 2), clazz = YBStoryMenuM::class.java)
                .flatMap {
                    mTitles.clear()
                    // mTitles is filled before the second request so that firstOrNull sees the new
                    // menu. With an empty menu and no selectedModuleId, moduleId is null.
                    mTitles.addAll(it.checkResult?.resultObject?.moduleInfoList ?: listOf())
                    Network.get(Api.getStoryDetail, mapOf("moduleId" to if (selectedModuleId.isNotEmpty()) selectedModuleId else mTitles.firstOrNull()?.moduleId), clazz = YBStoryListM::class.java)
                }
                .bindToLifecycle(this@YBStorySubActivity)
                .subscribe({
                    dismissLoading()
                    mList.clear()
                    mList.addAll(it.checkResult?.resultObject?.specialColumnList ?: listOf())
                    // The title strip is refreshed here because mTitles was replaced inside
                    // flatMap, before the stories arrived.
                    mTitleAdapter.notifyDataSetChanged()
                    mAdapter.notifyDataSetChanged()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }
}
