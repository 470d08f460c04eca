/*
 * Robolectric tests of the income, withdrawal, poster, activity, exchange and fans screens reached
 * from the mine tab. Each test signs in through the AppTest base and usually opens its screen with
 * route, which sends a key code through startActivityByKeyCode and takes the started activity; it
 * then reads rows and clicks views. The test server's data is read after actions to check what the
 * app sent, and edited before or between screens to cover removed fields and null results. rows
 * idles briefly before reading a list's children, and the dialog helpers work on the latest dialog
 * Robolectric recorded.
 */
package com.solnevia.readperson.earnings

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.exchange.YBDownloadActivity
import com.solnevia.readperson.main.mine.*
import com.solnevia.readperson.main.mine.fragment.YBMyActFragment
import com.solnevia.readperson.main.mine.fragment.YBMyDownloadFragment
import com.solnevia.readperson.main.mine.fragment.YBMyWxActFragment
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import com.solnevia.readperson.main.tab_fragment.YBMineFragment
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.main.task.YBFreeGetActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// tall enough to show every row of the lists
@Config(qualifiers = "h1600dp")
class EarningsTest : AppTest() {
    /**
     * Finds the mine tab's option grid holding the income key and clicks that cell. It then checks
     * the coin and cash views, the rule dialog, and the withdraw and poster buttons.
     */
    @Test
    fun incomeFromTheMineTabShowsCoinAndCashChangesTheRuleAndOpensWithdrawAndPosters() {
        val main = signIn()
        // Credits 5 coins for sign-in to the first user on the server before the income screen
        // loads.
        server.addCoins(server.users[0], 5, "signIn")
        click(main.findViewById(R.id.ll_tab_3))
        val mine = main.supportFragmentManager.fragments.first { it is YBMineFragment }.requireView()
        // Several grids share the rcv_options id, so the one whose adapter data holds the income
        // key is chosen.
        val grid = views(mine).filterIsInstance<RecyclerView>().filter { it.id == R.id.rcv_options }.first { g ->
            @Suppress("UNCHECKED_CAST")
            (g.adapter as BaseQuickAdapter<YBHomeAppsM.App, *>).data.any { it.keyCode == "income" }
        }
        @Suppress("UNCHECKED_CAST")
        click(grid.getChildAt((grid.adapter as BaseQuickAdapter<YBHomeAppsM.App, *>).data.indexOfFirst { it.keyCode == "income" }))
        val income = next(main, IncomeRecordActivity::class.java)
        assertEquals("125", text(income, R.id.tv_balance))
        // the run's sign-in first, then the history; the memo row closes the list
        var rows = rows(income.findViewById(R.id.rcv_list))
        // Seven rows: the sign-in, five history rows and the closing memo row.
        assertEquals(7, rows.size)
        assertEquals(listOf("每日签到", "+ 5"), listOf(text(rows[0], R.id.tv_memoName), text(rows[0], R.id.tv_memoCoin)))
        assertEquals(listOf("兑换资料", "- 20"), listOf(text(rows[1], R.id.tv_memoName), text(rows[1], R.id.tv_memoCoin)))

        // tv_right switches to the cash view, shown in yuan with two decimals.
        click(income.findViewById(R.id.tv_right))
        assertEquals("5.50元", text(income, R.id.tv_balance))
        rows = rows(income.findViewById(R.id.rcv_list))
        assertEquals(listOf("一级分销奖金", "+ 3.50"), listOf(text(rows[0], R.id.tv_memoName), text(rows[0], R.id.tv_memoCoin)))

        click(income.findViewById(R.id.tv_nav_right))
        assertEquals(listOf("收益说明", "金币可以兑换资料和商品；现金收益可以提现到微信。"), dialogTexts())
        click(income.findViewById(R.id.ll_withdraw))
        assertEquals(YBWithdrawActivity::class.java.name, shadowOf(income).nextStartedActivity.component?.className)
        click(income.findViewById(R.id.btn_share))
        assertEquals(YBPopularActivity::class.java.name, shadowOf(income).nextStartedActivity.component?.className)
    }

