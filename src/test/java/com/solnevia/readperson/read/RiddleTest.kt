/*
 * Tests the riddle and common-sense screens. types opens the category grid for a key code, list
 * taps a tile and returns the riddle list, and rows reads the texts of that list alone. The tests
 * compare the shown titles with the server's riddles list and drive the SmartRefreshLayout's
 * load-more and refresh, idling so that these finish. They also step through answers with the next
 * button and make requests fail through server.on.
 */
package com.solnevia.readperson.read

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.home.YBRiddleAnswerActivity
import com.solnevia.readperson.main.home.YBRiddleListActivity
import com.solnevia.readperson.main.home.YBRiddlesTypeActivity
import com.solnevia.readperson.server.StandInServer
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RiddleTest : AppTest() {
    private fun types(main: MainActivity, keyCode: String): YBRiddlesTypeActivity {
        main.startActivityByKeyCode(keyCode, null, null)
        return next(main, YBRiddlesTypeActivity::class.java)
    }

    /** The list of [type]'s tile [tile]. */
    private fun list(type: YBRiddlesTypeActivity, tile: Int): YBRiddleListActivity {
        click(row(type.findViewById(R.id.rcv_list), tile))
        return next(type, YBRiddleListActivity::class.java)
    }

    /**
     * Reads only the list view's texts, so the title bar and buttons around it are left out.
     */
    private fun rows(list: YBRiddleListActivity) = shown(list.findViewById<View>(R.id.rcv_list))

    @Test
    fun riddleAndCommonSenseShowTheCategoriesOfTheirKind() {
        val main = signIn()
        val riddle = types(main, "riddle")
        assertEquals(listOf("猜谜语", "动物谜语", "植物谜语", "字谜"), shown(riddle))
        val common = types(main, "commonSense")
        assertEquals(listOf("文史常识", "历史故事", "地理常识", "节日习俗"), shown(common))
        // the server gives the knowledge grid two columns
        assertEquals(2, (common.findViewById<RecyclerView>(R.id.rcv_list).layoutManager as GridLayoutManager).spanCount)
        // Tile 0 of the knowledge grid opens its first category, whose name becomes the list's
        // title.
        val list = list(common, 0)
        assertEquals("历史故事", list.findViewById<TextView>(R.id.tv_nav_title).text.toString())
        assertEquals(listOf("我国古代的四大发明是哪四项？", "“孔融让梨”讲的是哪个朝代的故事？", "“司马光砸缸”中，司马光砸的是什么？"), rows(list))
    }

    @Test
    fun riddleListLoadsMoreAfterTheLastAndRefreshesFromTheFirst() {
        val list = list(types(signIn(), "riddle"), 0)
        // The titles of the riddles with classid 1, in server order; the first riddle tile is
        // expected to list exactly these.
        val titles = server.list("riddles").filter { it.get("classid").asInt == 1 }.map { it.get("title").asString }
        // The first page shows five of them.
        assertEquals(titles.take(5), rows(list))
        val refresh = list.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Loading more brings in the rest, so afterwards the list equals all titles of classid 1.
        refresh.autoLoadMore()
        idle(3000)
        assertEquals(titles, rows(list))
        // A refresh starts again from the first page and drops the rows loaded after it.
        refresh.autoRefresh()
        idle(3000)
        assertEquals(titles.take(5), rows(list))
        // Row 1 opens the answer screen on the second title.
        click(row(list.findViewById(R.id.rcv_list), 1))
        val answer = next(list, YBRiddleAnswerActivity::class.java)
        assertEquals(titles[1], answer.findViewById<TextView>(R.id.tv_question).text.toString())
    }

    @Test
    fun answerIsRevealedOnTapAndNextGoesOnUntilTheLast() {
        val list = list(types(signIn(), "commonSense"), 0)
        click(row(list.findViewById(R.id.rcv_list), 0))
        val answer = next(list, YBRiddleAnswerActivity::class.java)
        assertEquals(listOf("历史故事", "我国古代的四大发明是哪四项？", "查看答案", "返回", "下一题"), shown(answer))
        // Tapping btn_answer puts the answer text in place of the 查看答案 button.
        click(answer.findViewById(R.id.btn_answer))
        assertEquals(listOf("历史故事", "我国古代的四大发明是哪四项？", "答案：造纸术、印刷术、指南针、火药", "返回", "下一题"), shown(answer))
        val next = answer.findViewById<View>(R.id.tv_next)
        // The next riddle starts hidden again, with 查看答案 back.
        click(next)
        assertEquals(listOf("历史故事", "“孔融让梨”讲的是哪个朝代的故事？", "查看答案", "返回", "下一题"), shown(answer))
        // From the second riddle, the first tap reaches the third and last; the second is refused
        // with a dialog and the third riddle stays shown.
        click(next)
        click(next)
        assertEquals("已经是最后一关", dialogTexts().last())
        assertTrue(shown(answer).contains("“司马光砸缸”中，司马光砸的是什么？"))
        click(answer.findViewById(R.id.tv_back))
        assertTrue(answer.isFinishing)
    }

    @Test
    fun aFailedRefreshLeavesNoRowsOfTheEmptiedList() {
        val list = list(types(signIn(), "riddle"), 0)
        // Every getRiddles request fails from here on, so the refresh gets no page back.
        server.on("getRiddles") { throw StandInServer.Refusal("服务器繁忙") }
        list.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        idle(3000)
        // no row is left on screen to tap
        assertEquals(0, list.findViewById<RecyclerView>(R.id.rcv_list).childCount)
    }

    @Test
    fun answerScreenOpenedWithoutARiddleShowsNone() {
        // Started on its own rather than from a list, so it gets no riddle, and its title is
        // expected to be empty.
        val answer = start(YBRiddleAnswerActivity::class.java)
        assertEquals("", answer.findViewById<TextView>(R.id.tv_nav_title).text.toString())
    }
}
