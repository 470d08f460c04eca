/*
 * Shows one free-gift invite activity: its rules, details and comment sections in a list, a
 * countdown to its end, a rotating list of reader avatars, and an action button whose text depends
 * on the user's progress. On start, initView wires the views and calls requestForCheckActivity.
 * That call looks for the user's own promoter record and falls back to requestForDetail, which
 * builds the same info model from the public activity detail. Each path ends in refreshView, which
 * redraws from info. The shared fields info and hasJoin are also read and written by the listener
 * objects, which receive this activity.
 */
package com.solnevia.readperson.main.task

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.YBHtmlWebActivity
import com.solnevia.readperson.main.mine.model.YBMyActivityM
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAdapterEntity
import com.solnevia.readperson.main.task.model.YBActivityDetailM
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.loadImageUrl
import com.solnevia.readperson.utils.network.Network
import com.solnevia.readperson.utils.showError
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.trello.rxlifecycle2.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_free_get.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColorResource
import java.util.concurrent.TimeUnit

class YBFreeGetActivity : YBBaseActivity() {
    /**
     * Multi-type adapter over mList; refreshView only calls notifyDataSetChanged on it, so each
     * item presumably reads its data from this activity's info.
     */
    private lateinit var mAdapter: BaseMultiItemQuickAdapter<YBHomeAdapterEntity, BaseViewHolder>
    private val mList = mutableListOf<YBHomeAdapterEntity>()
    /**
     * Current activity record, or null until a request succeeds; replaced by each of
     * requestForCheckActivity, requestForDetail and createActivity.
     */
    internal var info: YBMyActivityM.MyActivity? = null
    /**
     * True only when the user's own record for this activity was found or just created; false
     * after the detail fallback or a failed create.
     */
    internal var hasJoin: Boolean = false

    private lateinit var usersAdapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Index in userList of the avatar row to bring to the top on the next 10-second tick; wraps to
     * 0 after the last entry.
     */
    private var currentUserPosition: Int = 0

    /**
     * Lazy so findViewById runs only after the layout is set; index i matches adapter position i +
     * 2 in rcv_free.
     */
    private val tabViews by lazy {
        listOf(R.id.tv_rule, R.id.tv_detail, R.id.tv_comment, R.id.tv_problem).map {
            findViewById<TextView>(it)
        }
    }

    /**
     * Taken from the launching intent and sent as actiId to the list request and as id to the
     * detail request.
     */
    private var activityId: String = ""
    private var type = 1

    // 昵称|头像资源id
    private val userList = mutableListOf(
        "书友01|${R.drawable.icon_reader_01}", "书友02|${R.drawable.icon_reader_02}",
        "书友03|${R.drawable.icon_reader_03}", "书友04|${R.drawable.icon_reader_04}",
        "书友05|${R.drawable.icon_reader_05}", "书友06|${R.drawable.icon_reader_06}", "书友07|${R.drawable.icon_reader_07}",
        "书友08|${R.drawable.icon_reader_08}", "书友09|${R.drawable.icon_reader_09}", "书友10|${R.drawable.icon_reader_10}",
        "书友11|${R.drawable.icon_reader_11}", "书友12|${R.drawable.icon_reader_12}", "书友13|${R.drawable.icon_reader_13}",
        "书友14|${R.drawable.icon_reader_14}", "书友15|${R.drawable.icon_reader_15}",
        "书友16|${R.drawable.icon_reader_16}", "书友17|${R.drawable.icon_reader_17}",
        "书友18|${R.drawable.icon_reader_18}", "书友19|${R.drawable.icon_reader_19}", "书友20|${R.drawable.icon_reader_20}",
        "书友21|${R.drawable.icon_reader_21}", "书友22|${R.drawable.icon_reader_22}", "书友23|${R.drawable.icon_reader_23}",
        "书友24|${R.drawable.icon_reader_24}"
    )

