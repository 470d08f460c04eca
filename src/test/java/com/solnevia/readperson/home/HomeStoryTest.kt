/*
 * Drives the subject page, headlines, story home, story category and story player screens under
 * Robolectric, each reached by signing in and routing a keyCode from the main screen, then checks
 * their lists and the screens or intents a tap leads to. The route helper signs in, routes and
 * waits for each screen except the slow-player one. The row, opened and webUrl helpers read a
 * laid-out list row and the next queued intent. Tests that edit server.seed or server.list do so
 * before routing, so the screen loads the changed data. Player tests register media info for each
 * audio URL first and reach the screen's MediaPlayer through its lazy delegate by reflection.
 */
package com.solnevia.readperson.home

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.YBNormalWebActivity
import com.solnevia.readperson.main.home.YBNormalAppsActivity
import com.solnevia.readperson.main.home.YBStoryHomeActivity
import com.solnevia.readperson.main.home.YBStoryPlayActivity
import com.solnevia.readperson.main.home.YBStorySubActivity
import com.solnevia.readperson.main.home.YBTouTiaoMainActivity
import com.solnevia.readperson.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * The subject page, the headlines and the story screens, each opened through the keyCode router.
 * The screen is tall, so that every row of a list is laid out.
 */
@Config(qualifiers = "h2000dp")
class HomeStoryTest : AppTest() {

    /**
     * Signs in, asks the main screen's router to open key with an empty appKey and type "2", takes
     * the started screen as type through next, and lets 100 ms pass so its first loads land before
     * any assertion.
     */
    private fun <T : AppCompatActivity> route(key: String, type: Class<T>): T {
        val main = signIn()
        main.startActivityByKeyCode(key, "", "2")
        return next(main, type).also { idle(100) }
    }

    /**
     * The !! makes a row with no view holder fail at once with a NullPointerException rather than
     * pass on a missing view.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    /** The intent of the screen a tap asked for, without starting it. */
    private fun opened(from: AppCompatActivity, type: Class<*>): Intent =
        shadowOf(from).nextStartedActivity.also { assertEquals(type.name, it.component?.className) }

    /**
     * Reads the URL extra of the web screen the last tap queued, after opened checks the screen
     * class. The shadow's queue of started intents is consumed, so a second call sees the next
     * intent or null.
     */
    private fun webUrl(from: AppCompatActivity) = opened(from, YBNormalWebActivity::class.java).getStringExtra(YBNormalWebActivity.URL)

    @Test
    fun subjectPageShowsVisibleAppsTagsAndNewsOfTheTappedTag() {
        // With location homeChinese and type chinese, the page shows its visible sections' apps,
        // the tags and the news of the first tag only.
        val page = route("homeModule?lm=homeChinese&type=chinese", YBNormalAppsActivity::class.java)
        val shown = texts(page)
        assertTrue(shown.containsAll(listOf("语文学习", "语文资讯", "阅读", "写作", "暑假阅读书单来了", "古诗词背诵小妙招", "来源:诗词小课堂")))
        assertFalse(shown.contains("三招写好看图写话"))
        // the hidden section's app stays out of the grid
        assertEquals(4, page.findViewById<RecyclerView>(R.id.rcv_apps).adapter!!.itemCount)

        val tags = page.findViewById<RecyclerView>(R.id.rcv_tags)
        // Tapping the second tag moves the underline to it and swaps the news list to that tag's
        // items.
        click(tags.row(1))
        idle(100)
        assertEquals(View.VISIBLE, tags.row(1).findViewById<View>(R.id.fl_line).visibility)
        assertEquals(View.INVISIBLE, tags.row(0).findViewById<View>(R.id.fl_line).visibility)
        val news = page.findViewById<RecyclerView>(R.id.rcv_news)
        assertEquals(listOf("三招写好看图写话", "写作", "来源:语文园地"), texts(news))
        click(news.row(0))
        // A news row opens the web screen with that item's URL.
        assertEquals("https://readperson.example/news/2", webUrl(page))

        // The first app of the grid routes on to the story home.
        click(page.findViewById<RecyclerView>(R.id.rcv_apps).row(0))
        next(page, YBStoryHomeActivity::class.java)
    }

