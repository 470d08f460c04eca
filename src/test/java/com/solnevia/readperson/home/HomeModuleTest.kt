/*
 * Walks the home module screens the way the app reaches them. `route` feeds keys such as
 * `module?id=1` to startActivityByKeyCode, `next` picks up the activity that was started, and
 * short idles let lists fill before rows are read. Rows are read from view holders by adapter
 * position, and `open` and `pick` click a row and follow it to the next screen. Tests check the
 * texts shown, the TYPE extra handed on, the entry kept in YBStorage.audioHistory and how the
 * video player is entered, left and released.
 */
package com.solnevia.readperson.home

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.home.YBModuleActivity
import com.solnevia.readperson.main.home.YBModuleUnitActivity
import com.solnevia.readperson.main.home.YBModuleUnitDetailActivity
import com.solnevia.readperson.main.home.YBModuleUnitDetailAudioActivity
import com.solnevia.readperson.main.home.YBStoryPlayActivity
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Modules, their columns and the video and audio units, each opened as the app opens it.
 * The screen is tall, so that every row of a list is laid out.
 */
@Config(qualifiers = "h2000dp")
class HomeModuleTest : AppTest() {

    private fun route(from: AppCompatActivity, key: String) {
        // The second argument is left empty, and the last argument is always "2" for these routes.
        from.startActivityByKeyCode(key, "", "2")
        idle()
    }

    /**
     * `!!` throws when no holder is laid out at that position.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    private fun <T : AppCompatActivity> open(from: AppCompatActivity, type: Class<T>, list: Int, row: Int): T {
        click(from.findViewById<RecyclerView>(list).row(row))
        // The short idle lets the opened screen load its detail before it is checked.
        return next(from, type).also { idle(100) }
    }

    /** Picks a row of the open unit picker. */
    private fun pick(row: Int) {
        // The picker is always the latest dialog, so `pick` must follow the click that opens it.
        val sheet = ShadowDialog.getLatestDialog() as Dialog
        click(sheet.findViewById<RecyclerView>(R.id.rcv_words).row(row))
    }

    @Test
    fun moduleShowsChildModulesAndColumnsAndOpensThem() {
        val main = signIn()
        route(main, "module?id=1")
        val module = next(main, YBModuleActivity::class.java).also { idle(100) }
        assertEquals(listOf("国学启蒙", "诗词", "国学启蒙", "成语故事", "每天听一个成语故事", "蒙学经典", "三字经", "诵读三字经"), texts(module))

        // a child module with modules of its own opens in the grid
        val grid = module.findViewById<RecyclerView>(R.id.rcv_list).row(0).findViewById<RecyclerView>(R.id.rcv_apps)
        click(grid.row(0))
        val child = next(module, YBModuleActivity::class.java).also { idle(100) }
        // A child module is opened with the String TYPE "2", while a column is opened with an Int
        // TYPE.
        assertEquals("2", child.intent.getStringExtra("TYPE"))
        assertEquals(listOf("诗词", "唐诗", "唐诗三百首", "唐诗诵读与讲解"), texts(child))
        assertEquals(3, open(child, YBModuleUnitActivity::class.java, R.id.rcv_list, 1).intent.getIntExtra("TYPE", 0))
    }

    @Test
    fun columnShowsIntroOrContentsAndContinuesTheLastUnit() {
        val main = signIn()
        route(main, "special?id=1")
        val column = next(main, YBModuleUnitActivity::class.java).also { idle(100) }
        val list = column.findViewById<RecyclerView>(R.id.rcv_list)
        assertEquals(listOf("成语故事", "成语故事", "每天听一个成语故事", "简介", "目录", "全部内容（2）", "倒序",
            "守株待兔", "音频", "472人学习", "画蛇添足", "视频", "388人学习"), texts(column))

        // The intro tab reduces the list to two items of view types -2 and -1. The second item
        // loads the column's HTML intro into a web view.
        click(list.row(0).findViewById(R.id.rl_ins))
        idle(100)
        assertEquals(listOf(-2, -1), (0 until list.adapter!!.itemCount).map { list.adapter!!.getItemViewType(it) })
        assertEquals("<p>成语故事专栏：听故事，学成语。</p>", shadowOf(list.row(1).findViewById<WebView>(R.id.web_content)).lastLoadDataWithBaseURL.data)
        click(list.row(0).findViewById(R.id.rl_menu))
        idle(100)
        // Switching back to the contents tab restores the four items.
        assertEquals(4, list.adapter!!.itemCount)

        // Row 3 is the video unit, with id 12, and row 2 is the audio unit, with id 11.
        assertEquals("12", open(column, YBModuleUnitDetailActivity::class.java, R.id.rcv_list, 3).intent.getStringExtra("TYPE"))
        assertEquals("11", open(column, YBModuleUnitDetailAudioActivity::class.java, R.id.rcv_list, 2).intent.getStringExtra("TYPE"))

        // the unit seen last is offered on the column's page
        route(main, "special?id=1")
        val again = next(main, YBModuleUnitActivity::class.java).also { idle(100) }
        // The audio unit, opened last above, is offered to continue on the next visit to the
        // column.
        assertTrue(texts(again).contains("继续学习：守株待兔"))
        assertEquals("11", open(again, YBModuleUnitDetailAudioActivity::class.java, R.id.rcv_list, 2).intent.getStringExtra("TYPE"))
    }