    @Test
    fun aBoundUserWithdrawsAConfiguredAmountAndSeesItsRecord() {
        // Income with type=2 opens straight on the cash view for the second phone's user.
        val income = route(signIn("13800000002"), "income?type=2", IncomeRecordActivity::class.java)
        assertEquals("11.00元", text(income, R.id.tv_balance))
        click(income.findViewById(R.id.ll_withdraw))
        val withdraw = next(income, YBWithdrawActivity::class.java)
        val items = rows(withdraw.findViewById(R.id.rcv_list))
        assertEquals(listOf("可提现金额(元)", "11.00", "微信提现", "提现1元", "提现5元", "提现10元", "提现20元", "提现规则"), items.flatMap { texts(it) })

        // items[4] is the 10-yuan option. The server keeps money in ten-thousandths of a yuan:
        // 11.00 yuan is 110000, the change is -100000, and 10000 remains, shown later as 1.00.
        click(items[4])
        assertTrue(dialogTexts().contains("确认提现？"))
        clickText(dialogView(), "确定")
        assertTrue(dialogTexts().contains("提现已申请，佣金将在1-7个工作日内发送至您的绑定微信"))
        assertEquals(10000.0, server.users[1].get("money").asDouble, 0.0)
        assertEquals(-100000.0, server.moneyChanges.single().get("amount").asDouble, 0.0)
        clickText(dialogView(), "确定")
        // After the second confirm the list reloads, and its header row shows the new balance.
        assertEquals("1.00", texts(rows(withdraw.findViewById(R.id.rcv_list))[0])[1])

        click(withdraw.findViewById(R.id.tv_nav_right))
        val records = rows(next(withdraw, YBWithdrawListActivity::class.java).findViewById(R.id.rcv_list))
        // the new one waits for approval; a record of status 0 shows no status; a paid one shows when it arrived
        assertEquals(listOf("待审批", "", "提现成功"), records.map { text(it, R.id.tv_status) })
        assertEquals(listOf("10", "1", "1"), records.map { text(it, R.id.tv_money) })
        // The pending record hides its arrival date with INVISIBLE, which keeps the date's space
        // in the row.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(records[0], records[2]).map { it.findViewById<View>(R.id.tv_end_date).visibility })
    }

    @Test
    fun withdrawalChecksTheBalanceAuthorisesWeChatFirstAndIsRefusedAboveTheServersBalance() {
        val main = signIn()
        val withdraw = route(main, "income", IncomeRecordActivity::class.java).let { click(it.findViewById(R.id.ll_withdraw)); next(it, YBWithdrawActivity::class.java) }
        var items = rows(withdraw.findViewById(R.id.rcv_list))
        // Row 6 is the rule row, and its button opens the rule dialog.
        click(items[6].findViewById(R.id.btn_rule))
        assertEquals(listOf("提现说明", "1. 每次可提现1元、5元、10元或20元。\n\r2. 提现需绑定微信，1-7个工作日内到账。"), dialogTexts())
        click(dialogView().findViewById(R.id.iv_close))

        // items[4] asks for 10 yuan, more than this user has, so the app refuses with no confirm
        // dialog.
        click(items[4])
        assertEquals(listOf("余额不足"), dialogTexts())
        // no WeChat bound: authorising signs in as the user the openid is bound to
        click(items[3])
        assertEquals(2, YBStorage.userId)
        assertEquals("o-wechat-test-0001", YBStorage.loginUser?.openid)

        // Zeroes the second user's money on the server while the list still shows the old balance.
        // The server then refuses, and no money change is recorded.
        server.users[1].addProperty("money", 0)
        items = rows(withdraw.findViewById(R.id.rcv_list))
        click(items[3])
        clickText(dialogView(), "确定")
        assertTrue(dialogTexts().contains("余额不足"))
        assertTrue(server.moneyChanges.isEmpty())
    }

    @Test
    fun postersOfTheUserOrTheDefaultOnesShowWithTheRuleShareAndPreview() {
        val popular = route(signIn(), "popular", YBPopularActivity::class.java)
        // The first user has four posters of their own.
        assertEquals(4, popular.findViewById<ViewPager>(R.id.viewpager).adapter?.count)
        assertEquals("把活动海报分享给好友，好友扫码关注后为你助力，助力满人数即可领取礼品。", text(popular, R.id.tv_content))
        click(popular.findViewById(R.id.ll_share_wx))
        assertFalse(dialogTexts().contains("暂时没有推广活动，无法分享"))
        // The preview buttons sit inside the pager's pages, so views searches the whole pager
        // tree.
        click(views(popular.findViewById(R.id.viewpager)).first { it.id == R.id.btn_preview })
        assertTrue(shadowOf(popular).nextStartedActivity.component!!.className.contains("PictureExternalPreviewActivity"))

        // a user without activities gets the default posters
        val other = route(signIn("13800000002"), "popular", YBPopularActivity::class.java)
        assertEquals(2, other.findViewById<ViewPager>(R.id.viewpager).adapter?.count)
    }