    @Test
    fun headlinesShowTheTagByDayAndReloadOnATagTap() {
        val news = route("toutiao", YBTouTiaoMainActivity::class.java)
        val top = news.findViewById<RecyclerView>(R.id.rcv_top)
        val list = news.findViewById<RecyclerView>(R.id.rcv_content)
        // The first five texts are the tag names; the selected first tag is drawn in #8199fe.
        assertEquals(listOf("今日头条", "科学", "故事", "安全", "自然"), texts(news).take(5))
        assertEquals(Color.parseColor("#8199fe"), top.row(0).findViewById<TextView>(R.id.tv_tweets_one).currentTextColor)
        // The content list mixes date headers, view type 0, with items, view type 2: each date is
        // followed by its items, the newer day first.
        assertEquals(listOf("2024-06-03", "月亮为什么会变形状？", "2024-06-01", "彩虹是怎么出现的"), texts(list))
        assertEquals(listOf(0, 2, 0, 2), (0 until 4).map { list.adapter!!.getItemViewType(it) })

        // Tapping the second tag recolours it and reloads the content with that tag's items only,
        // here one dated item.
        click(top.row(1))
        idle(100)
        assertEquals(Color.parseColor("#8199fe"), top.row(1).findViewById<TextView>(R.id.tv_tweets_one).currentTextColor)
        assertEquals(listOf("2024-06-03", "小蝌蚪找妈妈"), texts(list))
        click(list.row(1))
        assertEquals("https://news.readperson.example/tadpole.html", webUrl(news))

        // a tag tapped on the home tab opens the screen on that tag
        val tagged = start(YBTouTiaoMainActivity::class.java, Intent().putExtra("TAGS", "安全")).also { idle(100) }
        assertEquals(listOf("2024-06-02", "过马路要看红绿灯"), texts(tagged.findViewById<RecyclerView>(R.id.rcv_content)))
    }

    @Test
    fun storyHomeShowsTheVisibleSectionsAndRoutesAnApp() {
        // The story home shows its title, then only the visible sections and their apps.
        val home = route("story", YBStoryHomeActivity::class.java)
        assertEquals(listOf("儿歌故事", "听儿歌", "经典儿歌", "睡前故事"), texts(home))
        val sections = home.findViewById<RecyclerView>(R.id.rcv_apps)
        // Each section row holds its own nested grid that reuses the id rcv_apps, so the inner
        // list is looked up inside the row.
        assertEquals(2, sections.adapter!!.itemCount)
        click(sections.row(0).findViewById<RecyclerView>(R.id.rcv_apps).row(1))
        // The second app of the first section routes on with its module id, passed as the INDEX
        // extra.
        assertEquals("22", next(home, YBStorySubActivity::class.java).intent.getStringExtra("INDEX"))
    }

    @Test
    fun storyCategoryShowsTabsAndAlbumsAndOpensTheAlbumPlayer() {
        val sub = route("storyUnit?moduleId=21", YBStorySubActivity::class.java)
        val tabs = sub.findViewById<RecyclerView>(R.id.rcv_titles)
        val albums = sub.findViewById<RecyclerView>(R.id.rcv_apps)
        assertEquals(listOf("经典儿歌", "睡前故事"), texts(tabs))
        // The selected tab's line is VISIBLE and the others GONE, unlike the tags of the subject
        // page, which use INVISIBLE.
        assertEquals(View.VISIBLE, tabs.row(0).findViewById<View>(R.id.line).visibility)
        assertEquals(View.GONE, tabs.row(1).findViewById<View>(R.id.line).visibility)
        assertEquals(listOf("小兔子乖乖", "两只老虎"), texts(albums))

        // Switching tab replaces the albums with that tab's own.
        click(tabs.row(1))
        idle(100)
        assertEquals(View.VISIBLE, tabs.row(1).findViewById<View>(R.id.line).visibility)
        assertEquals(listOf("小熊过河"), texts(albums))
        click(albums.row(0))
        // An album tap passes its id as SUID; opened checks the intent without starting the
        // player.
        assertEquals("203", opened(sub, YBStoryPlayActivity::class.java).getStringExtra("SUID"))
    }

    @Test
    fun storyPlayerPlaysTheAlbumWithNextPreviousLoopAndProgress() {
        for (name in listOf("xtz1", "xtz2", "xtz3")) {
            // Each lesson URL is registered as 65 s long with no prepare delay, built from
            // server.base just as the screen builds it, so the shadow player can prepare that
            // source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.base}/audio/$name.mp3"), ShadowMediaPlayer.MediaInfo(65000, 0))
        }
        val play = route("storyPlay?id=201", YBStoryPlayActivity::class.java)
        // A by-lazy property is kept in a field with the $delegate suffix; its Lazy value is the
        // MediaPlayer the screen itself plays with.
        val field = YBStoryPlayActivity::class.java.getDeclaredField("mMediaPlayer\$delegate").apply { isAccessible = true }
        val player = shadowOf((field.get(play) as Lazy<*>).value as MediaPlayer)
        // Maps the shadow's current data source back to a lesson name; first throws when none
        // matches.
        fun playing() = listOf("xtz1", "xtz2", "xtz3").first { player.dataSource == DataSource.toDataSource("${server.base}/audio/$it.mp3") }
        val lessons = play.findViewById<RecyclerView>(R.id.rcv_lessons)

        assertEquals("小兔子乖乖", play.findViewById<TextView>(R.id.tv_nav_title).text)
        assertEquals(listOf("小兔子乖乖（上）", "小兔子乖乖（下）", "小兔子乖乖（合唱）"), texts(lessons))
        assertEquals("xtz1", playing())
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        // After 3 s the total time shows 65000 ms as hours, minutes and seconds: 65 s gives
        // 00:01:05.
        idle(3000)
        assertEquals("00:01:05", play.findViewById<TextView>(R.id.tv_time_total).text)
        assertTrue(play.findViewById<SeekBar>(R.id.seekBar).progress > 0)

        // ".mp3" is added where the unit's audio lacks it; previous wraps round to the last lesson
        click(play.findViewById(R.id.iv_next))
        // Next moves from the first lesson to the second.
        assertEquals("xtz2", playing())
        click(play.findViewById(R.id.iv_last))
        click(play.findViewById(R.id.iv_last))
        // From xtz2, previous goes back to xtz1 and then wraps round to xtz3.
        assertEquals("xtz3", playing())
        // at the end the next lesson plays (wrapping round); in single-loop mode the same one again
        idle(66000)
        // 66 s runs past the 65 s length, so completion moves from xtz3 on to xtz1.
        assertEquals("xtz1", playing())
        // iv_circle turns on single loop, so the next completion replays xtz1 and keeps it
        // started.
        click(play.findViewById(R.id.iv_circle))
        idle(66000)
        assertEquals("xtz1", playing())
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)