    /**
     * Kept so showGetDialog can dismiss the previous dialog before building a new one.
     */
    internal var finishDialog: QMUIDialog? = null
        /**
         * Seconds left until the activity ends; refreshView sets it and the 1-second countdown
         * decrements it.
         */
        private var subTime: Long = 0
    /**
     * Countdown subscription, kept so a later refreshView can dispose it before starting a new
     * one, which stops timers from stacking.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_free_get
    }

    override fun initView() {
        super.initView()

        // A missing ID extra becomes an empty string, and a missing TYPE becomes 1.
        activityId = intent.getStringExtra("ID") ?: ""
        type = intent.getIntExtra("TYPE", 1)
        // Six entries of types 0 to 5. Positions 2 to 5 map to the four tabs in tabViews.
        mList += YBHomeAdapterEntity(0)
        mList += YBHomeAdapterEntity(1)
        mList += YBHomeAdapterEntity(2)
        mList += YBHomeAdapterEntity(3)
        mList += YBHomeAdapterEntity(4)
        mList += YBHomeAdapterEntity(5)

        iv_nav_back.setOnClickListener {
            finish()
        }

        // 随机打乱用户顺序
        val shuffled = mutableListOf<String>()
        // The range is fixed at its start, so the loop still runs once per original entry while
        // userList shrinks. Each pass moves one random entry into shuffled, which gives a random
        // order.
        for (i in 0 until userList.size) {
            val user = userList.random()
            userList.remove(user)
            shuffled.add(user)
        }
        // The list contents are replaced in place, so the same list object that the adapter is
        // given below holds the shuffled order.
        userList.clear()
        userList.addAll(shuffled)

        usersAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_scroll_user, userList) {
            // Each entry is "name|drawableId". The text before the bar is the name, and the last
            // part is parsed as a resource id. The placeholder icon is used when that part is not
            // an integer.
            override fun convert(helper: BaseViewHolder, item: String?) {
                helper.setText(R.id.tv_name, item?.split("|")?.firstOrNull())
                helper.getView<ImageView>(R.id.iv_user).setImageResource(
                    item?.split("|")?.lastOrNull()?.toIntOrNull() ?: R.drawable.icon_placeholder)
            }
        }

        rcv_users.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        usersAdapter.bindToRecyclerView(rcv_users)
        // Ticks every 10 seconds on the main thread and stops with the lifecycle; each tick brings
        // userList[currentUserPosition] to the top of rcv_users.
        Observable.interval(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
                .subscribe {
                    // Layout positions of the first and last attached rows bound the visible range
                    // that the three cases below compare against.
                    val firstPosition = rcv_users.getChildLayoutPosition(rcv_users.getChildAt(0))
                    val lastPosition = rcv_users.getChildLayoutPosition(rcv_users.getChildAt(rcv_users.childCount - 1))


                    if (currentUserPosition < firstPosition) {
                        // When the target lies above the visible rows, smoothScrollToPosition is
                        // used, which only needs to bring it into view.
                        rcv_users.smoothScrollToPosition(currentUserPosition)
                    } else if (currentUserPosition <= lastPosition) {

                        //当要置顶的项已经在屏幕上显示时，计算它离屏幕原点的距离
                        val movePosition = currentUserPosition - firstPosition
                        if (movePosition >= 0 && movePosition < rcv_users.childCount) {
                            val top = rcv_users.getChildAt(movePosition).top
                            //此时调用smoothScrollBy来滑动到指定位置
                            rcv_users.smoothScrollBy(0, top)
                        }
                    } else {//当要置顶的项在最后一个可见项的后面，调用常规的smoothScrollToPosition
                        rcv_users.smoothScrollToPosition(currentUserPosition)
                    }

                    // Advances cyclically; with 24 entries, 23 becomes (23 + 1) % 24 = 0, so the
                    // rotation starts over.
                    this.currentUserPosition = (this.currentUserPosition + 1) % userList.size
                }
        setupAdapter()

        btn_activity.setOnClickListener(ActivityButtonClickListener(this))

        // Loading begins here; the spinner shown in requestForCheckActivity is dismissed by
        // whichever path finishes the load.
        requestForCheckActivity()
    }

    /**
     * Redraws from info: the title, the section list, and the countdown or ended text. Unless the
     * activity has ended, it also sets the button texts and the visibility of btn_get.
     */
    private fun refreshView() {
        tv_nav_title.text = info?.activity?.title
        mAdapter.notifyDataSetChanged()

        /**
         * 计算时间差
         */
        val nowTime = System.currentTimeMillis()
        // If the end time is missing or gives no date, endActivityTime becomes 0, which is before
        // now, so the activity shows as ended.
        val endTime = TimeUtils.string2Date(info?.activity?.endTime ?: "")
        val endActivityTime = endTime?.time ?: 0L
        // Whole seconds left; for example, an end 90061000 ms away gives subTime 90061.
        subTime = (endActivityTime - nowTime) / 1000
        LogUtils.e(endActivityTime, nowTime, info?.activity?.endTime, subTime)
        val endActivity = endActivityTime < nowTime
        // The ended branch returns early, so btn_activity and btn_get keep whatever text and
        // visibility they had before.
        if (endActivity) {
            //活动已结束，状态为结束
            tv_time_des.text = "活动已结束"
            rcv_users.visibility = View.GONE
            return
        } else {
            disposable?.dispose()
            disposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .bindToLifecycle(this@YBFreeGetActivity)
                .subscribe {
                    // Decrements before drawing, so the first tick, one second in, shows subTime -
                    // 1.
                    subTime--

                    if (subTime <= 0L) {
                        this.disposable?.dispose()
                        tv_time_des.text = "活动已结束"
                        return@subscribe
                    }
                    // Splits subTime into days, hours, minutes and seconds as two-digit numbers;
                    // 90061 s gives 90061 / 86400 = 1 day, 3661 / 3600 = 1 hour, 61 / 60 = 1
                    // minute and 1 second, which shows as 01天01时01分01秒.
                    SpanUtils.with(tv_time_des).append("离活动结束还有").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                        .append(String.format("%02d", subTime / (60 * 60 * 24))).setFontSize(15, true).setForegroundColor(ColorUtils.getColor(R.color.text_red)).append("天").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                        .append(String.format("%02d", (subTime % (60 * 60 * 24)) / (60 * 60))).setFontSize(15, true).setForegroundColor(ColorUtils.getColor(R.color.text_red)).append("时").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                        .append(String.format("%02d", (subTime % (60 * 60)) / 60)).setFontSize(15, true).setForegroundColor(ColorUtils.getColor(R.color.text_red)).append("分").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333))
                        .append(String.format("%02d", subTime % 60)).setFontSize(15, true).setForegroundColor(ColorUtils.getColor(R.color.text_red)).append("秒").setFontSize(14, true).setForegroundColor(ColorUtils.getColor(R.color.text_333)).create()
                }