    /**
     * The page whose fragment has an empty status is the tab listing every activity.
     */
    @Test
    fun myActivitiesShowByStatusAndOpenTheFreeGiftTheMaterialOrTheOrderedGoods() {
        val page = route(signIn(), "myActivity", YBMyActPageActivity::class.java)
        val rows = rows(pageList<YBMyActFragment>(page) { it.status == "" })
        assertEquals(listOf("邀请好友领绘本", "邀请好友领练习册", "邀请好友领文具", "邀请好友领挂图"), rows.take(4).map { text(it, R.id.tv_activity_name) })
        assertEquals(listOf("进行中", "已领取", "已领取", "已失效"), rows.take(4).map { text(it, R.id.tv_status) })

        // An ongoing activity opens the free-gift page with its id and TYPE 1.
        click(rows[0])
        val free = shadowOf(page).nextStartedActivity
        assertEquals(YBFreeGetActivity::class.java.name, free.component?.className)
        assertEquals(listOf("1", 1), listOf(free.getStringExtra("ID"), free.getIntExtra("TYPE", 0)))
        // A claimed material's detail button opens its download page, and a claimed goods row
        // opens the order detail.
        click(rows[1].findViewById(R.id.btn_detail))
        val download = shadowOf(page).nextStartedActivity
        assertEquals(listOf(YBDownloadActivity::class.java.name, "1"), listOf(download.component?.className, download.getStringExtra("ID")))
        click(rows[2])
        val goods = next(page, YBMaterialDetailActivity::class.java)
        assertEquals(listOf("小书包文具套装", "邀请好友领文具", "小明妈妈", "浙江省杭州市西湖区文三路100号"),
            listOf(R.id.tv_goods_name, R.id.tv_goods_memo, R.id.tv_user_name, R.id.tv_user_address).map { text(goods, it) })
        click(goods.findViewById(R.id.ll_post))
        // ll_post copies the tracking number to the clipboard.
        assertEquals("YT20240410001", clipboard(goods))

        // Page 3 holds the fragment whose status is 3, which here lists the lapsed activity.
        page.findViewById<ViewPager>(R.id.vp_act).currentItem = 3
        idle()
        assertEquals(listOf("邀请好友领挂图"), rows(pageList<YBMyActFragment>(page) { it.status == "3" }).map { text(it, R.id.tv_activity_name) })
    }

    @Test
    fun myActivityDetailCountsDownOffersTheGiftsAndShares() {
        val detail = route(signIn(), "myActDetail?id=1", YBMyActDetailActivity::class.java)
        val top = rows(detail.findViewById(R.id.rcv_free))[0]
        assertEquals(listOf("《小熊过河》绘本", "彩色注音版", "邀请3位好友"), listOf(R.id.tv_title, R.id.tv_remark, R.id.tv_count).map { text(top, it) })
        // One second lets the countdown tick, so the remaining-time text is set.
        idle(1000)
        assertTrue(text(detail, R.id.tv_time_des).startsWith("离活动结束还有"))

        click(detail.findViewById(R.id.ll_change))
        val gifts = dialogView().findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals(6, gifts.adapter?.itemCount)
        click(rows(gifts)[2])
        // After the third gift is tapped, it shows the check and the second gift does not.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), rows(gifts).map { it.findViewById<View>(R.id.iv_get).visibility }.subList(1, 3))

        click(detail.findViewById(R.id.btn_activity))
        assertTrue(dialogTexts().contains("小明"))
    }

