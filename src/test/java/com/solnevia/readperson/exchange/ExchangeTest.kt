/*
 * Drives the exchange, search and free-claim screens under Robolectric. Each test signs in and
 * opens a screen by intent, by a seeded app route or by clicking a row. It then acts on the
 * screen's views and dialogs and checks both what is shown and the records that `server` keeps,
 * such as users, orders, materials and joined activities. Dialogs are read through `dialog()`, the
 * latest one ShadowDialog has seen, so the click that opens a dialog must come first. `idle` runs
 * between steps so posted work finishes before a check, with a larger argument after steps whose
 * effect shows later.
 */
package com.solnevia.readperson.exchange

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.exchange.YBDownloadActivity
import com.solnevia.readperson.main.exchange.YBGoodsDetailActivity
import com.solnevia.readperson.main.exchange.YBSearchActivity
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import com.solnevia.readperson.main.task.YBFreeGetActivity
import com.solnevia.readperson.main.task.YBFreeListActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ExchangeTest : AppTest() {
    @Test
    fun aMaterialIsExchangedForCoinsThenItsCodeCopiedItsLinkOpenedAndItsPosterShared() {
        signIn()
        // Material ids go in as strings through `material`, while `materialOf` looks records up by
        // an Int id.
        val page = material("2")
        assertEquals(listOf("一年级上册语文识字卡片", "2024-03-01", "12"), listOf(text(page, R.id.tv_title), text(page, R.id.tv_date), text(page, R.id.tv_download_count)))
        // Before the exchange the download panel is hidden and only the exchange panel is shown.
        assertEquals(listOf(false, true), listOf(page.findViewById<View>(R.id.rl_download).isShown, page.findViewById<View>(R.id.rl_exchange).isShown))
        // Opening the page is expected to count a view on the server's record of material 2.
        assertEquals(31, materialOf(2).get("browseCount").asInt)
        assertEquals("${server.base}/img/share-info.png", page.shareUrl)

        click(page.findViewById(R.id.iv_exchange))
        // The sheet shows the balance of 120 and the price of 50.
        assertEquals(listOf("当前账户金币 120", "您将使用 50 金币\n兑换这份资料", "取消", "确认兑换"), texts(dialog().window!!.decorView))
        click(dialog().findViewById(R.id.btn_submit))
        // 120 − 50 = 70 coins are left on the server after the confirmation.
        assertEquals(70, server.users[0].get("starCoin").asInt)
        assertEquals(listOf(2, 2, 50), listOf("commodityId", "giftType", "integral").map { server.orders.single().get(it).asInt })
        // The longer wait lets the page refresh the stored login user and reveal the download
        // panel with its code.
        idle(2000)
        assertEquals(70, YBStorage.loginUser?.starCoin)
        assertTrue(page.findViewById<View>(R.id.rl_download).isShown)
        assertEquals("第一步：复制提取码：ab12", text(page, R.id.tv_code))

        click(page.findViewById(R.id.tv_copy))
        assertEquals("ab12", clipboard(page))
        click(page.findViewById(R.id.tv_memo_1))
        assertEquals("https://pan.example/s/shizi", shadowOf(page).nextStartedActivity.dataString)
        // The link click counts a download, so the 12 shown earlier becomes 13.
        assertEquals(13, materialOf(2).get("downloadCount").asInt)

        click(page.findViewById(R.id.iv_share_friend))
        // This share has no sheet, so `shared` only checks that no failure message appeared.
        shared(null)
    }

    @Test
    fun goodsAreExchangedInTheChosenQuantityToAnAddressAndShared() {
        val main = signIn()
        // Gives user 1 exactly one address, so the address list later has a single row to pick.
        server.addresses.add(JsonObject().also { a ->
            mapOf("id" to 1, "userId" to 1).forEach { (k, v) -> a.addProperty(k, v) }
            mapOf("name" to "小明妈妈", "receiver" to "小明妈妈", "phone" to "13800000001", "province" to "浙江省", "city" to "杭州市", "area" to "西湖区", "address" to "文三路100号")
                .forEach { (k, v) -> a.addProperty(k, v) }
        })
        route(main, "金币兑换")
        val goods = next(main, YBGoodsDetailActivity::class.java)
        assertEquals(listOf("《小熊过河》绘本", "40", "29.8元"), listOf(text(goods, R.id.tv_title), text(goods, R.id.tv_score), text(goods, R.id.tv_price)))

        click(goods.findViewById(R.id.iv_share))
        val share = dialog()
        assertTrue(share.findViewById<View>(R.id.iv_qrcode).isShown)
        click(share.findViewById(R.id.tv_wx))
        // Waits until the share sheet has closed, or fails after about five seconds.
        shared(share)

        click(goods.findViewById(R.id.tv_exchange))
        val sheet = dialog()
        assertEquals("40金币", text(sheet, R.id.tv_price))
        // Three clicks on plus should take the quantity to 4, which costs 4 × 40 = 160, more than
        // the 120 balance, so submitting is refused.
        repeat(3) { click(sheet.findViewById(R.id.tv_plus)) }
        click(sheet.findViewById(R.id.tv_submit))
        assertTrue(dialogTexts().contains("金币不足，无法兑换，请确认后重试"))
        // One step down gives 3 × 40 = 120, exactly the balance, so the exchange goes on to
        // address selection.
        click(sheet.findViewById(R.id.tv_sub))
        click(sheet.findViewById(R.id.tv_submit))
        val choose = next(goods, YBAddressListActivity::class.java)
        click(rows(choose.findViewById(R.id.rcv_normal)).single())
        // Robolectric does not hand the chosen address back to the goods screen on its own, so the
        // list's result is passed back here.
        shadowOf(goods).receiveResult(choose.intent, shadowOf(choose).resultCode, shadowOf(choose).resultIntent)
        idle()
        val order = server.orders.single()
        // The order holds the quantity 3 and the full 120 coins, which leaves the server balance
        // at 0.
        assertEquals(listOf(1, 1, 3, 120), listOf("commodityId", "giftType", "orderNum", "integral").map { order.get(it).asInt })
        assertEquals("小明妈妈", order.getAsJsonObject("userAddress").get("receiver").asString)
        assertEquals(0, server.users[0].get("starCoin").asInt)
        idle(2000)
        assertTrue(goods.isFinishing)
    }

    @Test
    fun materialsAreSearchedByGradeWordsAndFiltersPagedRememberedAndOpened() {
        val main = signIn()
        route(main, "资料下载")
        val grades = dialog()
        // The second grade row is chosen, and the search screen shows it as its grade.
        click(rows(grades.findViewById(R.id.rcv_grade))[1])
        click(grades.findViewById(R.id.btn_submit))
        val search = next(main, YBSearchActivity::class.java)
        assertEquals("二年级", text(search, R.id.tv_grade))
        val list = search.findViewById<RecyclerView>(R.id.rcv_album)
        val words = search.findViewById<EditText>(R.id.et_search)

        // the drawer: another grade and a semester. Robolectric draws nothing, so the drawer's slides are settled here
        words.apply { requestFocus(); setText("练习") }
        val drawer = search.findViewById<DrawerLayout>(R.id.drawerLayout)
        click(search.findViewById(R.id.tv_grade))
        drawer.openDrawer(Gravity.LEFT, false)
        // The drawer holds one list in which header rows and option rows alternate by section.
        val chips = rows(search.findViewById(R.id.rcv_search))
        assertEquals(listOf("年级", "二年级", "一年级", "科目", "语文", "数学", "学期", "上学期", "下学期", "版本", "部编版", "人教版"), chips.map { texts(it).single() })
        // Picks a grade option and a semester option, and the grade label then joins both.
        click(chips[2])
        click(chips[7])
        click(search.findViewById(R.id.btn_submit))
        drawer.closeDrawer(Gravity.LEFT, false)
        assertEquals("一年级 上学期", text(search, R.id.tv_grade))
        // The first page holds 20 results.
        assertEquals(20, list.adapter?.itemCount)
        assertEquals("一年级拼音练习册", text(rows(list)[0], R.id.tv_title))
        // the next page comes after the earlier ones, and is the last
        search.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // The load runs after a delay, hence the longer wait before the count is read.
        idle(3000)
        assertEquals(22, list.adapter?.itemCount)
        // a new search starts from the first page; an editor action without a key event is passed on
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Types the words, then presses the search button.
        find(search, "口算")
        assertEquals(listOf("一年级数学口算练习"), rows(list).map { text(it, R.id.tv_title) })

        // the history shows while typing; a row searches it again, the enter key searches the text
        words.requestFocus()
        idle()
        assertEquals(listOf("练习", "口算"), rows(list).map { texts(it).single() })
        // Running the first history row again resets the list to the first page of 20.
        click(rows(list)[0])
        assertEquals(20, list.adapter?.itemCount)
        search.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        idle(3000)
        assertEquals(22, list.adapter?.itemCount)
        words.apply { requestFocus(); setText("拼音") }
        // A raw enter key down searches the typed text without an editor action.
        words.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        idle()
        assertEquals(listOf("一年级拼音练习册"), rows(list).map { text(it, R.id.tv_title) })

        // a row opens its material; a download there counts on return
        click(rows(list)[0].findViewById(R.id.btn_download))
        // Tapping a row's download button counts a view in that row before the material opens.
        assertEquals("97", text(rows(list)[0], R.id.tv_views_count))
        val page = next(search, YBDownloadActivity::class.java)
        // The row passes the material id as a String extra.
        assertEquals("1", page.intent.getStringExtra("ID"))
        click(page.findViewById(R.id.tv_memo_1))
        click(page.findViewById(R.id.iv_nav_back))
        // Returning from the material hands its result back, and the row then shows the updated
        // download count of 41.
        shadowOf(search).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertEquals("41", text(rows(list)[0], R.id.tv_download_count))
    }

    @Test
    fun theFreeListShowsActivitiesInProgressThenComingOnesAndOpensOne() {
        val main = signIn()
        route(main, "免费领")
        val list = next(main, YBFreeListActivity::class.java)
        val rows = rows(list.findViewById(R.id.rcv_list))
        // Rows in progress come before those still to start.
        assertEquals(listOf("邀请好友领绘本", "邀请好友领口算练习", "邀请好友领故事机", "六一绘本礼包"), rows.map { text(it, R.id.tv_age_gender_project_name) })
        // The first text is the title, so dropping it leaves the count and the button label.
        assertEquals(listOf("已送出3件", "免费领"), texts(rows[2]).drop(1))
        assertEquals(listOf("已送出0件", "即将开始"), texts(rows[3]).drop(1))
        click(rows[2].findViewById(R.id.btn_click))
        val free = next(list, YBFreeGetActivity::class.java)
        assertEquals("邀请好友领故事机", text(free, R.id.tv_nav_title))
    }

    @Test
    fun anActivityIsJoinedAndSharedAndItsTabsScrollTheDetail() {
        signIn()
        val free = activity("6")
        // The wait gives the countdown a chance to fill its text.
        idle(1000)
        assertTrue(text(free, R.id.tv_time_des).startsWith("离活动结束还有"))
        val list = free.findViewById<RecyclerView>(R.id.rcv_free)
        assertEquals(listOf("儿童故事机", "内置300个故事", "邀请5位好友"), texts(row(list, 0)))
        // The second row holds a nested list with four users.
        assertEquals(4, row(list, 1).findViewById<RecyclerView>(R.id.rcv_user).adapter?.itemCount)
        assertEquals("邀请好友免费领", text(free, R.id.btn_activity))

        click(free.findViewById(R.id.btn_activity))
        // Joining appends a record for user 1 on activity 6 with status 1.
        val joined = server.seed.getAsJsonArray("myActivities").last().asJsonObject
        assertEquals(listOf(1, 6, 1), listOf("userId", "activityId", "status").map { joined.get(it).asInt })
        val share = dialog()
        assertEquals(listOf("小明"), texts(share.findViewById<View>(R.id.tv_name)))
        click(share.findViewById(R.id.tv_wx_c))
        shared(share)

        click(free.findViewById(R.id.tv_comment))
        idle()
        // The comment tab is expected to scroll the list until position 4 is the last one visible.
        assertEquals(4, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun aCompletedActivityClaimsItsMaterialAndOpensIt() {
        signIn()
        val free = activity("5")
        // A completed activity opens its claim dialog by itself, so no click is needed before
        // `dialog()`.
        assertEquals("任务完成，点击领取", text(free, R.id.btn_activity))
        val claim = dialog()
        assertEquals(listOf("恭喜成功领取一年级数学口算练习", "前往查看"), texts(claim.window!!.decorView))
        click(claim.findViewById(R.id.btn_get))
        // Claiming sets `winState` to 3 on the promoter's detail and creates an order for material
        // 23 that costs no coins.
        val promoter = server.seed.getAsJsonArray("myActivities").last().asJsonObject.getAsJsonArray("activityDetailList")[0].asJsonObject
        assertEquals(3, promoter.get("winState").asInt)
        assertEquals(listOf(23, 2, 0), listOf("commodityId", "giftType", "integral").map { server.orders.single().get(it).asInt })
        val message = dialog()
        assertTrue(text(message, R.id.tv_content).startsWith("恭喜获得一年级数学口算练习,请重新登录微信账号"))
        // Dismissing the message is what opens the claimed material, already unlocked.
        message.dismiss()
        idle()
        val page = next(free, YBDownloadActivity::class.java)
        assertEquals("23", page.intent.getStringExtra("ID"))
        assertTrue(page.findViewById<View>(R.id.rl_download).isShown)
    }

    @Test
    fun exchangesAndClaimsFailPlainlyWithoutCoinsOrAPromoter() {
        signIn()
        // too few coins on the phone: the sheet offers to earn them, and sends nothing
        var page = material("23")
        click(page.findViewById(R.id.iv_exchange))
        // Texts are trimmed of whitespace and control characters before they are compared.
        assertEquals(listOf("当前账户金币 120", "金币不足\n点击“赚金币”做任务,领取金币", "取消", "免费领取", "赚金币"), texts(dialog().window!!.decorView).map { it.trim { c -> c <= ' ' } })
        click(dialog().findViewById(R.id.btn_submit))
        // That button only shows a message. The empty order list is checked further down.
        assertTrue(dialogTexts().contains("功能开发中..."))

        // coins spent elsewhere: the server refuses and the sheet stays
        server.users[0].addProperty("starCoin", 10)
        page = material("2")
        click(page.findViewById(R.id.iv_exchange))
        val sheet = dialog()
        click(sheet.findViewById(R.id.btn_submit))
        assertTrue(dialogTexts().contains("金币不足"))
        // No order exists after either case, and the sheet stays open after the refusal.
        assertTrue(sheet.isShowing && server.orders.isEmpty())

        // an activity without a promoter's detail is refused by the server, not crashed on
        val free = activity("5")
        // Clears the promoter flag on every detail so that no detail id can be sent, then opens
        // the claim dialog directly.
        free.info = free.info?.copy(activityDetailList = free.info?.activityDetailList?.map { it.copy(isPromoter = 0) })
        free.showGetDialog()
        click(dialog().findViewById(R.id.btn_get))
        assertTrue(dialogTexts().contains("缺少参数detailId"))
    }

    @Test
    fun theGoodsDescriptionIsLoadedAsUtf8Html() {
        signIn()
        // Here the id goes in as an Int extra.
        val goods = start(YBGoodsDetailActivity::class.java, Intent().putExtra("ID", 2))
        val page = shadowOf(goods.findViewById<WebView>(R.id.wb_page)).lastLoadDataWithBaseURL
        assertEquals(listOf("<p>睡前听故事，一按就播放。</p>", "text/html", "utf-8"), listOf(page.data, page.mimeType, page.encoding))
    }

    @Test
    fun anActivityWithoutAnEndTimeShowsItEnded() {
        signIn()
        // Removes the end time before the screen loads the activity.
        server.list("giftActivities").first { it.get("id").asInt == 6 }.remove("endTime")
        assertEquals("活动已结束", text(activity("6"), R.id.tv_time_des))
    }

    private fun material(id: String) = start(YBDownloadActivity::class.java, Intent().putExtra("ID", id))

    private fun activity(id: String) = start(YBFreeGetActivity::class.java, Intent().putExtra("ID", id))

    /**
     * `first` throws NoSuchElementException when no material has that id.
     */
    private fun materialOf(id: Int) = server.list("materials").first { it.get("id").asInt == id }

    /** Routes the app named [name] in the stand-in's app lists, as its grid does. */
    private fun route(main: MainActivity, name: String) {
        // Flattens every group under `appsMsg` into its `appList` entries; `first` throws when no
        // app has that name.
        val apps = server.seed.getAsJsonObject("appsMsg").entrySet().flatMap { it.value.asJsonArray }.flatMap { it.asJsonObject.getAsJsonArray("appList") }
        val app = apps.map { it.asJsonObject }.first { it.get("simpleName").asString == name }
        main.startActivityByKeyCode(app.get("keyCode").asString, null, app.get("urlType").asString)
        idle()
    }

    private fun find(search: YBSearchActivity, words: String) {
        search.findViewById<EditText>(R.id.et_search).apply { requestFocus(); setText(words) }
        click(search.findViewById(R.id.btn_search))
    }

    /**
     * The cast throws if no dialog has been shown yet.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as Dialog

    /** Waits for a share through the Umeng stand-in to end: the [sheet] closes; with no sheet, no failure shows. */
    private fun shared(sheet: Dialog?) {
        // With no sheet it waits five rounds of 100 ms, about half a second. With a sheet it
        // allows up to 50 rounds, about five seconds.
        repeat(if (sheet == null) 5 else 50) {
            if (sheet != null && !sheet.isShowing) return
            // A real sleep between idles gives work that does not run on the looper time to
            // finish.
            Thread.sleep(100)
            idle()
        }
        if (sheet != null) throw AssertionError("the share did not end")
        // Fails if a network-failure or cancellation message was shown.
        assertFalse(dialogTexts().any { it == "网络连接似乎断开了！" || it == "已取消" })
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Scrolling first makes sure a holder exists for the position; `!!` throws if the row was
        // still not laid out.
        list.scrollToPosition(position)
        idle(100)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rows(list: RecyclerView): List<View> {
        idle(100)
        // Only attached children are returned, that is the rows laid out so far, not every adapter
        // item.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun text(dialog: Dialog, id: Int) = dialog.findViewById<TextView>(id).text.toString()

    private fun clipboard(activity: Activity) =
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()
}
