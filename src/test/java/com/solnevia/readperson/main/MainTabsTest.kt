/*
 * Robolectric tests for the main screen's home, news and mine tabs. Each test signs in to get a
 * MainActivity, switches tabs by clicking the tab views, and checks what the tab's RecyclerView
 * shows and which activity a tap starts. Expected counts come from the fake server's seed
 * (server.seed, server.list), so editing the seed before signIn changes what the screen gets. The
 * rows and opened helpers read the list's attached children and the next started intent. stepUntil
 * runs the main looper one task at a time, so a refresh can be paused while a request is still
 * unanswered; the later tests use this to catch rows that outlive their data.
 */
package com.solnevia.readperson.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.home.YBStoryHomeActivity
import com.solnevia.readperson.main.home.YBTouTiaoMainActivity
import com.solnevia.readperson.main.mine.YBCustomerServiceActivity
import com.solnevia.readperson.main.mine.YBPopularActivity
import com.solnevia.readperson.main.mine.YBUserInfoActivity
import com.solnevia.readperson.main.mine.setting.YBSettingActivity
import com.solnevia.readperson.main.tab_fragment.YBMineFragment
import com.solnevia.readperson.main.tab_fragment.YBNewsFragment
import com.solnevia.readperson.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainTabsTest : AppTest() {
    /** The row views the list shows, in order. */
    private fun rows(list: RecyclerView): List<View> {
        idle(100)
        // Only attached children are returned, so rows scrolled out of view are missing, and an
        // index matches the adapter position only while the list is at the top.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Robolectric's nextStartedActivity takes the intent off its queue, so each call reports the
     * next unread start, or null when nothing was started since the last read.
     */
    private fun opened(main: MainActivity) = shadowOf(main).nextStartedActivity?.component?.className

    @Test
    fun homeTabShowsTheAppSectionsAndRoutesAnApp() {
        val main = signIn()
        assertEquals(4, YBStorage.banners?.bannerList?.size)
        val list = main.findViewById<RecyclerView>(R.id.rcv_home)
        val rows = rows(list)
        // the hidden section is left out; the first grid is the yellow one, the paged section shows 5 apps a page
        assertEquals(server.seed.getAsJsonObject("appsMsg").getAsJsonArray("index00").count { it.asJsonObject.get("isShow").asString == "Y" }, list.adapter?.itemCount)
        assertEquals(Color.parseColor("#fed700"), (rows[0].findViewById<View>(R.id.root).background as ColorDrawable).color)
        assertEquals(listOf("学习乐园", "精选专题"), listOf(rows[0], rows[2]).map { texts(it.findViewById<View>(R.id.tv_name)).single() })
        // The first grid has 4 columns; the style-zero test below checks the 1-column case.
        assertEquals(4, (rows[0].findViewById<RecyclerView>(R.id.rcv_apps).layoutManager as GridLayoutManager).spanCount)
        assertEquals(2, rows[1].findViewById<ViewPager>(R.id.vp_pager).adapter?.count)
        // One indicator dot per page: two pages, two dots.
        assertEquals(2, rows[1].findViewById<LinearLayout>(R.id.ll_indicator).childCount)

        click(rows(rows[0].findViewById(R.id.rcv_apps))[0])
        assertEquals(YBStoryHomeActivity::class.java.name, opened(main))
    }

    @Test
    fun homeGridOfStyleZeroShowsOneColumn() {
        // The seed is changed before signIn, so the apps answer already carries showStyle 0 for
        // this entry; rows[2] is then read as that entry's grid.
        server.seed.getAsJsonObject("appsMsg").getAsJsonArray("index00")[2].asJsonObject.addProperty("showStyle", "0")
        val main = signIn()
        val rows = rows(main.findViewById(R.id.rcv_home))
        assertEquals(1, (rows[2].findViewById<RecyclerView>(R.id.rcv_apps).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    fun newsTabShowsTagsAndRowsOpensThemAndRefreshesWithoutRepeating() {
        val main = signIn()
        click(main.findViewById(R.id.ll_tab_1))
        val list = main.supportFragmentManager.fragments.first { it is YBNewsFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        var rows = rows(list)
        // Row 0 holds the tag grid; the first argument is only the failure message, listing every
        // text in the list.
        assertEquals(texts(list).toString(), listOf("科学", "故事", "安全", "自然"), texts(rows[0].findViewById<View>(R.id.rcv_tags)))
        assertEquals(listOf("月亮为什么会变形状？", "科学", "来源:朗读君科普"), texts(rows[1]))
        val count = list.adapter?.itemCount
        // One row per toutiao tweet, plus the tag row at position 0.
        assertEquals(server.list("tweetsList").count { it.get("tweetsKey").asString == "toutiao" } + 1, count)

        (list.parent as SmartRefreshLayout).autoRefresh()
        // The count after a refresh must equal the first load's, so the answer replaces the rows
        // rather than adding to them.
        idle(3000)
        assertEquals(count, list.adapter?.itemCount)

        // Tapping the second of the four tags starts YBTouTiaoMainActivity with that tag as the
        // TAGS extra.
        click(rows(rows[0].findViewById(R.id.rcv_tags))[1])
        val tags = shadowOf(main).nextStartedActivity
        assertEquals(YBTouTiaoMainActivity::class.java.name, tags.component?.className)
        assertEquals("故事", tags.getStringExtra("TAGS"))

        // The rows are read again because the refresh has rebound the list's children.
        rows = rows(list)
        click(rows[2])
        val web = next(main, YBNormalWebActivity::class.java)
        assertEquals("朗读君", web.findViewById<android.widget.TextView>(R.id.tv_nav_title).text)
        // The page is nested: fl_content's first child is a FrameLayout, and that layout's first
        // child is the WebView.
        val page = web.findViewById<FrameLayout>(R.id.fl_content).getChildAt(0) as FrameLayout
        assertEquals("https://news.readperson.example/tadpole.html", shadowOf(page.getChildAt(0) as WebView).lastLoadedUrl)
    }

    @Test
    fun mineTabShowsTheUserAndOpensItsOptionsAndRows() {
        val main = signIn()
        click(main.findViewById(R.id.ll_tab_3))
        val list = main.supportFragmentManager.fragments.first { it is YBMineFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_mine)
        val head = rows(list)[0]
        assertEquals(listOf("小明"), texts(head.findViewById<View>(R.id.tv_name)))
        // the head, one option grid per section, the settings rows
        val sections = server.seed.getAsJsonObject("appsMsg").getAsJsonArray("mineMain")
        assertEquals(sections.size() + 2, list.adapter?.itemCount)
        // Row 1 is the first section's option grid, with one option per entry of that section's
        // appList.
        assertEquals(sections[0].asJsonObject.getAsJsonArray("appList").size(), rows(list)[1].findViewById<RecyclerView>(R.id.rcv_options).adapter?.itemCount)

        click(rows(rows(list)[1].findViewById(R.id.rcv_options))[0])
        assertEquals(YBPopularActivity::class.java.name, opened(main))
        click(head)
        assertEquals(YBUserInfoActivity::class.java.name, opened(main))
        // The last position, sections + 1, is the settings row; scrolling there attaches it, so it
        // becomes the last attached child.
        list.scrollToPosition(sections.size() + 1)
        val other = rows(list).last()
        click(other.findViewById(R.id.ll_setting))
        assertEquals(YBSettingActivity::class.java.name, opened(main))
        click(other.findViewById(R.id.ll_customer_service))
        assertEquals(YBCustomerServiceActivity::class.java.name, opened(main))
    }

    @Test
    fun homeRowsAreDroppedWhileTheRefreshedAppsAreOnTheirWay() {
        val main = signIn()
        val list = main.findViewById<RecyclerView>(R.id.rcv_home)
        // Rows must exist first, or the empty check below would pass at once.
        assertTrue(rows(list).isNotEmpty())
        (list.parent as SmartRefreshLayout).autoRefresh()
        // up to the banners' answer, which clears the rows; the apps request is still out
        stepUntil { list.adapter?.itemCount == 0 }
        // a row still standing for a cleared entry would read a missing index when tapped
        assertNull(list.findViewHolderForAdapterPosition(0))
    }

    @Test
    fun newsRowsAreDroppedWhileTheRefreshedListIsOnItsWay() {
        val main = signIn()
        click(main.findViewById(R.id.ll_tab_1))
        val list = main.supportFragmentManager.fragments.first { it is YBNewsFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        assertTrue(rows(list).size > 1)
        (list.parent as SmartRefreshLayout).autoRefresh()
        // up to the tags' answer, which leaves the tag row alone; the list request is still out
        stepUntil { list.adapter?.itemCount == 1 }
        // Position 1, the first news row, must have no holder while only the tag row remains.
        assertNull(list.findViewHolderForAdapterPosition(1))
    }

    /** Runs the main looper's tasks one at a time until [done]. */
    private fun stepUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        // At most 1000 tasks run; the final assert fails the test if the condition never held,
        // instead of looping forever.
        repeat(1000) { if (!done()) looper.runOneTask() }
        assertTrue(done())
    }

    @Test
    fun newsTabClosedWhileLoadingLeavesItsListAlone() {
        signIn()
        // signIn runs first for its signed-in state; a second MainActivity is built through a
        // controller so the test can take it through destroy.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // performClick plus executePendingTransactions attaches the news fragment at once, without
        // letting other queued work such as the server's answers run.
        main.findViewById<View>(R.id.ll_tab_1).performClick()
        main.supportFragmentManager.executePendingTransactions()
        val list = main.supportFragmentManager.fragments.first { it is YBNewsFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_list)
        // The activity is destroyed before its answers are handled; once they arrive the list must
        // still be empty.
        controller.pause().stop().destroy()
        idle(3000)
        assertEquals(0, list.adapter?.itemCount)
    }

    @Test
    fun mineListScrolledWhileItReloadsKeepsItsRows() {
        val main = signIn()
        click(main.findViewById(R.id.ll_tab_3))
        val list = main.supportFragmentManager.fragments.first { it is YBMineFragment }.requireView().findViewById<RecyclerView>(R.id.rcv_mine)
        val count = list.adapter?.itemCount
        click(main.findViewById(R.id.ll_tab_0))
        // back to Mine: the coins reload, their requests not answered yet
        main.findViewById<View>(R.id.ll_tab_3).performClick()
        // Scrolling while the coin requests are out must not change the row count after idle(100)
        // lets the work settle.
        list.scrollBy(0, 3000)
        idle(100)
        assertEquals(count, list.adapter?.itemCount)
    }
}