    @Test
    fun myExchangesListMaterialsAndAnOrderShowsItsGoodsAndCopiesTheTrackingNumber() {
        // Adds an exchange order for a material on the server, which the list then shows ahead of
        // the seeded one.
        server.orders.add(server.gson.fromJson("""{"id": 603, "userId": 1, "commodityId": 5, "giftType": 2, "dataManagerment": {"title": "古诗朗读音频"}}""", JsonObject::class.java))
        val exchange = route(signIn(), "myExchange", YBMyExchangeActivity::class.java)
        val rows = rows(pageList<YBMyDownloadFragment>(exchange) { true })
        assertEquals(listOf("古诗朗读音频", "一年级拼音练习册"), rows.map { text(it, R.id.title) })
        click(rows[1].findViewById(R.id.btn_click))
        val download = shadowOf(exchange).nextStartedActivity
        assertEquals(listOf(YBDownloadActivity::class.java.name, "1"), listOf(download.component?.className, download.getStringExtra("ID")))

        // an exchanged goods order, as the goods page opens it
        val order = start(YBMaterialDetailActivity::class.java, Intent().putExtra("ID", 602))
        assertEquals(listOf("x1", "儿童故事机", "共1件商品，合计300金币", "顺丰速运：", "SF20240526001"),
            listOf(R.id.tv_goods_count, R.id.tv_goods_name, R.id.tv_total, R.id.tv_post_name, R.id.tv_post_number).map { text(order, it) })
        click(order.findViewById(R.id.ll_post))
        assertEquals("SF20240526001", clipboard(order))
    }

    @Test
    fun myFansShowTheTotalsAndEachActivitysFansByLevel() {
        val fans = route(signIn(), "myFans", YBMyFansActivity::class.java)
        // Three fans in all: two at the first level and one at the second.
        assertEquals(listOf("3", "2", "1"), listOf(R.id.tv_total, R.id.tv_total_1, R.id.tv_total_2).map { text(fans, it) })
        val row = rows(fans.findViewById(R.id.rcv_list)).single()
        assertEquals(listOf("绘本免费领", "2", "1"), texts(row))
        click(row)
        val detail = next(fans, YBMyFansDetailActivity::class.java)
        assertEquals(listOf("小刚", "小丽"), rows(detail.findViewById(R.id.rcv_list)).map { text(it, R.id.tv_title) })
        // rl_1 switches the detail to the second-level fans.
        click(detail.findViewById(R.id.rl_1))
        assertEquals(listOf("小军"), rows(detail.findViewById(R.id.rcv_list)).map { text(it, R.id.tv_title) })
    }

