/*
 * Builds a scrollable personal page as one vertical list: a user header row, one icon grid per app
 * group the server returns, and a settings and customer-service row. requestForInfo resets the
 * list to the header, then chains three requests in order (app groups, friend list, fans total).
 * When that chain finishes or fails, it appends the settings row and refreshes the adapter. Row
 * taps open the setting, customer-service or user-info screens, while app icon taps go through
 * startActivityByKeyCode with clickBlock. onResume notifies mAdapter directly, so it relies on
 * setupAdapter having run in initView.
 */
package com.solnevia.readperson.main.tab_fragment

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.mine.YBCustomerServiceActivity
import com.solnevia.readperson.main.mine.YBUserInfoActivity
import com.solnevia.readperson.main.mine.setting.YBSettingActivity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.main.tab_fragment.model.YBMyFansM
import com.solnevia.readperson.main.tab_fragment.model.YBMyFriendListM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle

import org.jetbrains.anko.internals.AnkoInternals

class YBMineFragment : YBBaseFragment() {
    /**
     * The adapter is built over this same list, so rows added by requestForInfo appear after the
     * next notifyDataSetChanged.
     */
    private val mDataList = mutableListOf<YBHomeAdapterEntity>()
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    /**
     * Handed to startActivityByKeyCode on every app icon tap and stays null unless a caller sets
     * it.
     */
    var clickBlock: ((Int) -> Unit)? = null

    override fun getLayoutId() = R.layout.fragment_mine

    override fun initView() {
        super.initView()
        setupAdapter()
    }

    /**
     * Set from the last response of the request chain; anything that is not a JSON object parses
     * as an empty object.
     */
    private var fansM: YBMyFansM? = null

    /**
     * Set from the friend-list response in the second step of the chain; a missing result leaves
     * it null.
     */
    private var myFriendListM:YBMyFriendListM? = null

    private fun setupAdapter() {
        mAdapter = object : BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>(mDataList) {
            override fun convert(helper: BaseViewHolder, item: YBHomeAdapterEntity?) {
                // The type picks the layout registered in init; a null item matches no branch and
                // its row is left unbound.
                when (item?.type) {
                    0 -> {
                        // The stored user is read on every bind, so the refresh in onResume shows
                        // a changed name or picture.
                        val loginUserM = YBStorage.loginUser

                        helper
                            .setText(R.id.tv_name, loginUserM?.name)
                            .addOnClickListener(R.id.ll_user)
                        helper.getView<ImageView>(R.id.iv_header).loadImageUrl(
                            Api.imageUrl(loginUserM?.imageUrl)
                        )
                    }

                    1 -> {
                        // A missing appList, or data that is not a YBHomeAppsM, gives an empty
                        // grid rather than an error.
                        val apps = mutableListOf<YBHomeAppsM.App>()
                        apps.addAll((item.data as? YBHomeAppsM)?.appList
                            ?: listOf<YBHomeAppsM.App>())

                        val rcvOptions = helper.getView<RecyclerView>(R.id.rcv_options)
                        // With three columns, seven apps fill rows of 3, 3 and 1.
                        rcvOptions.layoutManager = GridLayoutManager(context, 3).apply {
                            isAutoMeasureEnabled = true
                        }
                        val appsAdapter = object : BaseQuickAdapter<YBHomeAppsM.App, BaseViewHolder>(R.layout.item_mine_option, apps) {
                            override fun convert(helper: BaseViewHolder, item: YBHomeAppsM.App?) {
                                helper.getView<ImageView>(R.id.iv_options).loadImageUrl(
                                    Api.imageUrl(item?.pic3),
                                    null
                                )

                            }
                        }.apply { bindToRecyclerView(rcvOptions) }
                        // position indexes apps, the list this grid's adapter was built on, so it
                        // matches the tapped icon.
                        appsAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                            when (val app = apps[position]) {
                                is YBHomeAppsM.App -> activity.let {
                                    if (it is AppCompatActivity) {
                                        // A null keyCode is passed as an empty string. Nothing
                                        // starts unless the host is an AppCompatActivity.
                                        it.startActivityByKeyCode(app.keyCode ?: "", app.appKey,app.urlType,false,clickBlock)
                                    }
                                }
                            }
                        }


                    }

                    2 -> {
                        // Registering both children sends their taps to the item-child listener
                        // set below.
                        helper.addOnClickListener(R.id.ll_setting, R.id.ll_customer_service)
                    }
                }
            }

            // These type numbers match the first argument of the YBHomeAdapterEntity rows added in
            // requestForInfo.
            init {
                addItemType(0, R.layout.item_mine_head)
                addItemType(1, R.layout.item_mine_options)
                addItemType(2, R.layout.item_mine_other)
            }
        }