        // After a pause, tapping a lesson row plays that lesson and leaves the player started
        // again.
        click(play.findViewById(R.id.iv_play))
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.state)
        click(lessons.row(1))
        idle(100)
        assertEquals("xtz2", playing())
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun aTagTapAsksForTheNewsOfThePagesType() {
        // a subject page whose news key is not its location's name
        server.list("tweetsList").filter { it.get("tweetsKey").asString == "chinese" }.forEach { it.addProperty("tweetsKey", "yuwen") }
        // The seeded news is moved under the new key too, so only a request made with the page's
        // type, yuwen, finds it.
        server.seed.getAsJsonObject("tweets").run { add("yuwen", remove("chinese")) }
        val page = route("homeModule?lm=homeChinese&type=yuwen", YBNormalAppsActivity::class.java)
        click(page.findViewById<RecyclerView>(R.id.rcv_tags).row(1))
        idle(100)
        assertEquals(listOf("三招写好看图写话", "写作", "来源:语文园地"), texts(page.findViewById<RecyclerView>(R.id.rcv_news)))
    }

    @Test
    fun storyHomeShowsASectionWithoutADisplayStyleInOneColumn() {
        // Drops showStyle from the second story section; that section's grid then falls back to a
        // single span.
        server.seed.getAsJsonObject("appsMsg").getAsJsonArray("storyIndex")[1].asJsonObject.remove("showStyle")
        val home = route("story", YBStoryHomeActivity::class.java)
        assertEquals(listOf("儿歌故事", "听儿歌", "经典儿歌", "睡前故事"), texts(home))
        val grid = home.findViewById<RecyclerView>(R.id.rcv_apps).row(1).findViewById<RecyclerView>(R.id.rcv_apps)
        assertEquals(1, (grid.layoutManager as GridLayoutManager).spanCount)
        // a subject page whose section is one fixed row
        server.seed.getAsJsonObject("appsMsg").getAsJsonArray("homeChinese")[0].asJsonObject.addProperty("showStyle", "0")
        val page = route("homeModule?lm=homeChinese&type=chinese", YBNormalAppsActivity::class.java)
        // A showStyle of "0" gives the subject page's app grid one span.
        assertEquals(1, (page.findViewById<RecyclerView>(R.id.rcv_apps).layoutManager as GridLayoutManager).spanCount)
    }

    /** The story player of album 201 whose first lesson takes 2 s to prepare, and its media player. */
    private fun slowStoryPlayer(): Pair<ActivityController<YBStoryPlayActivity>, ShadowMediaPlayer> {
        // The second MediaInfo argument is the prepare delay, so the first lesson stays preparing
        // for 2 s after the screen asks for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.base}/audio/xtz1.mp3"), ShadowMediaPlayer.MediaInfo(65000, 2000))
        val main = signIn()
        main.startActivityByKeyCode("storyPlay?id=201", "", "2")
        // Built through a controller instead of route, so the test drives pause, stop and destroy
        // itself; setup takes the screen through create, start and resume.
        val screen = Robolectric.buildActivity(YBStoryPlayActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        idle(100)
        val field = YBStoryPlayActivity::class.java.getDeclaredField("mMediaPlayer\$delegate").apply { isAccessible = true }
        return screen to shadowOf((field.get(screen.get()) as Lazy<*>).value as MediaPlayer)
    }

    @Test
    fun storyPlayerLeftWhilePreparingStaysPaused() {
        val (screen, player) = slowStoryPlayer()
        // The screen is left inside the 2 s prepare; the 3 s wait then lets preparation end, and
        // the player must not start on its own.
        screen.pause().stop()
        idle(3000)
        assertTrue(player.state != ShadowMediaPlayer.State.STARTED)
    }

    @Test
    fun storyPlayerReleasesItsPlayerWhenClosed() {
        val (screen, player) = slowStoryPlayer()
        // By 3 s the lesson has prepared; destroying the screen then has to release the player,
        // which puts the shadow in its END state.
        idle(3000)
        screen.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }
}
