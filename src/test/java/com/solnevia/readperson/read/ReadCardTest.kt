/*
 * Tests the reading check-in screens by driving them as a user would. Each helper opens one screen
 * from the one before: the grades, then a grade's articles, then an article. It taps a list row
 * and returns the activity that next() finds started. choose and submit tap an article's options
 * and its submit button, and scores reads back the score list the server keeps for an article's
 * qId. The tests check the shown texts, the extras each screen was started with, the dialog texts,
 * and how failures set on the server with on() appear on screen.
 */
package com.solnevia.readperson.read

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.home.YBReadContentActivity
import com.solnevia.readperson.main.home.YBReadGradleListActivity
import com.solnevia.readperson.main.home.YBReadListActivity
import com.solnevia.readperson.main.home.YBReadResultActivity
import com.solnevia.readperson.server.StandInServer
import com.solnevia.readperson.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ReadCardTest : AppTest() {
    private fun grades(main: MainActivity): YBReadGradleListActivity {
        main.startActivityByKeyCode("readCard", null, null)
        return next(main, YBReadGradleListActivity::class.java)
    }

    /** The article list of the grade in row [position]. */
    private fun articles(grades: YBReadGradleListActivity, position: Int): YBReadListActivity {
        click(row(grades.findViewById(R.id.rcv_list), position))
        return next(grades, YBReadListActivity::class.java)
    }

    /**
     * Opens the article in row [position] of the page the list shows now; positions count from 0
     * within a page of twenty, so 19 is the last row of a full page.
     */
    private fun open(list: YBReadListActivity, position: Int): YBReadContentActivity {
        click(row(list.findViewById(R.id.rcv_list), position))
        return next(list, YBReadContentActivity::class.java)
    }

    /** Taps option [option] of question [question] (its row: the head is row 0). */
    private fun choose(content: YBReadContentActivity, question: Int, option: Int) =
        click(row(row(content.findViewById(R.id.rcv_list), question).findViewById(R.id.rcv_sub), option))

    private fun submit(content: YBReadContentActivity) {
        // The returned row is not used: the call is made for the layout pass row runs on the whole
        // window before tv_btn is clicked.
        row(content.findViewById(R.id.rcv_list), 0)
        click(content.findViewById(R.id.tv_btn))
    }

    /**
     * Takes the first record of the server's readArticles list whose qId matches and returns its
     * scores array; first throws NoSuchElementException when no record has that qId.
     */
    private fun scores(qId: Int): JsonArray = server.list("readArticles").first { it.get("qId").asInt == qId }.getAsJsonArray("scores")

    @Test
    fun readCardListsTheGradesAfterTheFirstAndOpensTheirArticles() {
        val grades = grades(signIn())
        // The first text is the screen's title, so row 1 is the second grade listed, and its
        // article list is expected to start with gradle 3.
        assertEquals(listOf("阅读打卡", "二年级阅读打卡", "三年级阅读打卡"), shown(grades))
        val list = articles(grades, 1)
        assertEquals(3, list.intent.getIntExtra("gradle", 0))
        // Each article gives two texts, its number then its title, and the pager closes the list;
        // the page number text carries a trailing space.
        assertEquals(listOf("阅读打卡", "1", "掩耳盗铃", "2", "自相矛盾", "上一页", "1 ", "页", "下一页"), shown(list))
    }

    @Test
    fun readListPagesTwentyAtATimeAndOpensAnArticle() {
        val list = articles(grades(signIn()), 0)
        val page1 = shown(list)
        // Row k's number and title sit at indices 2k-1 and 2k after the title at 0, so row 20 ends
        // at index 40 and the pager starts at 41.
        assertEquals(listOf("1", "小蝌蚪找妈妈", "2", "乌鸦喝水"), page1.subList(1, 5))
        assertEquals(listOf("20", "寒号鸟", "上一页", "1 "), page1.subList(39, 43))
        // On page 1, ll_pre does not turn the page and only shows a dialog.
        click(list.findViewById(R.id.ll_pre))
        assertEquals("已经是第一页", dialogTexts().last())
        // Page 2 holds only article 21, so this grade has 21 articles over two pages, and ll_next
        // on page 2 only shows a dialog.
        click(list.findViewById(R.id.ll_next))
        assertEquals(listOf("阅读打卡", "21", "朱德的扁担", "上一页", "2 ", "页", "下一页"), shown(list))
        click(list.findViewById(R.id.ll_next))
        assertEquals("已经是最后一页", dialogTexts().last())
        // rl_page opens a chooser whose last texts are its title and one entry per page.
        click(list.findViewById(R.id.rl_page))
        assertEquals(listOf("请选择", "1", "2"), dialogTexts().takeLast(3))
        // Row 0 of page 2 is article 21, started with qid 31.
        val content = open(list, 0)
        assertEquals(31, content.intent.getIntExtra("qid", 0))
        assertTrue(shown(content).containsAll(listOf("朱德的扁担", "1、扁担上写了什么？（单选题）", "A.朱德记", "B.红军", "提交")))
    }

    @Test
    fun submitIsRefusedUntilEveryQuestionIsAnsweredThenSendsTheScore() {
        val content = open(articles(grades(signIn()), 0), 0)
        assertEquals(listOf("阅读打卡", "小蝌蚪找妈妈", "1、小蝌蚪的妈妈是谁？（单选题）", "A.鲤鱼", "B.乌龟", "C.青蛙",
            "2、小蝌蚪先后问过谁？（多选题）", "A.鲤鱼", "B.乌龟", "C.白鹅", "提交"), shown(content).filterIndexed { i, _ -> i != 2 }) // 2: the article
        // Only question 1 is answered (option C), so question 2 is still open when submitting.
        choose(content, 1, 2)
        submit(content)
        assertEquals("答完才能提交哦！", dialogTexts().last())
        // The refused submit sends nothing: the article with qId 11 still has its three earlier
        // scores.
        assertEquals(3, scores(11).size())
        // multiple choice toggles each option: A, C, B, then C again leaves A and B
        listOf(0, 2, 1, 2).forEach { choose(content, 2, it) }
        submit(content)
        // The complete answer appends 100 after the three earlier scores.
        assertEquals("[100,40,0,100]", scores(11).toString())
        assertEquals("打卡成功", dialogTexts().last())
        // The result screen is expected only after 2000 ms of idle time following the success
        // dialog.
        idle(2000)
        next(content, YBReadResultActivity::class.java)
    }

    @Test
    fun resultShowsScoreRankingAndAnswersAndOpensTheNextArticle() {
        val list = articles(grades(signIn()), 0)
        val content = open(list, 0)
        // Question 1 is right with C, and question 2 has only A where A and B are right, which
        // gives one of two questions and 50 points.
        choose(content, 1, 2)
        choose(content, 2, 0)
        submit(content)
        idle(2000)
        val result = next(content, YBReadResultActivity::class.java)
        // 50 of 100 points, ranked second of the four who answered
        assertEquals(listOf("阅读打卡", "小蝌蚪找妈妈", "50/100", "得分", "1/2", "答对题数", "2", "排名", "您战胜了50%的人，继续努力吧", "打卡人数：4",
            "原文（点击展开/收起）", "答题详情（点击展开/收起）", "1、小蝌蚪的妈妈是谁？（单选题）", "您选的答案：C.青蛙", "正确的答案：C.青蛙",
            "2、小蝌蚪先后问过谁？（多选题）", "您选的答案：A.鲤鱼", "正确的答案：A.鲤鱼|B.乌龟", "下一篇", "打卡首页", "文章目录"), shown(result))
        val rows = result.findViewById<RecyclerView>(R.id.rcv_list)
        // Row 1 holds the article text and row 2 the answer details; tapping their toggles opens
        // the first and closes the second, which starts open.
        click(row(rows, 1).findViewById(R.id.tv_words_open))
        click(row(rows, 2).findViewById(R.id.tv_answer_open))
        assertEquals(View.VISIBLE, row(rows, 1).findViewById<View>(R.id.first_words_tv).visibility)
        assertEquals(View.GONE, row(rows, 2).findViewById<View>(R.id.rcv_list_sub).visibility)
        // Row 3's tv_btn is the next-article button: it finishes both content and result and opens
        // qid 12, the article after qid 11.
        click(row(rows, 3).findViewById(R.id.tv_btn))
        assertTrue(content.isFinishing && result.isFinishing)
        assertEquals(12, next(result, YBReadContentActivity::class.java).intent.getIntExtra("qid", 0))
    }

    @Test
    fun nextArticleGoesOnToTheNextPageAndStopsAfterTheLast() {
        val list = articles(grades(signIn()), 0)
        // Row 19 is the last article of page 1, so the next one lies on page 2.
        var content = open(list, 19)
        repeat(2) {
            choose(content, 1, 0)
            submit(content)
            idle(2000)
            val result = next(content, YBReadResultActivity::class.java)
            click(row(result.findViewById(R.id.rcv_list), 3).findViewById(R.id.tv_btn))
            // On the first pass the next article is 21 on page 2 (qid 31), and the list itself
            // turns to page 2; on the second pass article 21 is the last, so only a dialog is
            // shown.
            if (it == 0) {
                content = next(result, YBReadContentActivity::class.java)
                assertEquals(31, content.intent.getIntExtra("qid", 0))
                assertEquals("2 ", list.findViewById<TextView>(R.id.tv_current).text.toString())
            } else {
                assertEquals("已经是最后一篇", dialogTexts().last())
                // rl_menu closes the result and the article under it but leaves the list open.
                click(result.findViewById(R.id.rl_menu))
                assertTrue(result.isFinishing && content.isFinishing && !list.isFinishing)
            }
        }
    }

    @Test
    fun aFailedPageRequestShowsTheErrorAndAnswersTheNextArticle() {
        val list = articles(grades(signIn()), 0)
        val content = open(list, 19)
        choose(content, 1, 0)
        submit(content)
        idle(2000)
        val result = next(content, YBReadResultActivity::class.java)
        // Every readList request fails from here on, so fetching page 2 for the next article
        // fails.
        server.on("readList") { throw StandInServer.Refusal("服务器繁忙") }
        click(row(result.findViewById(R.id.rcv_list), 3).findViewById(R.id.tv_btn))
        // The error is shown first, then the same last-article dialog as after the final article.
        assertEquals(listOf("服务器繁忙", "已经是最后一篇"), dialogTexts().takeLast(2))
        // the list shows the page it is on, with none of the old page's rows
        assertEquals(listOf("阅读打卡", "上一页", "2 ", "页", "下一页"), shown(list))
    }
}