    @Test
    fun unitScreensPlayTheUnitAndSwitchUnitsThroughThePicker() {
        val main = signIn()
        route(main, "special?id=1")
        val column = next(main, YBModuleUnitActivity::class.java).also { idle(100) }
        val video = open(column, YBModuleUnitDetailActivity::class.java, R.id.rcv_list, 3)
        assertEquals(listOf("画蛇添足", "画蛇添足", "共388人学习", "目录", "成语故事", "每天听一个成语故事", "查看专栏"),
            texts(video).filter { it != "全屏" && it.isNotEmpty() })
        // History is keyed by column id as title, unit id and a last field joined by "||||". The
        // last field is 2 here and 1 for the audio unit.
        assertEquals("画蛇添足||||12||||2", YBStorage.audioHistory["1"])

        // full screen shows the player over the page; back closes it first
        val player = video.findViewById<StandardGSYVideoPlayer>(R.id.player)
        click(player.fullscreenButton)
        assertNotNull(player.fullWindowPlayer)
        // Back first leaves full screen and keeps the screen open.
        video.onBackPressed()
        assertNull(player.fullWindowPlayer)
        assertFalse(video.isFinishing)

        click(video.findViewById(R.id.ll_menu))
        assertTrue(dialogTexts().containsAll(listOf("专栏目录（2）", "音频", "守株待兔", "视频", "画蛇添足")))
        // Picking a unit of the other kind opens its screen and finishes the current one.
        pick(0)
        val audio = next(video, YBModuleUnitDetailAudioActivity::class.java).also { idle(100) }
        assertTrue(video.isFinishing)
        assertEquals("11", audio.intent.getStringExtra("TYPE"))
        assertTrue(texts(audio).containsAll(listOf("守株待兔", "共472人学习")))
        assertEquals("守株待兔||||11||||1", YBStorage.audioHistory["1"])

        click(audio.findViewById(R.id.ll_menu))
        pick(1)
        assertEquals("12", next(audio, YBModuleUnitDetailActivity::class.java).intent.getStringExtra("TYPE"))
        // The column link opens the column screen with the Int TYPE 1.
        click(audio.findViewById(R.id.tv_unit))
        assertEquals(1, next(audio, YBModuleUnitActivity::class.java).intent.getIntExtra("TYPE", 0))
    }

    @Test
    fun unknownModulesColumnsAndUnitsShowTheServersMessage() {
        val main = signIn()
        route(main, "module?id=99")
        next(main, YBModuleActivity::class.java)
        assertTrue(dialogTexts().contains("模块不存在"))
        route(main, "storyPlay?id=999")
        next(main, YBStoryPlayActivity::class.java)
        assertTrue(dialogTexts().contains("专栏不存在"))
        // A key without an id is expected to get the same "not found" message as an unknown id.
        route(main, "special")
        next(main, YBModuleUnitActivity::class.java)
        assertTrue(dialogTexts().contains("专栏不存在"))
    }

    @Test
    fun unitScreensShowStyledDetailsWhole() {
        // The details carry a style attribute and a percent sign, and both must reach the web view
        // unchanged.
        val details = "<p style=\"color:#c00\">100%的运气。</p>"
        // Only units of column 1 get the styled details.
        server.list("columnUnits").filter { it.get("sId").asInt == 1 }.forEach { it.addProperty("unitDetails", details) }
        signIn()
        val audio = start(YBModuleUnitDetailAudioActivity::class.java, Intent().putExtra("TYPE", "11")).also { idle(100) }
        assertEquals(details, shadowOf(audio.findViewById<WebView>(R.id.wb_page)).lastLoadDataWithBaseURL.data)
        val video = start(YBModuleUnitDetailActivity::class.java, Intent().putExtra("TYPE", "12")).also { idle(100) }
        assertEquals(details, shadowOf(video.findViewById<WebView>(R.id.wb_page)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun unitScreenLeftWhileItsVideoPreparesReleasesThePlayer() {
        signIn()
        // Releases any player left by earlier tests, so the null check at the end concerns this
        // screen's own player.
        GSYVideoManager.instance().releaseMediaPlayer()
        val video = Robolectric.buildActivity(YBModuleUnitDetailActivity::class.java, Intent().putExtra("TYPE", "12")).create().start().resume()
        // the detail arrives and the video starts preparing; the user leaves before it is prepared
        while (GSYVideoManager.instance().player == null) shadowOf(Looper.getMainLooper()).runOneTask()
        video.pause().stop().destroy()
        // Destroying the screen while it prepares must leave no player in the manager.
        assertNull(GSYVideoManager.instance().player)
    }
}
