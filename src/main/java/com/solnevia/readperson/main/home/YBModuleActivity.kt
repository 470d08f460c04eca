/*
 * Shows one module screen. It reads a module id from the "TYPE" extra, fetches that module's info
 * from the network and flattens the response into typed rows for a multi-type list. refreshView
 * refills mDataList in place, which the adapter was built on, then calls notifyDataSetChanged.
 * Tapping a grid cell opens another instance of this screen for the child module, and tapping a
 * column row opens YBModuleUnitActivity. requestForModule relies on moduleId from initView, and
 * refreshView relies on mAdapter from setupAdapter.
 */
package com.solnevia.readperson.main.home

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBModuleInfoM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import kotlinx.android.synthetic.main.activity_module.*
import org.jetbrains.anko.startActivity

class YBModuleActivity : YBBaseActivity() {

    /**
     * lateinit, so reading it before setupAdapter runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    private var moduleInfo: YBModuleInfoM? = null
    /**
     * Stays empty when no extra arrives, and is then sent as an empty moduleId parameter.
     */
    private var moduleId = ""

    /**
     * Passed to the adapter constructor, so refreshView clears and refills this same instance
     * instead of assigning a new list.
     */
    private val mDataList: MutableList<YBHomeAdapterEntity> = mutableListOf()

    override fun getLayoutId() = R.layout.activity_module

    override fun initView() {
        super.initView()
        // getStringExtra can return null even when hasExtra is true, so "" is the fallback.
        if (intent.hasExtra("TYPE")) moduleId = intent.getStringExtra("TYPE") ?: ""
        iv_nav_back.setOnClickListener { finish() }
        setupAdapter()
    }

    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {
            init {
                // These type numbers must match the first argument of each YBHomeAdapterEntity
                // built in refreshView.
                addItemType(0, R.layout.item_home_apps)
                addItemType(1, R.layout.item_module_head)
                addItemType(2, R.layout.item_module_list)
            }

            // Every branch ends in Unit so the expression body matches convert's return type. A
            // null item falls through to else.
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) = when (item?.type) {
                0 -> {
                    @Suppress("UNCHECKED_CAST") val list = item.data as? MutableList<Any>
                    helper.getView<RecyclerView>(R.id.rcv_apps).run {
                        // A fresh layout manager and inner adapter are created each time this row
                        // is bound.
                        layoutManager = GridLayoutManager(this@YBModuleActivity, 4)
                        object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_module_top, list) {
                            override fun convert(helper: BaseViewHolder, item: Any?) {
                                val child = item as? YBModuleInfoM.ChildModuleInfo
                                helper.setText(R.id.tv_name, child?.moduleName)
                                val appImg = helper.getView<ImageView>(R.id.iv_head)
                                // Paths starting with "/" go through the API image host, others are file names in the column image folder
                                if (child == null || child.moduleIcon?.startsWith("/") != true) {
                                    appImg.loadImageUrl("https://assets.example/DCM/H5/img/word/zl/${child?.moduleIcon}")
                                } else {
                                    // moduleIcon is non-null here because startsWith returned
                                    // true. For example, "/a.png" goes through Api.imageUrl, while
                                    // "a.png" is appended to the fixed folder URL.
                                    appImg.loadImageUrl(Api.imageUrl(child.moduleIcon))
                                }
                            }
                        }.apply {
                            setOnItemClickListener { _, _, position ->
                                val child = list?.get(position) as? YBModuleInfoM.ChildModuleInfo
                                // A null child puts a null extra. The new screen then sees
                                // hasExtra true, gets null and falls back to "".
                                this@YBModuleActivity.startActivity<YBModuleActivity>("TYPE" to child?.moduleId?.toString())
                            }
                        }.bindToRecyclerView(this)
                    }
                    // Hides the name view in the grid row's own layout.
                    helper.setGone(R.id.tv_name, false)
                    Unit
                }
                1 -> {
                    helper.setText(R.id.tv_title, item.data as? String)
                    Unit
                }
                2 -> {
                    val column = item.data as? YBModuleInfoM.SpecialColumn
                    val appImg = helper.getView<ImageView>(R.id.iv_head)
                    // Uses the same path rule as the grid icons, applied to covername.
                    if (column?.covername?.startsWith("/") != true) {
                        appImg.loadImageUrl("https://assets.example/DCM/H5/img/word/zl/${column?.covername}")
                    } else {
                        appImg.loadImageUrl(Api.imageUrl(column.covername))
                    }
                    helper.setText(R.id.tv_name, column?.specialColumnName)
                            .setText(R.id.tv_desc, column?.introduction)
                    Unit
                }
                else -> Unit
            }
        }

        rcv_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_list)
        // position indexes mDataList directly. Only column rows react here, and grid cells have
        // their own listener.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mDataList[position].type) {
                2 -> {
                    val column = mDataList[position].data as? YBModuleInfoM.SpecialColumn
                    LogUtils.e(column)
                    startActivity<YBModuleUnitActivity>("TYPE" to column?.sId)
                }
                else -> Unit
            }
        }
    }

    override fun initData() {
        super.initData()
        requestForModule()
    }

    private fun requestForModule() {
        showLoading()
        // bindToLifecycle ties the request to this activity's lifecycle so the callbacks stop once
        // it ends.
        Network.get(Api.getModuleInfo, mapOf("moduleId" to moduleId), YBModuleInfoM::class.java)
                .bindToLifecycle(this)
                .subscribe({
                    dismissLoading()
                    // A null checkResult leaves moduleInfo null, and refreshView then shows a null
                    // title and an empty list.
                    moduleInfo = it.checkResult?.resultObject
                    refreshView()
                }, {
                    dismissLoading()
                    showError(it.localizedMessage)
                })
    }

    private fun refreshView() {
        mDataList.clear()
        tv_nav_title.text = moduleInfo?.moduleInfo?.moduleName
        // The module's own columns come first, under a header carrying the module's name.
        if (moduleInfo?.specialColumnList.isNullOrEmpty().not()) {
            mDataList.add(YBHomeAdapterEntity(1, moduleInfo?.moduleInfo?.moduleName))
            moduleInfo?.specialColumnList?.forEach { mDataList.add(YBHomeAdapterEntity(2, it)) }
        }

        val list = mutableListOf<YBModuleInfoM.ChildModuleInfo>()
        moduleInfo?.childModuleInfoList?.forEach { child ->
            if (child.hasChildModule == true) list.add(child)
            if (child.specialColumnList.isNullOrEmpty().not()) {
                mDataList.add(YBHomeAdapterEntity(1, child.moduleName))
                child.specialColumnList?.forEach { mDataList.add(YBHomeAdapterEntity(2, it)) }
            }
        }
        // Inserted at index 0 after the loop so the grid sits above every header. For example, one
        // top-level column plus a child A with the flag and two columns gives [grid(A), header,
        // column, header(A), column, column].
        if (list.size > 0) mDataList.add(0, YBHomeAdapterEntity(0, list))
        mAdapter.notifyDataSetChanged()
    }
}
