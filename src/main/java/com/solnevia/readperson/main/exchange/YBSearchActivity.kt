/*
 * Drives a search screen for downloadable items: a search box, a side drawer of filter chips for
 * grade, subject, semester and version, and one list that shows either saved search terms or
 * fetched results. The filter lists arrive as JSON extras on the launching Intent, and the
 * drawer's chip entities wrap those same model objects, so a chip tap flips isSelected on objects
 * that requestForList later reads to build its query. Focus on the search box picks the list
 * content: focused shows history rows, unfocused shows newsList rows and turns on refresh and
 * load-more. requestForList saves new terms to YBStorage, fetches a page and rebuilds the result
 * rows, and the return from the download screen bumps counts in place.
 */
package com.solnevia.readperson.main.exchange

import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.tab_fragment.model.YBDownloadGradeM
import com.solnevia.readperson.main.tab_fragment.model.YBDownloadInfoListM
import com.solnevia.readperson.main.tab_fragment.model.YBDownloadTypeM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBSemesterM
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

class YBSearchActivity : YBBaseActivity() {


    override fun getLayoutId() = R.layout.activity_search

    /**
     * Drives rcv_album over mResultList; type 0 rows hold a history String, type 1 rows hold a
     * YBDownloadInfoListM.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    /**
     * Drives the drawer's rcv_search over mLeftList; type 0 is a section heading, and types 1 to 4
     * are grade, subject, semester and version chips.
     */
    private lateinit var mLeftAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>

    /**
     * Filled once from the Intent; the same instances sit inside mLeftList, so selection made in
     * the drawer is read here when building the query.
     */
    private var gradeList: MutableList<YBDownloadGradeM> = mutableListOf()

    private var typeList: MutableList<YBDownloadTypeM> = mutableListOf()

    private var semesterList: MutableList<YBSemesterM> = mutableListOf()

    /**
     * Shares YBSemesterM with semesterList, so only the entity type (3 versus 4) tells a version
     * chip from a semester chip.
     */
    private var versionList: MutableList<YBSemesterM> = mutableListOf()

    /**
     * Distinct non-empty search terms in first-use order, persisted to YBStorage joined by "|||".
     */
    private val historyList = mutableListOf<String>()

    private var mLeftList = mutableListOf<YBHomeAdapterEntity>()

    /**
     * The adapter was built on this list, so it is only cleared and refilled in place, followed by
     * notifyDataSetChanged.
     */
    private var mResultList = mutableListOf<YBHomeAdapterEntity>()

    /**
     * Every page loaded for the current query; a fresh search replaces it and load-more appends to
     * it.
     */
    private var newsList = mutableListOf<YBDownloadInfoListM>()