            // Base button text from status: 2 is task done, 3 is task failed, and any other value,
            // including null, is the invite prompt.
            when (info?.status) {
                2 -> {
                    btn_activity.text = "任务完成，可继续邀请更多"
                }
                3 -> {
                    btn_activity.text = "任务失败"
                }
                else -> {
                    btn_activity.text = "邀请好友免费领"
                }
            }
            //获取当前用户的winState

            val winState = info?.activityDetailList?.firstOrNull {
                it.userId == YBStorage.userId
            }?.winState

            // When both winState and status are 2, this overrides the status text: giftType 1 asks
            // for a shipping address and any other type asks to claim.
            if (winState == 2) {//根据winState判断
                if (info?.status == 2) {
                    btn_activity.text = if (info?.activity?.giftType == 1) {
                        "立即填写收货地址"
                    } else {
                        "任务完成，点击领取"
                    }
                }
            }

            /*根据winState判断是否显示领取按钮*/
            btn_get.visibility = View.GONE
            // The claim button appears, and the dialog opens by itself, only when status and
            // winState are both 2; so each refresh in that state opens the dialog again.
            if (info?.status == 2) {
                if (winState == 2) {
                    btn_get.visibility = View.VISIBLE
                    showGetDialog()
                }
            }
            btn_get.setOnClickListener {
                showGetDialog()
            }
        }
    }

    internal fun showGetDialog() {
        // Dismisses any earlier dialog so only one is on screen at a time.
        finishDialog?.dismiss()
        finishDialog = QMUIDialog.CustomDialogBuilder(this)
            .setLayout(R.layout.dialog_activity_address)
            .create()
        val ivIcon = finishDialog?.findViewById<ImageView>(R.id.iv_cover)
        ivIcon?.let {
            // The cover image uses the commodity icon and falls back to the dataManagerment
            // instructions image when the icon is null.
            it.loadImageUrl(Api.imageUrl(info?.commodity?.icon1 ?: info?.dataManagerment?.instructionsImg))
        }
        val tvTitle = finishDialog?.findViewById<TextView>(R.id.tv_title)
        tvTitle?.let {
            it.text = "恭喜成功领取${info?.commodity?.title ?: info?.dataManagerment?.title ?: ""}"
        }
        val ivClose = finishDialog?.findViewById<ImageView>(R.id.iv_close)
        ivClose?.setOnClickListener { finishDialog?.dismiss() }
        val tvDes = finishDialog?.findViewById<TextView>(R.id.tv_des)
        // The description is shown only for giftType 1, which matches the address-entry button
        // text below.
        tvDes?.isVisible = (info?.activity?.giftType == 1)
        val btnGet = finishDialog?.findViewById<QMUIRoundButton>(R.id.btn_get)
        btnGet?.let {
            it.text = if (info?.activity?.giftType == 1) "立即填写收货地址" else "前往查看"
            it.setOnClickListener(FreeGetDialogClickListener(this))
        }
        finishDialog?.show()
    }


    /**
     * With request 10003 and result 10002, the result carries the chosen address id in the ID
     * extra; the gift is requested with it and the activity is then checked again. With request
     * 10004 and result 10001, only the check is repeated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 10002 && requestCode == 10003) {
            requestForGoods(data?.getIntExtra("ID", 0)) {
                requestForCheckActivity()
            }
        } else if (requestCode == 10004 && resultCode == 10001) {
            requestForCheckActivity()
        }
    }

    /***
     *  获取成功，请求物品
     * @param addressId 地址id
     */
    internal fun requestForGoods(addressId: Int?, complete: () -> Unit) {
        showLoading()
        Network.get(Api.getActGoods, mapOf(
            "userId" to YBStorage.userId,
            "detailId" to info?.activityDetailList?.firstOrNull { it.isPromoter == 1 }?.id,
            "addressId" to (addressId ?: -1), "type" to 2
        ), Any::class.java)
            .bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                val message = if (info?.activity?.giftType == 1) {
                    "恭喜获得${info?.commodity?.title ?: info?.dataManagerment?.title ?: ""},我们将会在7个工作日内发出,请耐心等待,"
                } else {
                    "恭喜获得${info?.commodity?.title ?: info?.dataManagerment?.title ?: ""},请重新登录微信账号,进入[我的]- [福利礼品]中查看领取"
                }
                YBNewShareDialog(this).show(message) {
                    complete.invoke()
                }
            }, {
                dismissLoading()
                showError(message = it.localizedMessage)
            })
    }

    private fun setupAdapter() {
        // The adapter gets this activity along with mList, and refreshView later tells it to
        // rebind from info.
        mAdapter = FreeGetItemAdapter(this, mList)
        rcv_free.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mAdapter.bindToRecyclerView(rcv_free)
        mAdapter.notifyDataSetChanged()
        mAdapter.onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                when (view.id) {
                    R.id.ll_rule -> {
                        // Opens the activity description in the in-app web page.
                        startActivity<YBHtmlWebActivity>("YBHtmlWebActivity.html" to info?.activity?.description)
                    }
                }
            }
        }
        rcv_free.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The sticky tab bar is shown only after the list has scrolled more than 100 dp.
                ll_top_tab.visibility =
                    if (recyclerView.computeVerticalScrollOffset() > dip(100))
                        View.VISIBLE
                    else
                        View.GONE
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        rcv_free.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
            }

            // Highlights the tab for the row that just attached; adapter position 4 highlights
            // index 2 (tv_comment). Rows 0 and 1 leave the tab colours unchanged.
            override fun onChildViewAttachedToWindow(view: View) {
                val position = rcv_free.getChildAdapterPosition(view)
                if (position >= 2) {
                    tabViews.forEachIndexed { index: Int, textView: TextView ->
                        if (position - 2 == index) {
                            textView.textColorResource = R.color.nav_blue
                        } else {
                            textView.textColorResource = R.color.text_333
                        }
                    }
                }
            }
        })
        tabViews.forEachIndexed { index: Int, textView: TextView ->
            textView.setOnClickListener(TabClickListener(index, this))
        }
    }

    /**
     * Creates the user's entry for this activity, then chains a fetch of the user's record with
     * flatMap. It stores the first record as info, refreshes, and hands complete the activity url,
     * or an empty string if there is none. If either request fails, hasJoin becomes false.
     */
    internal fun createActivity(complete: ((String) -> Unit)?) {

        showLoading()
        Network.get(Api.createActivity, mapOf("userId" to YBStorage.userId,
            "activityId" to info?.id),
            String::class.java)
            .flatMap {
                Network.get(Api.myActivityList, mapOf(
                    "userId" to YBStorage.userId, "actiId" to info?.id
                ), YBMyActivityM::class.java)
            }.bindToLifecycle(this)
            .subscribe({
                dismissLoading()
                hasJoin = true
                info = it.checkResult?.resultObject?.myActivity?.firstOrNull()
                refreshView()
                complete?.invoke(info?.activity?.url ?: "")
            }, {
                dismissLoading()
                hasJoin = false
                showError(message = it.localizedMessage)
            })
    }

    /**
     * Fallback used when the user has no record yet. It does not call showLoading itself and
     * dismisses the spinner that requestForCheckActivity started.
     */
    private fun requestForDetail() {
        Network.get(Api.getActivityDetail, mapOf(
            "id" to activityId
        ), YBActivityDetailM::class.java)
            .bindToLifecycle(this)
            .subscribe({

                dismissLoading()

                // The detail models are turned into MyActivity sub-models by a Gson round trip;
                // only fields whose JSON names match are carried over.
                info = YBMyActivityM.MyActivity().apply {
                    id = it.checkResult?.resultObject?.activity?.id
                    activity = GsonUtils.fromJson(GsonUtils.toJson(it.checkResult?.resultObject?.activity), YBMyActivityM.Activity::class.java)
                }
                LogUtils.e(info?.activity)

                info?.apply {
                    dataManagerment = GsonUtils.fromJson(GsonUtils.toJson(it.checkResult?.resultObject?.activity?.dataManagerment), YBMyActivityM.DataManagerment::class.java)
                    commodity = GsonUtils.fromJson(GsonUtils.toJson(it.checkResult?.resultObject?.activity?.commodity), YBMyActivityM.Commodity::class.java)

                }
                refreshView()
            }, { error ->
                dismissLoading()
                showError(message = error.localizedMessage)
            })
    }

    /**
     * Looks for the first record whose first detail entry has isPromoter == 1. If it finds one,
     * the user counts as joined and the view is redrawn. If none matches, or the request fails, it
     * switches to the public detail with hasJoin false.
     */
    private fun requestForCheckActivity() {
        showLoading()
        Network.get(Api.myActivityList, mapOf(
            "userId" to YBStorage.userId, "actiId" to activityId, "type" to type
        ), YBMyActivityM::class.java)
            .bindToLifecycle(this)
            .subscribe({
                info = it.checkResult?.resultObject?.myActivity?.firstOrNull {
                    it.activityDetailList?.firstOrNull()?.isPromoter == 1
                }
                if (info == null) {
                    hasJoin = false
                    requestForDetail()
                } else {
                    hasJoin = true
                    dismissLoading()
                    refreshView()
                }
            }, {
                hasJoin = false
                requestForDetail()
            })
    }
}