        // requireView throws if the fragment's view does not exist yet.
        requireView().findViewById<RecyclerView>(R.id.rcv_mine).let {
            it.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mAdapter.bindToRecyclerView(it)
        }
        mAdapter.run {
            // ll_user comes from the header row, and the other two come from the type-2 row. Each
            // opens its screen with no extras.
            this.setOnItemChildClickListener { _, view, position ->
                when (view?.id) {
                    R.id.ll_setting -> {
                        AnkoInternals.internalStartActivity(requireActivity(), YBSettingActivity::class.java, arrayOf())
                    }

                    R.id.ll_customer_service -> {
                        AnkoInternals.internalStartActivity(requireActivity(), YBCustomerServiceActivity::class.java, arrayOf())
                    }

                    R.id.ll_user -> {
                        AnkoInternals.internalStartActivity(requireActivity(), YBUserInfoActivity::class.java, arrayOf())
                    }
                }
            }
        }
    }

    private fun requestForInfo() {
        // Starting again from only the header stops repeated refreshes from stacking duplicate
        // grids or footers.
        mDataList.clear()
        mDataList.add(YBHomeAdapterEntity(0))
        // The first refresh comes before the view and its adapter exist.
        if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()

        // Each flatMap waits for the previous response, so the requests run one after another. A
        // failure at any step skips the rest and goes to the error handler.
        Network
            .getList<YBHomeAppsM>(
                Api.getAppsMsg,
                mapOf("partenCode" to Api.partenCode, "locationLabel" to "mineMain"),
                YBHomeAppsM::class.java
            )
            .flatMap { netListResult ->

                (netListResult.checkResult?.resultObject)?.forEach {
                    // One grid row is added per returned group, in server order. Two groups give
                    // the rows header, grid, grid.
                    mDataList.add(
                        YBHomeAdapterEntity(1, it)
                    )
                }

                Network.get(
                    Api.getMyFriendList,
                    mapOf(
                        "userId" to YBStorage.userId
                    ), YBMyFriendListM::class.java
                )
            }.flatMap { friendListResult ->
                myFriendListM = friendListResult.checkResult?.resultObject

                Network.get(
                    Api.getFansTotalList,
                    mapOf(
                        "userId" to YBStorage.userId
                    ), String::class.java
                )
            }
            .bindToLifecycle(this)
            .subscribe({ result ->
                // Anything that is not a JSON object falls back to an empty one
                fansM =  GsonUtils.fromJson(result.checkResult?.resultObject?.let {
                    // For example, a bare number or an empty body is replaced by "{}".
                    if (it.startsWith("{")) it else "{}"
                } ?: "{}", YBMyFansM::class.java)

                // The footer is added only after all three responses have arrived.
                mDataList.add(YBHomeAdapterEntity(2))
                mAdapter.notifyDataSetChanged()
            }, {
                // On failure the footer is still added, so settings and customer service stay
                // reachable.
                mDataList.add(YBHomeAdapterEntity(2))
                mAdapter.notifyDataSetChanged()
            })
    }

    override fun onResume() {
        super.onResume()
        mAdapter.notifyDataSetChanged()
    }

    /**
     * The public way to rerun requestForInfo and rebuild the whole list.
     */
    fun refreshCoin() {
        requestForInfo()
    }
}