    override fun initView() {
        super.initView()
        // A null parse result falls back to an empty list; the first grade is preselected, and
        // because a selected grade can't be tapped off, a non-empty grade list keeps exactly one
        // selected.
        gradeList.addAll(GsonUtils.fromJson(intent.getStringExtra("gradeList"), GsonUtils.getListType(YBDownloadGradeM::class.java)) ?: listOf())
        gradeList.forEach { it.isSelected = false }
        gradeList.firstOrNull()?.isSelected = true
        tv_grade.text = gradeList.firstOrNull()?.gradeName
        // Subject, semester and version start unselected, so their query parameters stay null
        // until a chip is picked.
        typeList.addAll(GsonUtils.fromJson(intent.getStringExtra("typeList"), GsonUtils.getListType(YBDownloadTypeM::class.java)) ?: listOf())
        typeList.forEach { it.isSelected = false }
        semesterList.addAll(GsonUtils.fromJson(intent.getStringExtra("semesterList"), GsonUtils.getListType(YBSemesterM::class.java)) ?: listOf())
        semesterList.forEach { it.isSelected = false }
        versionList.addAll(GsonUtils.fromJson(intent.getStringExtra("versionList"), GsonUtils.getListType(YBSemesterM::class.java)) ?: listOf())
        versionList.forEach { it.isSelected = false }
        iv_nav_back.setOnClickListener {
            finish()
            overridePendingTransition(0, 0)
        }
        tv_nav_title.text = "搜索"
        // Splitting can leave empty pieces, which the next step drops, so history rows never show
        // blank text.
        historyList.addAll(YBStorage.searchHistory.split("|||"))
        historyList.removeAll { it.isEmpty() }
        // The screen opens in history mode, with refresh and load-more disabled until focus leaves
        // the box.
        mResultList.clear()
        mResultList.addAll(historyList.map {
            YBHomeAdapterEntity(0, it)
        })
        canRefresh(false)
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mResultList) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                when (item?.type) {
                    0 -> {
                        // Type 0 rows are only ever built from Strings, so this hard cast holds
                        // for the entities this class creates.
                        helper.setText(R.id.tv_value, item.data as String)
                    }
                    1 -> {
                        val model = item.data as? YBDownloadInfoListM

                        // Registering these children is what routes their taps to
                        // onItemChildClickListener; the row's own line view is hidden because the
                        // RecyclerView decoration draws dividers.
                        helper.addOnClickListener(R.id.btn_download, R.id.tv_title)
                                .setText(R.id.tv_title, model?.title)
                                .setText(R.id.tv_download_count, model?.downloadCount?.toString())
                                .setText(R.id.tv_views_count, model?.browseCount?.toString())
                                .setVisible(R.id.line, false)
                    }
                }
            }

            // Each item type needs its layout registered here, otherwise the adapter has no view
            // for it.
            init {
                addItemType(0, R.layout.item_search_history)
                addItemType(1, R.layout.item_exchange_news)
            }
        }
        rcv_album.layoutManager = LinearLayoutManager(/*context: */this)
        rcv_album.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .size(dip(1))
                .colorResId(R.color.line)
                .build())
        mAdapter.bindToRecyclerView(rcv_album)
        // Only history rows react: the term goes into the box, clearFocus flips the list to
        // results mode, and then a fresh first-page search runs.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (mResultList[position].type == 0) {
                et_search.setText(mResultList[position].data as? String)
                et_search.clearFocus()
                requestForList(false)
            }
        }
        // Opens the download screen under request code 10001 with the id as a String, and bumps
        // browseCount locally instead of refetching; a null count becomes 1.
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_download, R.id.tv_title -> {
                    val news = (mResultList[position].data as? YBDownloadInfoListM)
                    startActivityForResult<YBDownloadActivity>(10001, "ID" to "${news?.id}")
                    news?.browseCount = news?.browseCount?.plus(1) ?: 1
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
        // Each focus change rebuilds the list from scratch: gaining focus shows history, losing it
        // shows the last loaded newsList, and only results mode may page.
        et_search.setOnFocusChangeListener { _, hasFocus ->
            mResultList.clear()
            if (hasFocus) {
                mResultList.addAll(historyList.map {
                    YBHomeAdapterEntity(0, it)
                })
                canRefresh(false)
            } else {
                mResultList.addAll(newsList.map {
                    YBHomeAdapterEntity(1, it)
                })
                canRefresh(true)
            }
            mAdapter.notifyDataSetChanged()
        }
        et_search.setOnEditorActionListener { v, actionId, event ->
            LogUtils.e(actionId, event)
            // Only the ENTER key-down starts a search. Returning true consumes it, and anything
            // else, including an action without a key event, is passed on.
            if (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                KeyboardUtils.hideSoftInput(v)
                et_search.clearFocus()
                requestForList(false)
                return@setOnEditorActionListener true
            } else {
                return@setOnEditorActionListener false
            }
        }
        // Same steps as the ENTER key: hide the keyboard, leave history mode, search from the
        // first page.
        btn_search.setOnClickListener {
            KeyboardUtils.hideSoftInput(it)
            et_search.clearFocus()
            requestForList(false)
        }
        // Clearing the text starts no search.
        iv_clear.setOnClickListener {
            et_search.setText("")
        }


        // Each section is a heading followed by its chips, and the order of sections here is the
        // order shown in the drawer.
        mLeftList.add(YBHomeAdapterEntity(0, "年级"))
        mLeftList.addAll(gradeList.map { YBHomeAdapterEntity(1, it) })
        mLeftList.add(YBHomeAdapterEntity(0, "科目"))
        mLeftList.addAll(typeList.map { YBHomeAdapterEntity(2, it) })
        mLeftList.add(YBHomeAdapterEntity(0, "学期"))
        mLeftList.addAll(semesterList.map { YBHomeAdapterEntity(3, it) })
        mLeftList.add(YBHomeAdapterEntity(0, "版本"))
        mLeftList.addAll(versionList.map { YBHomeAdapterEntity(4, it) })

        mLeftAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mLeftList) {
            // Rows are chosen by the class of data rather than by item type, so semester and
            // version chips render the same way and both show name.
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                val data = item?.data
                when {
                    data is String -> {
                        setFullSpan(helper)
                        helper.setText(R.id.tv_head, data)
                    }
                    data is YBDownloadGradeM -> {
                        // Selected chips get the select drawable and white text, and the rest get
                        // the plain drawable and text_333; the grade, subject and semester/version
                        // branches differ only in the name field.
                        helper.setBackgroundRes(R.id.tv_name, if (data.isSelected) R.drawable.shape_exchange_grade_select else R.drawable.shape_exchange_grade)
                                .setTextColor(R.id.tv_name, if (data.isSelected) ColorUtils.getColor(R.color.white) else ColorUtils.getColor(R.color.text_333))
                                .setText(R.id.tv_name, data.gradeName)
                    }
                    data is YBDownloadTypeM -> {
                        helper.setBackgroundRes(R.id.tv_name, if (data.isSelected) R.drawable.shape_exchange_grade_select else R.drawable.shape_exchange_grade)
                                .setTextColor(R.id.tv_name, if (data.isSelected) ColorUtils.getColor(R.color.white) else ColorUtils.getColor(R.color.text_333))
                                .setText(R.id.tv_name, data.typeName)
                    }
                    data is YBSemesterM -> {
                        helper.setBackgroundRes(R.id.tv_name, if (data.isSelected) R.drawable.shape_exchange_grade_select else R.drawable.shape_exchange_grade)
                                .setTextColor(R.id.tv_name, if (data.isSelected) ColorUtils.getColor(R.color.white) else ColorUtils.getColor(R.color.text_333))
                                .setText(R.id.tv_name, data.name)
                    }
                }
            }

            init {
                addItemType(0, R.layout.item_download_search_head)
                addItemType(1, R.layout.item_grade_select)
                addItemType(2, R.layout.item_grade_select)
                addItemType(3, R.layout.item_grade_select)
                addItemType(4, R.layout.item_grade_select)
            }
        }
        // Chips flow left to right and wrap; STRATEGY_FILL_VIEW spreads each row across the width,
        // and withLastRow(true) applies that to the final row too.
        rcv_search.layoutManager = ChipsLayoutManager
                .newBuilder(/*context: */this)
                .setChildGravity(Gravity.LEFT)
                .setScrollingEnabled(true)
                .setGravityResolver { Gravity.START }
                .setOrientation(ChipsLayoutManager.HORIZONTAL)
                .setRowStrategy(ChipsLayoutManager.STRATEGY_FILL_VIEW)
                .withLastRow(true)
                .build()
        mLeftAdapter.bindToRecyclerView(rcv_search)
        // A grade always stays selected, and tapping the selected grade does nothing. Subject,
        // semester and version toggle: the current state is saved, the group is cleared, and the
        // tapped chip is set only if it was off. Example: semester A on, tap A gives none; tap B
        // gives B alone.
        mLeftAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val data = mLeftList[position].data
            when {
                data is YBDownloadGradeM -> {
                    if (data.isSelected) return@OnItemClickListener
                    gradeList.forEach { it.isSelected = false }
                    data.isSelected = true
                }
                data is YBDownloadTypeM -> {
                    val selected = data.isSelected
                    typeList.forEach { it.isSelected = false }
                    if (!selected) {
                        data.isSelected = true
                    }
                }
                data is YBSemesterM -> {
                    val selected = data.isSelected
                    // Both groups use YBSemesterM, so the entity type picks which list to clear.
                    if (mLeftList[position].type == 3) {
                        semesterList.forEach { it.isSelected = false }
                    } else {
                        versionList.forEach { it.isSelected = false }
                    }
                    if (!selected) {
                        data.isSelected = true
                    }
                }
            }
            // A full refresh is needed because other chips in the same group may have been
            // cleared.
            mLeftAdapter.notifyDataSetChanged()
        }

        // Applies the filters: leaves history mode, closes the drawer and searches from the first
        // page.
        btn_submit.setOnClickListener {
            et_search.clearFocus()
            drawerLayout.closeDrawers()
            requestForList(false)
        }
        // tv_grade doubles as the drawer's opener and as its summary label.
        tv_grade.setOnClickListener {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            // The label shows the selected grade and semester joined by a space, with a missing
            // one as empty text; subject and version are not shown.
            override fun onDrawerClosed(drawerView: View) {
                tv_grade.text = "${gradeList.firstOrNull { it.isSelected }?.gradeName ?: ""} ${semesterList.firstOrNull { it.isSelected }?.name ?: ""}"
            }

            // Redraws the chips on open so they match the current isSelected flags.
            override fun onDrawerOpened(drawerView: View) {
                mLeftAdapter.notifyDataSetChanged()
            }
        })

        // Load-more fetches the next page after the last item, while pull-to-refresh reloads from
        // the first page.
        refresh_layout.setOnLoadMoreListener {
            requestForList(true)
        }
        refresh_layout.setOnRefreshListener {
            requestForList(false)
        }
    }

    /**
     * Both gestures are switched together, off in history mode and on in results mode.
     */
    private fun canRefresh(canRefresh: Boolean) {
        refresh_layout.setEnableRefresh(canRefresh)
        refresh_layout.setEnableLoadMore(canRefresh)
    }

    /**
     * Only request 10001 is handled; when the download screen reports hasDownload, the newsList
     * item whose id matches the returned ID (parsed with toIntOrNull) has downloadCount raised by
     * one, with null becoming 1. mResultList wraps the same objects, so a redraw shows the new
     * count.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10001 -> {
                val newsId = data?.getStringExtra("ID")
                if (data?.getBooleanExtra("hasDownload", false) == true) {
                    newsList.firstOrNull {
                        it.id == newsId?.toIntOrNull()
                    }?.apply {
                        downloadCount = downloadCount?.plus(1) ?: 1
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun requestForList(isLoadMore: Boolean) {
        // Only fresh searches show the loading dialog; a load-more gets none.
        if (!isLoadMore) {
            showLoading()
        }
        val search = et_search.text.toString().trim()
        // A new non-empty term is appended and the whole history rewritten before the request, so
        // it is kept even if the request fails; a repeated term keeps its first position.
        if (search.isNotEmpty() && !historyList.contains(search)) {
            historyList.add(search)
            YBStorage.searchHistory = historyList.joinToString("|||")
        }
        // Pages go by cursor, not by offset. On load-more dateTime carries the updateTime of the
        // last loaded item, and each page asks for 20 items.
        Network.get(Api.dataDownloadList, mapOf(
                "gradeId" to gradeList.firstOrNull { it.isSelected }?.id,
                "dataTypeId" to typeList.firstOrNull { it.isSelected }?.id,
                "dataLableId" to "",
                "sizeCount" to 20,
                "dateTime" to if (isLoadMore) newsList.lastOrNull()?.updateTime else null,
                "title" to search,
                "dataLevel" to semesterList.firstOrNull { it.isSelected }?.name,
                "version" to versionList.firstOrNull { it.isSelected }?.name
        ), String::class.java).bindToLifecycle(this).subscribe(object : Consumer<NetResult<String>> {
            // Runs on success for both first-page and load-more requests; isLoadMore decides
            // whether earlier pages are kept.
            override fun accept(response: NetResult<String>) {
                mResultList.clear()
                // resultObject is parsed only when it starts with "[", and anything else,
                // including null, becomes an empty list, so an unexpected payload shows no rows
                // rather than a parse error.
                val result =
                        GsonUtils.fromJson(response.checkResult?.resultObject?.takeIf { it.startsWith("[") }
                                ?: "[]", GsonUtils.getListType(YBDownloadInfoListM::class.java))
                                ?: listOf<YBDownloadInfoListM>()

                // A fresh search drops earlier pages and turns load-more back on if an earlier
                // short page had ended it.
                if (!isLoadMore) {
                    newsList.clear()
                    refresh_layout.setNoMoreData(false)
                }

                newsList.addAll(result)
                // Any page whose size isn't 20 ends paging; with 7 items no more loads are
                // offered, while with exactly 20 one more request goes out, which may come back
                // empty.
                if (result.size != 20) {
                    refresh_layout.finishLoadMoreWithNoMoreData()
                } else {
                    refresh_layout.finishLoadMore()
                }
                refresh_layout.finishRefresh()
                // The rows are rebuilt from the full newsList, so load-more shows old and new
                // pages together.
                mResultList.addAll(newsList.map {
                    YBHomeAdapterEntity(1, it)
                })


                dismissLoading()
                mAdapter.notifyDataSetChanged()
            }
        }, object : Consumer<Throwable> {
            // On failure newsList and the rows stay as they were; the dialog and both spinners are
            // stopped so the user can try again.
            override fun accept(error: Throwable) {
                dismissLoading()
                showError(error.localizedMessage)
                refresh_layout.finishLoadMore()
                refresh_layout.finishRefresh()
            }
        })
    }
}
