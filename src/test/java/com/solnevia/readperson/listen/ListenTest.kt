/*
 * Checks the listen tab, its album pages, the album player with its track sheet and notification,
 * under Robolectric, using the XmPlayerManager singleton of the app context as the player. Before
 * each test any data source is given a 180 s media info, and afterwards the manager is released,
 * so playback state does not carry from one test to the next. openListenTab, openPlayer and settle
 * bring screens up and wait out their work, with real sleeps for background threads and idle for
 * the main looper. The other helpers read fragments, adapter data and the latest shown dialog.
 * Some tests edit server.seed before loading to drive empty, unknown or failing cases.
 */
package com.solnevia.readperson.listen

import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.qmuiteam.qmui.widget.QMUITabSegment
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.home.YBStoryHomeActivity
import com.solnevia.readperson.main.listen.YBAlbumListFragment
import com.solnevia.readperson.main.listen.YBAlbumPlayActivity
import com.solnevia.readperson.main.tab_fragment.YBListenBookFragment
import com.ximalaya.ting.android.opensdk.model.album.Album
import com.ximalaya.ting.android.opensdk.model.track.Track
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl.PlayMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class ListenTest : AppTest() {
    /**
     * A getter, so each access reads the application Robolectric set up for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use asks XmPlayerManager again for the instance bound to the app context.
     */
    private val player get() = XmPlayerManager.getInstance(context)

    @Before
    fun media() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }

    @After
    fun releasePlayer() = XmPlayerManager.release()

    @Test
    fun listenTabShowsTheRemarkCategoriesBannersSearchAndShare() {
        val main = openListenTab()
        val listen = listenFragment(main)
        // The category tabs come from the listen page data, in the order given there.
        assertEquals(listOf("儿童故事", "国学启蒙", "英语启蒙", "儿歌"), tabs(listen))
        // The listen banners are those of location 4 in sort order; the header takes the topColor
        // of the one shown.
        val banners = server.list("banners").filter { it.get("configAdvertLocation").asInt == 4 }.sortedBy { it.get("sort").asInt }
        assertEquals(View.VISIBLE, listen.requireView().findViewById<View>(R.id.rl_banner).visibility)
        assertEquals(Color.parseColor(banners[0].get("topColor").asString),
            (listen.requireView().findViewById<View>(R.id.ll_top).background as ColorDrawable).color)

        // Spaces around the query do not stop the search: page 0 then lists these three matching
        // albums in this order.
        listen.requireView().findViewById<TextView>(R.id.et_search).text = " 兔 "
        click(listen.requireView().findViewById(R.id.tv_search))
        assertEquals(listOf("龟兔赛跑", "守株待兔", "小兔子乖乖"), albums(page(main, 0)).map { it.albumTitle })

        // The share button opens a QMUI bottom sheet, dismissed here so later lookups of the
        // latest dialog do not find it.
        click(listen.requireView().findViewById(R.id.iv_nav_right))
        assertTrue((ShadowDialog.getLatestDialog() as QMUIBottomSheet).isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // each banner page recolours the header; the first banner names the story page
        val bannerPager = listen.requireView().findViewById<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        // Setting the current item fires the page change that recolours the header with the second
        // banner's topColor.
        bannerPager.currentItem = 1
        assertEquals(Color.parseColor(banners[1].get("topColor").asString), (listen.requireView().findViewById<View>(R.id.ll_top).background as ColorDrawable).color)
        click(bannerPager.getChildAt(0))
        assertEquals(YBStoryHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun albumPagePagesByTwentyRefreshesAndOpensThePlayer() {
        val main = openListenTab()
        val page = page(main, 0)
        val refresh = page.requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // The first page holds ids 1001 to 1020, twenty albums.
        assertEquals((1001..1020).toList(), albums(page).map { it.id.toInt() })
        // autoLoadMore returns true when it starts a load; the 2 s wait lets the next page add
        // 1021 to 1025.
        assertTrue(refresh.autoLoadMore())
        idle(2000)
        assertEquals((1001..1025).toList(), albums(page).map { it.id.toInt() })
        // a short page ends loading more
        assertFalse(refresh.autoLoadMore())
        // A refresh reloads page one alone, back to 20 albums.
        assertTrue(refresh.autoRefresh())
        idle(2000)
        assertEquals(20, albums(page).size)

        // Row 1 is album 1002; the player gets it serialised as JSON in the ALBUM extra.
        click(row(page.requireView().findViewById(R.id.rcv_album), 1))
        val play = next(main, YBAlbumPlayActivity::class.java)
        assertEquals(1002L, GsonUtils.fromJson(play.intent.getStringExtra("ALBUM"), Album::class.java).id)
        // settle waits out the player's loads and replay before the title is read.
        settle()
        assertEquals("小马过河 第4集", play.findViewById<TextView>(R.id.tv_title).text.toString())
    }

    @Test
    fun playerControlsActOnThePlayer() {
        val play = openPlayer(1001, "小熊过河")
        fun title() = play.findViewById<TextView>(R.id.tv_title).text.toString()
        // The player starts on the first listed track, and the list runs from the highest episode
        // down.
        assertEquals("小熊过河 第3集", title())
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.icon_album_pause, icon(play, R.id.iv_play))

        // Next moves down the list, 3 to 2; two previous taps from 2 go to 3 and then wrap round
        // to 1; next from 1 wraps to 3.
        click(play.findViewById(R.id.iv_next))
        assertEquals("小熊过河 第2集", title())
        click(play.findViewById(R.id.iv_last))
        click(play.findViewById(R.id.iv_last))
        assertEquals("小熊过河 第1集", title())
        click(play.findViewById(R.id.iv_next))
        assertEquals("小熊过河 第3集", title())

        // iv_circle toggles between list loop and single loop, changing its icon each time.
        click(play.findViewById(R.id.iv_circle))
        assertEquals(PlayMode.PLAY_MODEL_SINGLE_LOOP, player.playMode)
        assertEquals(R.drawable.icon_album_danqu, icon(play, R.id.iv_circle))
        click(play.findViewById(R.id.iv_circle))
        assertEquals(PlayMode.PLAY_MODEL_LIST_LOOP, player.playMode)

        // iv_play toggles pause and play and swaps its icon to match.
        click(play.findViewById(R.id.iv_play))
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.icon_album_play, icon(play, R.id.iv_play))
        click(play.findViewById(R.id.iv_play))
        assertTrue(player.isPlaying)

        idle(1000)
        val seekBar = play.findViewById<SeekBar>(R.id.seekBar)
        val listener = shadowOf(seekBar).onSeekBarChangeListener
        // Drives the listener by hand as a drag would: start tracking, set 120000 ms, then stop
        // tracking, which seeks the player.
        listener.onStartTrackingTouch(seekBar)
        seekBar.progress = 120_000
        listener.onStopTrackingTouch(seekBar)
        idle(1000)
        // Within the 1 s wait playback may move up to 2 s past the seek point.
        assertTrue(player.playCurrPositon in 120_000..122_000)
        assertEquals(180_000, seekBar.max)
        // Remaining time is 180 s minus the elapsed seconds: progress 121000 leaves 59 s, shown as
        // 00:00:59.
        val left = 180 - seekBar.progress / 1000
        assertEquals(String.format("00:%02d:%02d", left / 60, left % 60), play.findViewById<TextView>(R.id.tv_time).text.toString())

        // The menu opens the track sheet, listing the tracks in the player's order.
        click(play.findViewById(R.id.iv_menu))
        assertEquals(listOf("小熊过河 第3集", "小熊过河 第2集", "小熊过河 第1集"), tracks(sheetList()).map { it.trackTitle })
    }

    @Test
    fun trackSheetPicksATrackAndPagesThePlayersList() {
        val play = openPlayer(2001, "三字经")
        // Album 2001 has more tracks than a page: the first load gives 20, from episode 22 down to
        // 3.
        assertEquals(20, play.trackList.size)
        // Next goes from episode 22 to 21; the position after 5 s is kept to show that loading
        // more does not restart it.
        click(play.findViewById(R.id.iv_next))
        idle(5000)
        val position = player.playCurrPositon
        click(play.findViewById(R.id.iv_menu))
        val refresh = (ShadowDialog.getLatestDialog() as Dialog).findViewById<SmartRefreshLayout>(R.id.refresh_layout)

        // Loading more appends the last two tracks, 22 in all, while episode 21 keeps playing.
        assertTrue(refresh.autoLoadMore())
        idle(2000)
        settle()
        assertEquals(22, tracks(sheetList()).size)
        // the track playing goes on where it was
        assertEquals("三字经 第21集", play.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(player.playCurrPositon >= position)

        // Row 21 is the last of 22, episode 1; picking it closes the sheet and plays index 21.
        click(row(sheetList(), 21))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(21, player.currentIndex)
        assertEquals("三字经 第1集", play.findViewById<TextView>(R.id.tv_title).text.toString())

        click(play.findViewById(R.id.iv_menu))
        val again = (ShadowDialog.getLatestDialog() as Dialog).findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // the short page was the last one: loading more adds no track twice
        assertTrue(again.autoLoadMore())
        idle(2000)
        assertEquals(22, play.trackList.size)
        // After the short last page there is nothing more to load, so autoLoadMore returns false.
        assertFalse(again.autoLoadMore())
        // A refresh drops the list back to the first 20 tracks.
        assertTrue(again.autoRefresh())
        idle(2000)
        settle()
        assertEquals(20, play.trackList.size)
    }

    @Test
    fun notificationButtonsPauseAndCloseThePlayer() {
        val play = openPlayer(1001, "小熊过河")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() requires exactly one notification; the action is found by its title and its
        // PendingIntent returned.
        fun action(title: String) = shadowOf(manager).allNotifications.single().actions.first { it.title.toString() == title }.actionIntent

        // Sending the action's intent and idling lets it reach the player, which pauses and swaps
        // the screen's play icon.
        action("播放/暂停").send()
        idle()
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.icon_album_play, icon(play, R.id.iv_play))
        action("播放/暂停").send()
        idle()
        assertTrue(player.isPlaying)

        // The close action stops playback and removes the notification.
        action("关闭").send()
        idle()
        assertFalse(player.isPlaying)
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
    }

    @Test
    fun categoriesFollowTheRemarkAndTheRetryReloads() {
        // The first page data of the listen main config; its remark lists the category names the
        // tabs are built from.
        val pageData = server.seed.getAsJsonObject("shareBg").getAsJsonObject("xmlyFMMain").getAsJsonArray("pageDataList")[0].asJsonObject
        // A remark with only an unknown name leaves no tabs and shows the retry dialog.
        pageData.addProperty("remark", "天文")
        val main = openListenTab()
        val listen = listenFragment(main)
        assertEquals(emptyList<String>(), tabs(listen))
        assertTrue(dialogTexts().contains("链接失败，请重试"))

        // remark order, empty and unknown names skipped
        pageData.addProperty("remark", "儿歌,,天文,儿童故事")
        // Confirming the retry dialog loads again, now with the new remark.
        click(viewWithText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!)
        idle(500)
        assertEquals(listOf("儿歌", "儿童故事"), tabs(listen))
        // Page 0 now holds the albums of the first tab.
        assertEquals(listOf("经典儿歌", "数字儿歌", "动物儿歌", "节日儿歌"), albums(page(main, 0)).map { it.albumTitle })
    }

    @Test
    fun playerWithAnUnknownAlbumShowsTheErrorAndClosesAfterTenSeconds() {
        val play = openPlayer(9999, "没有的专辑")
        // An unknown album shows its error message at once; after 10 s a connection-failure text
        // appears, and 2 s later the screen finishes.
        assertEquals(listOf("专辑不存在"), dialogTexts())
        idle(10_000)
        assertTrue(dialogTexts().contains("连接失败，请重试"))
        idle(2000)
        assertTrue(play.isFinishing)
    }

    private fun openListenTab(): MainActivity {
        val main = signIn()
        // Gives the main screen 2 s for its sign-in loads before switching to tab 2.
        idle(2000)
        main.findViewById<View>(R.id.ll_tab_2).performClick()
        // the tab refreshes from a background thread after 100 ms
        Thread.sleep(300)
        idle(500)
        return main
    }

    /**
     * single() fails unless exactly one listen fragment is attached.
     */
    private fun listenFragment(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<YBListenBookFragment>().single()

    private fun tabs(listen: YBListenBookFragment): List<String> {
        val segment = listen.requireView().findViewById<QMUITabSegment>(R.id.ts_title)
        // Reads each tab's text from the QMUITabSegment by position.
        return (0 until segment.tabCount).map { segment.getTab(it).text.toString() }
    }

    private fun page(main: MainActivity, index: Int) =
        listenFragment(main).childFragmentManager.findFragmentByTag("android:switcher:${R.id.vp_content}:$index") as YBAlbumListFragment

    @Suppress("UNCHECKED_CAST")
    private fun albums(page: YBAlbumListFragment) =
        (page.requireView().findViewById<RecyclerView>(R.id.rcv_album).adapter as BaseQuickAdapter<Album, *>).data

    /**
     * The track sheet's list inside the latest shown dialog.
     */
    private fun sheetList() = (ShadowDialog.getLatestDialog() as Dialog).findViewById<RecyclerView>(R.id.rcv_words)

    @Suppress("UNCHECKED_CAST")
    private fun tracks(list: RecyclerView) = (list.adapter as BaseQuickAdapter<Track, *>).data

    private fun row(list: RecyclerView, index: Int): View {
        // Scrolls first so the row gets a view holder; idle lets the layout run before the lookup.
        list.scrollToPosition(index)
        idle(100)
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Opens the player as the album list does, with the album's JSON, and lets its loads and the replay after 1 s run. */
    private fun openPlayer(albumId: Long, title: String): YBAlbumPlayActivity {
        // Only id and title are set; the album's other fields stay at their defaults.
        val album = Album().apply { id = albumId; albumTitle = title }
        val play = start(YBAlbumPlayActivity::class.java,
            Intent(context, YBAlbumPlayActivity::class.java).putExtra("ALBUM", GsonUtils.toJson(album)))
        settle()
        return play
    }

    /** The player plays its track again from a background thread 1 s after each load. */
    private fun settle() {
        idle(100)
        // A real sleep, since the replay runs on a background thread that idle does not advance;
        // the idle calls before and after run the main-thread work queued around it.
        Thread.sleep(1200)
        idle(100)
    }

    private fun icon(activity: YBAlbumPlayActivity, id: Int) =
        shadowOf(activity.findViewById<ImageView>(id).drawable).createdFromResId

    /**
     * Depth-first search for the first TextView whose text equals text exactly; any other leaf
     * view gives null.
     */
    private fun viewWithText(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { viewWithText(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun trackSheetRefreshLeavesThePlayingTrackPlaying() {
        val play = openPlayer(2001, "三字经")
        click(play.findViewById(R.id.iv_menu))
        // Loading the second page first makes row 21, episode 1, exist.
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore())
        idle(2000)
        settle()
        click(row(sheetList(), 21))
        click(play.findViewById(R.id.iv_menu))
        // A refresh keeps only the first 20 tracks, which exclude the one playing, yet the title
        // still shows episode 1 and playback goes on.
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh())
        idle(2000)
        settle()
        assertEquals("三字经 第1集", play.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(player.isPlaying)
    }

    @Test
    fun albumPagesAreTheListenTabsOwn() {
        val main = openListenTab()
        // Album pages are children of the listen fragment and none is held by the activity's own
        // manager.
        assertEquals(listenFragment(main), page(main, 0).parentFragment)
        assertEquals(emptyList<YBAlbumListFragment>(), main.supportFragmentManager.fragments.filterIsInstance<YBAlbumListFragment>())
    }
}
