/*
 * Shows a two-pane picker: a vertical list of textbook versions on the left and a two-column grid
 * of entries for the highlighted version on the right. Tapping a grid item opens
 * YBAudioListActivity. Loading chains two requests: the version list first, then the entries for
 * the first version. The requests refill the mutable lists behind both adapters and then call
 * notifyDataSetChanged. currentIndex links the panes: the left adapter highlights that row, a
 * left-row tap moves it, and requestForSubVersion sends the version at that index.
 */
package com.solnevia.readperson.main.home.fragment

import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.YBAudioListActivity
import com.solnevia.readperson.main.home.model.YBListenM
import com.solnevia.readperson.main.home.model.YBSubListenM
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.showError
import com.solnevia.readperson.utils.toGrade
import com.solnevia.readperson.utils.network.Network
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_listen_sub.*
import org.jetbrains.anko.internals.AnkoInternals

class YBListenSubFragment : YBBaseFragment() {

    /**
     * "1" selects the Chinese endpoints and any other value the English ones. It must be set
     * before initData runs, because the first request reads it straight away.
     */
    var tabBarType = "1"

    private lateinit var mVersionAdapter: BaseQuickAdapter<YBListenM.Version, BaseViewHolder>
    private val mVersionList = mutableListOf<YBListenM.Version>()

    private lateinit var mSubVersionAdapter: BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>
    private val mSubVersionList = mutableListOf<YBSubListenM.VersionInfo>()

    /**
     * Index into mVersionList of the highlighted version. Every reload of the version list resets
     * it to 0.
     */
    private var currentIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_listen_sub
    }

    override fun initData() {
        super.initData()

        // The success callback calls notifyDataSetChanged on the lateinit adapters, so it must not
        // run before the two setup calls below assign them.
        requestForVersionList()

        setupVersionAdapter()
        setupSubVersionAdapter()
    }

    private fun setupSubVersionAdapter() {
        mSubVersionAdapter =
            object : BaseQuickAdapter<YBSubListenM.VersionInfo, BaseViewHolder>(R.layout.item_listen_version_sub, mSubVersionList) {

                override fun convert(helper: BaseViewHolder, item: YBSubListenM.VersionInfo?) {
                    // The label joins the toGrade text and unitLevel, with an empty string for
                    // each null part; for example, a null grade with unitLevel "A" gives "A".
                    helper.setText(R.id.tv, ((item?.grade?.toString()?.toGrade()
                        ?: "") + (item?.unitLevel ?: "")))

                    val image = helper.getView<ImageView>(R.id.iv_image)

                    image.loadImageUrl(Api.imageUrl(item?.textbookCoverName))
                }

            }


        rcv_right.layoutManager = GridLayoutManager(context, 2)

        mSubVersionAdapter.bindToRecyclerView(rcv_right)

        mSubVersionAdapter.setOnItemClickListener { adapter, view, position ->
            val item = mSubVersionList[position]

            // Passes version, unitLevel, grade and the current tabBarType as extras under these
            // key strings, which the next screen reads by the same names.
            AnkoInternals.internalStartActivity(
                requireActivity(), YBAudioListActivity::class.java, arrayOf(
                    "VERSION" to item.version,
                    "LEVEL" to item.unitLevel,
                    "GRADE" to item.grade,
                    "TABBARTYPE" to tabBarType
                )
            )
        }
    }

    private fun setupVersionAdapter() {
        mVersionAdapter =
            object : BaseQuickAdapter<YBListenM.Version, BaseViewHolder>(R.layout.item_listen_version, mVersionList) {

                override fun convert(helper: BaseViewHolder, item: YBListenM.Version?) {
                    // Uses versionName1 when it is non-empty and otherwise falls back to the
                    // version code. The row at currentIndex gets green text on a light grey
                    // background, and all other rows get dark text on white.
                    helper.setText(R.id.tv, if (item?.versionName1.isNullOrEmpty()) item?.version else item?.versionName1)
                        .setTextColor(
                            R.id.tv,
                            ColorUtils.getColor(if (helper.adapterPosition == currentIndex) R.color.text_green else R.color.text_333)
                        )
                        .setBackgroundColor(
                            R.id.ll_content,
                            ColorUtils.getColor(if (helper.adapterPosition == currentIndex) R.color.bg_f0f0f0 else R.color.white)
                        )

                    // The four icons repeat by position, so row 5 gets 5 % 4 = 1, which is
                    // icon_home_list1.
                    when (helper.adapterPosition % 4) {
                        0 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list0)
                        1 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list1)
                        2 -> helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list2)
                        else -> {
                            helper.setImageResource(R.id.iv_image, R.drawable.icon_home_list3)
                        }
                    }
                }

            }


        rcv_left.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        mVersionAdapter.bindToRecyclerView(rcv_left)

        mVersionAdapter.setOnItemClickListener { adapter, view, position ->
            if (currentIndex == position)
                return@setOnItemClickListener

            currentIndex = position

            mVersionAdapter.notifyDataSetChanged()
            requestForSubVersion()
        }

    }

    private fun requestForVersionList() {
        showLoading()

        // flatMap starts the second request only after the first one has been parsed, and it sends
        // the first version left after removing duplicates.
        Network.get(if (tabBarType == "1") Api.getChineseVersion else Api.getEnVersion, null, YBListenM::class.java).flatMap {
            mVersionList.clear()
            //去重
            val versionSet = mutableSetOf<String>()
            // Keeps only the first entry for each version code, so A, B, A becomes A, B. Entries
            // whose version is null all count as "", so only the first of them stays.
            it.checkResult?.resultObject?.versionInfoList?.forEach { info ->
                if (versionSet.add(info.version ?: ""))
                    mVersionList.add(info)
            }

            // Resetting the index here keeps the highlight on the version whose entries are about
            // to load.
            currentIndex = 0

            Network.get(
                if (tabBarType == "1") Api.getChineseSubVersion else Api.getEnSubVersion,
                mapOf("version" to mVersionList.firstOrNull()?.version), YBSubListenM::class.java
            )
        }
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                mSubVersionList.clear()
                mSubVersionList.addAll(it.checkResult?.resultObject?.versionInfoList ?: emptyList())

                // The left list is redrawn only here, so the new versions appear together with the
                // grid for the first one.
                mVersionAdapter.notifyDataSetChanged()
                mSubVersionAdapter.notifyDataSetChanged()

            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })
    }

    /**
     * Holds the latest entry request so that a newer tap can dispose of it.
     */
    private var subVersionRequest: Disposable? = null

    private fun requestForSubVersion() {
        showLoading()

        // A request still pending for an earlier tapped version is dropped, so the right list
        // follows the highlighted version.
        subVersionRequest?.dispose()
        subVersionRequest = Network.get(
            if (tabBarType == "1") Api.getChineseSubVersion else Api.getEnSubVersion,
            mapOf("version" to mVersionList[currentIndex].version), YBSubListenM::class.java
        )
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                mSubVersionList.clear()
                mSubVersionList.addAll(it.checkResult?.resultObject?.versionInfoList ?: emptyList())

                mSubVersionAdapter.notifyDataSetChanged()
                // New content replaces the old, so the grid scrolls back to its first item.
                rcv_right.scrollToPosition(0)
            }, {
                dismissLoading()
                showError(it.localizedMessage)
            })

    }
}