    @Test
    fun wxActivitiesShowTheirFansAndDetailAndAFullOneIsClaimedToAnAddress() {
        // Adds an address for the first user, which the claim below picks.
        server.addresses.add(server.gson.fromJson("""{"id": 7, "userId": 1, "name": "小明爸爸", "phone": "13900000007", "province": "江苏省", "city": "南京市", "area": "鼓楼区", "address": "中山路8号"}""", JsonObject::class.java))
        val page = route(signIn(), "myWxActivity", YBMyWxActPageActivity::class.java)
        val list = pageList<YBMyWxActFragment>(page) { it.status == "" }
        var rows = rows(list)
        assertEquals(listOf("进行中", "进行中", "已完成", "已失效"), rows.map { text(it, R.id.tv_status) })
        // Only the ongoing first activity shows the pick button.
        assertEquals(listOf(true, false, false, false), rows.map { it.findViewById<View>(R.id.btn_pick).visibility == View.VISIBLE })

        click(rows[0].findViewById(R.id.btn_person))
        val fans = next(page, YBMyWxActFansListActivity::class.java)
        assertEquals(listOf("小刚", "小丽"), rows(fans.findViewById(R.id.rcv_list)).map { text(it, R.id.tv_title) })
        click(rows[2])
        val detail = next(page, YBMaterialDetailActivity::class.java)
        assertEquals(listOf("已助力人数：2", "小明妈妈", "中通快递：", "ZT20240510001"),
            listOf(R.id.tv_goods_memo, R.id.tv_user_name, R.id.tv_post_name, R.id.tv_post_number).map { text(detail, it) })

        // Claiming asks for confirmation, then opens the address chooser for a result.
        click(rows[0].findViewById(R.id.btn_pick))
        clickText(dialogView(), "确定")
        val choose = next(page, YBAddressListActivity::class.java)
        click(rows(choose.findViewById(R.id.rcv_normal)).single())
        // Robolectric does not return the chooser's result by itself, so the page receives it by
        // hand. The claim request runs during the idle.
        shadowOf(page).receiveResult(choose.intent, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        idle(2000)
        val claimed = server.seed.getAsJsonArray("popularActivities")[0].asJsonObject
        // Status 2 and the receiver's name on the server show that the claim used the chosen
        // address.
        assertEquals(listOf(2, "小明爸爸"), listOf(claimed.get("status").asInt, claimed.getAsJsonObject("userAddress").get("receiver").asString))
        rows = rows(list)
        assertEquals(listOf("待处理", "进行中"), rows.take(2).map { text(it, R.id.tv_status) })
    }

    @Test
    fun inventedDetailOpens() {
        val invented = route(signIn(), "inventedDetail", YBInventedDetailActivity::class.java)
        assertFalse(invented.isFinishing)
    }

    /**
     * An unknown id, and a record whose validTime was removed, both show the ended text.
     */
    @Test
    fun myActivityDetailWithoutTheActivityOrItsValidTimeShowsItEnded() {
        val main = signIn()
        assertEquals("活动已结束", text(route(main, "myActDetail?id=99", YBMyActDetailActivity::class.java), R.id.tv_time_des))
        server.list("myActivities").first { it.get("activityId").asInt == 1 }.remove("validTime")
        assertEquals("活动已结束", text(route(main, "myActDetail?id=1", YBMyActDetailActivity::class.java), R.id.tv_time_des))
    }

    @Test
    fun myActivitiesWithoutAnEndTimeShowItLapsed() {
        // Removing the activity's endTime makes the row show as lapsed.
        server.list("myActivities").first { it.get("activityId").asInt == 1 }.getAsJsonObject("activity").remove("endTime")
        val page = route(signIn(), "myActivity", YBMyActPageActivity::class.java)
        assertEquals("已失效", text(rows(pageList<YBMyActFragment>(page) { it.status == "" })[0], R.id.tv_status))
    }

    @Test
    fun myFansWithoutAResultShowZeroTotals() {
        val main = signIn()
        // server.on makes getFansTotalList answer null, and the totals then read zero with no
        // rows.
        server.on("getFansTotalList") { null }
        val fans = route(main, "myFans", YBMyFansActivity::class.java)
        assertEquals(listOf("0", "0", "0"), listOf(R.id.tv_total, R.id.tv_total_1, R.id.tv_total_2).map { text(fans, it) })
        assertTrue(rows(fans.findViewById(R.id.rcv_list)).isEmpty())
    }

    @Test
    fun wxActivitiesWithoutAResultShowAnEmptyList() {
        val page = route(signIn(), "myWxActivity", YBMyWxActPageActivity::class.java)
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<YBMyWxActFragment>().first { it.status == "" }
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        // Four activities load first, so the null result below is seen replacing a full list.
        assertEquals(4, rows(list).size)
        server.on("popularList") { null }
        fragment.requestForList()
        idle()
        // After a null result no remaining row has a status view.
        assertTrue(rows(list).none { it.findViewById<View>(R.id.tv_status) != null })
    }

    /**
     * Passes null for both extra arguments, then takes the activity the main screen started.
     */
    private fun <T : Activity> route(main: MainActivity, keyCode: String, type: Class<T>): T {
        main.startActivityByKeyCode(keyCode, null, null)
        return next(main, type)
    }

    /** The list of the pager's page whose fragment matches. */
    private inline fun <reified F : Fragment> pageList(activity: AppCompatActivity, match: (F) -> Boolean): RecyclerView =
        activity.supportFragmentManager.fragments.filterIsInstance<F>().first(match).requireView().findViewById(R.id.rcv_list)

    /**
     * Idles 100 ms so pending loads and layout finish. Only laid-out children are returned, not
     * every adapter item.
     */
    private fun rows(list: RecyclerView): List<View> {
        idle(100)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Decor view of the newest dialog, so clickText and findViewById can search its whole tree.
     */
    private fun dialogView(): View = (ShadowDialog.getLatestDialog() as Dialog).window!!.decorView

    /**
     * When there is no clip the result is the string "null", since toString is called on a
     * nullable value.
     */
    private fun clipboard(activity: Activity) =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()

    /**
     * Depth-first list of the view and all its descendants, each parent before its children.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Clicks the view showing [text], or its nearest ancestor that takes clicks. */
    private fun clickText(root: View, text: String) {
        // Only shown TextViews count, so hidden views with the same text are skipped. A miss fails
        // with the texts that were found.
        var view: View? = views(root).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        // Climbs to the nearest ancestor with a click listener, since a label inside a clickable
        // container may have none of its own.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        click(view!!)
    }
}
