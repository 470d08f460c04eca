/*
 * Shows the units of a word list for one textbook version, grade and level, fetched from the
 * server, and opens YBAudioPlayerActivity with the words of either one unit or several chosen
 * units. Intent extras set the query fields in initView. requestForAudioList refills dataList in
 * place, and the adapter built in setupAdapter renders it, with each row holding its own nested
 * chip list of words. Two pieces of state, isSingleLesson and selectedIndexSet, decide both the
 * row icons and what a tap does. Only the child-click handler changes them, and it redraws the
 * whole list afterwards.
 */
package com.solnevia.readperson.main.home

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.model.YBAudioClassM
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toGrade
import com.solnevia.readperson.utils.network.NetResult
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_audio_list.*
import org.jetbrains.anko.startActivity

class YBAudioListActivity : YBBaseActivity() {

    private var level: String? = null
    /**
     * Stays 0 when the GRADE extra is absent; it is read with getIntExtra, so the extra must be
     * sent as an Int.
     */
    private var grade: Int? = 0
    private var version: String? = null
    /**
     * The value "1" selects the Chinese endpoint and parameters in requestForAudioList, and any
     * other value selects English. A null TABBARTYPE extra also falls back to "1".
     */
    private var tabBarType: String = "1"

    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place and never reassigned,
     * so the adapter keeps reading the same instance.
     */
    private val dataList = mutableListOf<YBAudioClassM.Unit>()
    private lateinit var mAdapter: BaseQuickAdapter<YBAudioClassM.Unit, BaseViewHolder>
    private var isSingleLesson = true
    /**
     * Adapter positions of the units picked in multi mode. Because it is a set, tapping a row
     * twice removes it instead of adding a duplicate.
     */
    private val selectedIndexSet = mutableSetOf<Int>()

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_list
    }

    override fun initView() {
        super.initView()

        intent.apply {
            if (hasExtra("LEVEL")) {
                level = getStringExtra("LEVEL")
            }
            if (hasExtra("GRADE")) {
                grade = getIntExtra("GRADE", 0)
            }
            if (hasExtra("VERSION")) {
                version = getStringExtra("VERSION")
            }
            if (hasExtra("TABBARTYPE")) {
                tabBarType = getStringExtra("TABBARTYPE") ?: "1"
            }
        }

        // The request only needs the query fields, so it runs after the extras are read. Its
        // success callback uses mAdapter, which setupAdapter assigns further down this method.
        requestForAudioList()

        iv_nav_back.setOnClickListener {
            finish()
        }

        // For version "V", grade 3 and level "L", the title is "V", then toGrade applied to "3",
        // then "L", joined with no separators.
        tv_nav_title.text = "${version}${grade?.toString()?.toGrade()}${level}"

        setupAdapter()

        tv_next.setOnClickListener {
            val result = mutableListOf<YBAudioClassM.WordsLibrary>()
            // Positions are sorted so words come out in list order, not tap order. Selecting row 2
            // and then row 0 gives unit 0's words followed by unit 2's. A unit with a null word
            // list adds nothing.
            selectedIndexSet.toList().sorted().forEach {
                result.addAll(dataList[it].wordsLibraryList ?: listOf())
            }
            // The combined words travel as one JSON string extra under AUDIO_LIST, the same key
            // the single-unit path uses.
            startActivity<YBAudioPlayerActivity>(
                "AUDIO_LIST" to GsonUtils.toJson(result)
            )
        }
    }

    private fun setupAdapter() {
        mAdapter = object : BaseQuickAdapter<YBAudioClassM.Unit, BaseViewHolder>(
            R.layout.item_audio_list,
            dataList
        ) {
            // Every row reads isSingleLesson and selectedIndexSet, so any change to either needs a
            // full notifyDataSetChanged.
            override fun convert(helper: BaseViewHolder, item: YBAudioClassM.Unit?) {
                LogUtils.e(item?.unitName)
                helper.setText(R.id.tv_title, item?.unitName)
                    .setText(R.id.tv_subtitle, "共" + item?.wordsLibraryList?.size + "个")
                    .setVisible(R.id.btn_total, helper.adapterPosition == 0)
                    .setText(R.id.btn_total, if (isSingleLesson) "多课听写" else "单课听写")
                    .setImageResource(
                        R.id.iv_status,
                        if (isSingleLesson) R.drawable.icon_home_audio else if (selectedIndexSet.contains(helper.adapterPosition)) R.drawable.icon_home_select2 else R.drawable.icon_home_select
                    )
                    .addOnClickListener(R.id.btn_total, R.id.iv_status)
                // A new ChipsLayoutManager and a new inner adapter are built on every bind, so
                // each notifyDataSetChanged rebuilds all visible word chips. The inner adapter is
                // held by rcvUnit, not by this activity.
                val rcvUnit = helper.getView<RecyclerView>(R.id.rcv_unit)
                // Words flow left to right and wrap into rows that fill the width. Scrolling is
                // disabled and auto-measure is enabled below, so the inner list takes its full
                // height inside the outer row instead of scrolling on its own.
                val chipsLayoutManager = ChipsLayoutManager.newBuilder(this@YBAudioListActivity)
                    .setChildGravity(Gravity.LEFT)
                    .setScrollingEnabled(false)
                    .setGravityResolver(object : IChildGravityResolver {
                        // Every chip is placed at START, whatever its position.
                        override fun getItemGravity(position: Int): Int {
                            return Gravity.START
                        }
                    })
                    .setOrientation(ChipsLayoutManager.HORIZONTAL)
                    .setRowStrategy(ChipsLayoutManager.STRATEGY_FILL_VIEW)
                    .withLastRow(true)
                    .build()
                chipsLayoutManager.setAutoMeasureEnabled(true)
                rcvUnit.layoutManager = chipsLayoutManager
                object : BaseQuickAdapter<YBAudioClassM.WordsLibrary, BaseViewHolder>(
                    R.layout.item_audio_unit,
                    item?.wordsLibraryList
                ) {
                    override fun convert(helper: BaseViewHolder, item: YBAudioClassM.WordsLibrary?) {
                        helper.setText(R.id.tv_name, item?.words)
                    }
                }.bindToRecyclerView(rcvUnit)
            }
        }
        rcv_audio.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_audio)
        // Only the two child views registered in convert through addOnClickListener reach this
        // handler, and position is the outer row's adapter position.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.btn_total -> {
                    // isSingleLesson true means single-lesson mode: tapping a row's icon opens the
                    // player for that unit. False means multi mode: taps toggle selection and
                    // tv_next submits.
                    isSingleLesson = !isSingleLesson
                    mAdapter.notifyDataSetChanged()
                    // tv_next submits the selection, so it is shown only in multi mode.
                    tv_next.visibility = if (isSingleLesson) View.GONE else View.VISIBLE
                }
                R.id.iv_status -> {
                    if (isSingleLesson) {
                        // In single mode the icon opens the player with just this row's words.
                        startActivity<YBAudioPlayerActivity>(
                            "AUDIO_LIST" to GsonUtils.toJson(dataList[position].wordsLibraryList)
                        )
                    }else{
                        // Toggles the row in or out of the selection. The icon reflects
                        // membership, so the whole list is then redrawn.
                        if (selectedIndexSet.contains(position)) {
                            selectedIndexSet.remove(position)
                        } else {
                            selectedIndexSet.add(position)
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun initData() {
        super.initData()

        // Sends the same request as initView and refreshes dataList from the server.
        requestForAudioList()

    }

    private fun requestForAudioList() {

        // Loading is dismissed on both the success path and the error path below.
        showLoading()

        // When tabBarType is "1" the request uses the Chinese list with showType "1" and a
        // wordsType value. Otherwise it uses the English list with showType "b" and an empty
        // wordsType. A null version or level goes into the map as is. bindToLifecycle ends the
        // subscription with this activity's lifecycle.
        Network.get(
            if (tabBarType == "1") Api.getChineseClassList else Api.getEnClassList,
            mapOf(
                "questionnaireForm.version" to version,
                "questionnaireForm.unitLevel" to level,
                "questionnaireForm.grade" to grade,
                "showType" to if (tabBarType == "1") "1" else "b",
                "wordsType" to if (tabBarType == "1") "词组" else ""
            ),
            YBAudioClassM::class.java
        )
            .bindToLifecycle(this)
            .subscribe(object : Consumer<NetResult<YBAudioClassM>> {
                override fun accept(result: NetResult<YBAudioClassM>) {

                    dismissLoading()

                    dataList.clear()

                    // A missing result object or unit list leaves the screen empty rather than
                    // failing.
                    dataList.addAll(result.checkResult?.resultObject?.unitList ?: listOf())

                    mAdapter.notifyDataSetChanged()
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {

                    dismissLoading()

                    // dataList is untouched on error, so any rows already shown stay on screen.
                    showError(t.localizedMessage)
                }
            })

    }
}
