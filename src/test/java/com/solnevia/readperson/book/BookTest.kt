/*
 * Robolectric tests that drive the textbook audio screens, the dictation player and the pinyin
 * charts through their views, and check what they show, start and play. Each test signs in through
 * the AppTest base. It then opens a screen, either by routing a key code from the main activity or
 * by starting it with extras, clicks rows and buttons, and advances the clock with idle so timed
 * playback can move on. ShadowMediaPlayer gets a clip length per url from media, which also
 * records each url the app loads in played. Tests that need the audio service create it with
 * audioService before the player opens, so the player binds to that instance and the test can read
 * and set its state directly.
 */
package com.solnevia.readperson.book

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ColorUtils
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.main.home.YBAudioListActivity
import com.solnevia.readperson.main.home.YBAudioPlayerActivity
import com.solnevia.readperson.main.home.YBBookGradeActivity
import com.solnevia.readperson.main.home.YBBookPlayActivity
import com.solnevia.readperson.main.home.YBBookVersionActivity
import com.solnevia.readperson.main.home.YBListenActivity
import com.solnevia.readperson.main.home.YBPinyinActivity
import com.solnevia.readperson.main.home.fragment.YBListenSubFragment
import com.solnevia.readperson.main.home.fragment.YBPinyinFragment
import com.solnevia.readperson.main.home.model.YBAudioClassM
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM
import com.solnevia.readperson.service.YBAudioService
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.startActivityByKeyCode
import com.blankj.utilcode.util.GsonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Textbook audio, the dictation helper and the pinyin charts. A tall screen lays out every row. */
@Config(qualifiers = "w360dp-h1400dp")
class BookTest : AppTest() {
    /**
     * Read on each access rather than stored, so it always gives the application Robolectric set
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The urls handed to a media player, in order. */
    private val played = mutableListOf<String>()

    /** Clips of [millis] for each url; a url the app plays without one fails the test. */
    private fun media(millis: Int, vararg urls: String) = ShadowMediaPlayer.setMediaInfoProvider { source ->
        urls.firstOrNull { DataSource.toDataSource(it) == source }?.let { played.add(it); ShadowMediaPlayer.MediaInfo(millis, 0) }
    }

    /** Creates the audio service and lets a bind reach it, as Android does for bindService. */
    private fun audioService(): YBAudioService {
        // Built and created directly rather than started by an Intent, so the test holds the very
        // instance the player will bind to.
        val service = Robolectric.buildService(YBAudioService::class.java).create().get()
        // Registers the service's binder under its component name so Robolectric's bindService
        // connects to it. onBind is called once here, so each bind in the test receives this same
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, YBAudioService::class.java), service.onBind(null))
        return service
    }

    /**
     * Returns the row bound at an adapter position. The double-bang fails the test if that row is
     * not laid out, which is why the class asks for a tall screen.
     */
    private fun row(list: View, position: Int): View = (list as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    /**
     * Drops empty strings from texts, so layouts holding blank labels compare against just their
     * visible words.
     */
    private fun shown(view: View?) = texts(view).filter { it.isNotEmpty() }
    /**
     * Typed findViewById. The type is inferred at the call site, so a wrong T only fails when the
     * result is used.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    /**
     * Pops the next intent the activity started from Robolectric's queue. Each call consumes one
     * start, so a second call for the same click finds nothing.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    /** The lesson the player highlights. */
    private fun lit(player: Activity) = player.v<ViewGroup>(R.id.rcv_lessons).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name) }
            .single { it.currentTextColor == ColorUtils.getColor(R.color.qmui_btn_blue_text) }.text.toString()
    }

    /**
     * Resource id the ImageView's current drawable was created from, so a button's play, pause or
     * loop state can be compared with R.drawable ids.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * The three lesson urls the Chinese player is expected to load, in the order of its lesson
     * list. Tests pass them to media so these loads get clips.
     */
    private fun cnTracks() = listOf("cn3a-01", "cn3a-02", "cn3a-03").map { "https://audio.example/app/H5/video/chineseBooks/$it.mp3" }

    /**
     * Routes book?type=1 and book?type=2 from the main activity. Type 1 gives the Chinese grade
     * list and type 2 the English version list, both on YBBookVersionActivity. Two banners with
     * different configAdvertLocation are stored, and the page shows one of them.
     */
    @Test
    fun bookVersionsShowTheChineseGradesTheEnglishVersionsAndTheBanners() {
        val main = signIn()
        // as the home tab stores them
        YBStorage.banners = YBBannerListM(listOf(YBBannerListM.Banner(configAdvertLocation = 1, imageUrl = "/img/b1.png", url = "chinesePinyin", urlType = 2),
            YBBannerListM.Banner(configAdvertLocation = 2, imageUrl = "/img/b2.png", url = "homeMerge?type=2", urlType = 2)))
        main.startActivityByKeyCode("book?type=1", "", "2")
        val chinese = next(main, YBBookVersionActivity::class.java)
        assertTrue(texts(chinese).containsAll(listOf("语文课本mp3", "1-9年级语文课本音频")))
        assertEquals(listOf("部编版三年级上册", "部编版三年级下册"), texts(chinese.v<View>(R.id.rcv_books)))
        click(row(chinese.v(R.id.rcv_books), 1))
        val play = started(chinese)
        assertEquals(YBBookPlayActivity::class.java.name, play.component?.className)
        // The second grade row passes grade 3 and the lower volume with no VERSION extra, so a
        // Chinese book is picked by grade and level alone.
        assertEquals(listOf("3", "下册", null), listOf(play.getStringExtra("GRADE"), play.getStringExtra("LEVEL"), play.getStringExtra("VERSION")))
        // the page's own banner only; a tap routes its key
        val pages = chinese.v<ViewGroup>(R.id.banner).getChildAt(0) as ViewPager
        assertEquals(1, pages.adapter!!.count)
        // The pager's first child is the single banner page. Its tap routes the chinesePinyin key,
        // which opens the pinyin screen.
        click(pages.getChildAt(0))
        assertEquals(YBPinyinActivity::class.java.name, started(chinese).component?.className)

        // The same screen with type 2 lists English versions, whose rows lead to a grade screen
        // rather than straight to the player.
        main.startActivityByKeyCode("book?type=2", "", "2")
        val english = next(main, YBBookVersionActivity::class.java)
        assertEquals(listOf("人教版PEP三起点", "外研版三起点"), texts(english.v<View>(R.id.rcv_books)))
        click(row(english.v(R.id.rcv_books), 0))
        assertEquals("人教版PEP三起点", next(english, YBBookGradeActivity::class.java).intent.getStringExtra("VERSION"))
    }

    /**
     * Opens the grade screen directly with a VERSION extra. The title is that version, and a grade
     * row opens the player with the English cover.
     */
    @Test
    fun bookGradesOpenTheEnglishPlayer() {
        signIn()
        val grades = start(YBBookGradeActivity::class.java, Intent().putExtra("VERSION", "人教版PEP三起点"))
        assertEquals("人教版PEP三起点", grades.v<TextView>(R.id.tv_nav_title).text.toString())
        assertEquals(listOf("三年级 上册", "三年级 下册"), texts(grades.v<View>(R.id.rcv_books)))
        click(row(grades.v(R.id.rcv_books), 1))
        val player = next(grades, YBBookPlayActivity::class.java)
        // The title joins grade and level without the space the grade list shows.
        assertEquals("三年级下册", player.v<TextView>(R.id.tv_nav_title).text.toString())
        assertEquals(R.drawable.icon_audio_cover_en, icon(player.v(R.id.iv_cover)))
        // English books have no unit headers
        assertEquals(listOf("Let's talk"), texts(player.v<View>(R.id.rcv_lessons)))
        // Only the group label remains once shown drops the grid's empty strings.
        assertEquals(listOf("英语学习"), shown(player.v(R.id.rcv_apps)))
    }

    /**
     * Walks the bound service through play, pause, skipping, wrap-around, seeking to a clip's end
     * and the single-loop mode.
     */
    @Test
    fun bookPlayerPlaysTheBookThroughTheBoundService() {
        // Each Chinese track is a 60-second clip, so the seek bar's max becomes 60000, and a drag
        // to 59500 leaves half a second before completion.
        media(60000, *cnTracks().toTypedArray())
        signIn()
        // Created before the player opens, so the player's bind reaches this instance.
        val service = audioService()
        // ISEN false selects the Chinese grade list, and row 0 is the upper volume.
        val versions = start(YBBookVersionActivity::class.java, Intent().putExtra("ISEN", false))
        click(row(versions.v(R.id.rcv_books), 0))
        val player = next(versions, YBBookPlayActivity::class.java)
        assertEquals("三年级上册", player.v<TextView>(R.id.tv_nav_title).text.toString())
        // Unit headers share the list with lessons, so the lessons sit at adapter positions 1, 2
        // and 4.
        assertEquals(listOf("第一单元", "1 上学路上", "2 秋天的校园", "第二单元", "3 小河弯弯"), texts(player.v<View>(R.id.rcv_lessons)))
        // the whole book is handed to the service once and plays from its first lesson
        assertEquals(cnTracks().take(1), played)
        assertTrue(service.isPlaying())
        assertEquals("1 上学路上", lit(player))
        assertEquals(R.drawable.icon_audio_pause, icon(player.v(R.id.iv_play)))
        click(player.v(R.id.iv_next))
        assertEquals("2 秋天的校园", lit(player))
        assertEquals(R.drawable.icon_audio_pause, icon(player.v(R.id.iv_play)))
        // From the second lesson, one step back reaches the first, and one more wraps to the last
        // lesson, skipping the unit headers.
        click(player.v(R.id.iv_last))
        click(player.v(R.id.iv_last))
        assertEquals("3 小河弯弯", lit(player))
        // Adapter position 1 is the first lesson, just after the first unit header.
        click(row(player.v(R.id.rcv_lessons), 1))
        assertEquals("1 上学路上", lit(player))
        // The same button toggles: while the service plays it pauses and shows the play icon, and
        // a second press resumes.
        click(player.v(R.id.iv_play))
        assertFalse(service.isPlaying())
        assertEquals(R.drawable.icon_audio_play, icon(player.v(R.id.iv_play)))
        click(player.v(R.id.iv_play))
        assertTrue(service.isPlaying())
        assertEquals(R.drawable.icon_audio_pause, icon(player.v(R.id.iv_play)))
        // progress: the time left and the bar
        idle(3000)
        val bar = player.v<SeekBar>(R.id.seekBar)
        assertEquals(60000, bar.max)
        assertTrue(Regex("00:00:5\\d").matches(player.v<TextView>(R.id.tv_time).text))
        // Drives the listener the way a user's drag does: start tracking, move, stop tracking,
        // then a second so the seek and the completion it causes can run.
        fun drag(to: Int) = shadowOf(bar).onSeekBarChangeListener.let {
            it.onStartTrackingTouch(bar)
            bar.progress = to
            it.onStopTrackingTouch(bar)
            idle(1000)
        }
        // to the end: in order the next lesson follows, in single loop the same one again
        drag(59500)
        assertEquals("2 秋天的校园", lit(player))
        // One press of the loop button switches to single loop, shown by icon_audio_4, so the next
        // completion replays the same lesson.
        click(player.v(R.id.iv_circle))
        assertEquals(R.drawable.icon_audio_4, icon(player.v(R.id.iv_circle)))
        drag(59500)
        assertEquals("2 秋天的校园", lit(player))
        assertTrue(service.isPlaying())
        // Pressing again leaves single loop, so the next completion moves on to the third lesson.
        click(player.v(R.id.iv_circle))
        drag(59500)
        assertEquals("3 小河弯弯", lit(player))
        // the related apps route on
        assertEquals(listOf("语文学习"), shown(player.v(R.id.rcv_apps)))
        // The apps list nests a grid per group. Outer row 0 is the 语文学习 group, and inner row 0 is
        // its first app, which starts the listen screen with TYPE 1.
        click(row(row(player.v(R.id.rcv_apps), 0).findViewById(R.id.rcv_apps), 0))
        val listen = started(player)
        assertEquals(YBListenActivity::class.java.name, listen.component?.className)
        assertEquals("1", listen.getStringExtra("TYPE"))
    }

    /**
     * Notification actions arrive as broadcasts, so this exercises the service's receiver rather
     * than the player's buttons. Notification 200 exists while a book is loaded and is gone after
     * close.
     */
    @Test
    fun notificationButtonsActOnTheServiceAndReopenTheRunningPlayer() {
        // Four-second clips let the three readings of mode 2 finish within a few idle calls.
        media(4000, *cnTracks().toTypedArray())
        val service = audioService()
        signIn()
        val player = start(YBBookPlayActivity::class.java, Intent().putExtra("GRADE", "3").putExtra("LEVEL", "上册"))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertNotNull(notifications.getNotification(200))
        // Idles after each broadcast so the receiver and the player's callbacks run before the
        // assertion.
        fun press(action: String) = app.sendBroadcast(Intent(action)).also { idle() }
        // Previous from the first lesson wraps to the last.
        press(YBAudioService.Audio_Action_Pre)
        assertEquals("3 小河弯弯", lit(player))
        // Next from the last lesson wraps back to the first.
        press(YBAudioService.Audio_Action_Next)
        assertEquals("1 上学路上", lit(player))
        press(YBAudioService.Audio_Action_play_or_pause)
        assertFalse(service.isPlaying())
        press(YBAudioService.Audio_Action_play_or_pause)
        assertTrue(service.isPlaying())
        // the third mode (no control sets it): each lesson three times, then the next
        service.playMode = 2
        // Three 4-second readings end at 12 s, so the first lesson is still lit at 11 s and the
        // second one is lit by 13 s.
        idle(11000)
        assertEquals("1 上学路上", lit(player))
        idle(2000)
        assertEquals("2 秋天的校园", lit(player))
        // Close stops playback and cancels notification 200.
        press(YBAudioService.Audio_Action_Close)
        assertFalse(service.isPlaying())
        assertNull(notifications.getNotification(200))
        // the notification opens the player with no extras: the running one is brought back
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(ComponentName(app, YBBookPlayActivity::class.java), 0).launchMode)
    }

    /**
     * Server refusals show as dialog text: a grade screen started without VERSION, and a player
     * for a grade the server has no book for. A refused player keeps an empty lesson list.
     */
    @Test
    fun bookScreensShowTheServersRefusals() {
        signIn()
        start(YBBookGradeActivity::class.java)
        assertTrue(dialogTexts().contains("缺少参数version"))
        val player = start(YBBookPlayActivity::class.java, Intent().putExtra("GRADE", "9").putExtra("LEVEL", "上册"))
        assertTrue(dialogTexts().contains("课本不存在"))
        assertEquals(emptyList<String>(), texts(player.v<View>(R.id.rcv_lessons)))
    }

    /**
     * The listen screen holds one sub-fragment per subject. The Chinese one exists at first, and
     * the English one is added only when its tab is tapped.
     */
    @Test
    fun listenTabsPickAVersionAndABookForTheUnits() {
        val main = signIn()
        main.startActivityByKeyCode("homeMerge?type=1", "", "2")
        val listen = next(main, YBListenActivity::class.java)
        val chinese = listen.supportFragmentManager.fragments.filterIsInstance<YBListenSubFragment>().single()
        assertEquals(listOf("部编版", "苏教版"), texts(chinese.v<View>(R.id.rcv_left)))
        assertEquals(listOf("三年级上册", "三年级下册"), texts(chinese.v<View>(R.id.rcv_right)))
        // Tapping the second version reloads the right list with that version's books and colours
        // the tapped row green as the selection.
        click(row(chinese.v(R.id.rcv_left), 1))
        assertEquals(listOf("二年级上册"), texts(chinese.v<View>(R.id.rcv_right)))
        assertEquals(ColorUtils.getColor(R.color.text_green), row(chinese.v(R.id.rcv_left), 1).findViewById<TextView>(R.id.tv).currentTextColor)
        click(listen.v(R.id.tv_title_en))
        // The English fragment is index 1 because it was added after the Chinese one, which is
        // then no longer visible.
        val english = listen.supportFragmentManager.fragments.filterIsInstance<YBListenSubFragment>()[1]
        assertFalse(chinese.isVisible)
        assertEquals(listOf("人教版PEP三起点", "外研版三起点"), texts(english.v<View>(R.id.rcv_left)))
        // The first English book opens the unit list. GRADE travels as an Int while the other
        // extras are strings, and TABBARTYPE is 2 for English.
        click(row(english.v(R.id.rcv_right), 0))
        val units = started(listen)
        assertEquals(YBAudioListActivity::class.java.name, units.component?.className)
        assertEquals(listOf("人教版PEP三起点", "上册", 3, "2"), listOf(units.getStringExtra("VERSION"), units.getStringExtra("LEVEL"),
            units.getIntExtra("GRADE", 0), units.getStringExtra("TABBARTYPE")))
    }

    /**
     * Parses the AUDIO_LIST extra, a JSON list of word entries, and keeps each entry's words, i.e.
     * what the dictation would read.
     */
    private fun words(intent: Intent): List<String?> = GsonUtils.fromJson<List<YBAudioClassM.WordsLibrary>>(intent.getStringExtra("AUDIO_LIST"),
        GsonUtils.getListType(YBAudioClassM.WordsLibrary::class.java)).map { it.words }

    /**
     * Starts the unit list for the upper volume of grade 3. Type 1 is Chinese and 2 English,
     * matching what the listen screen passes.
     */
    private fun units(version: String, type: String) = start(YBAudioListActivity::class.java, Intent().putExtra("VERSION", version)
        .putExtra("LEVEL", "上册").putExtra("GRADE", 3).putExtra("TABBARTYPE", type))

    /**
     * In single-lesson mode, a lesson's status icon opens the dictation. The first row's button
     * switches to multi-lesson mode, where the icons tick lessons and tv_next opens them together.
     */
    @Test
    fun audioListOpensTheDictationForOneOrSeveralLessons() {
        signIn()
        val list = units("部编版", "1")
        assertEquals("部编版三年级上册", list.v<TextView>(R.id.tv_nav_title).text.toString())
        // the Chinese dictation reads the phrases (词组) only
        assertEquals(listOf("第1课 上学路上", "共2个", "多课听写", "早晨", "书包", "第2课 秋天的校园", "共2个", "落叶", "操场"), texts(list.v<View>(R.id.rcv_audio)))
        // Each adapter row is one lesson with its word chips, and only the first row carries the
        // mode button, so row 1 is the second lesson.
        click(row(list.v(R.id.rcv_audio), 1).findViewById(R.id.iv_status))
        assertEquals(listOf("落叶", "操场"), words(started(list)))
        click(row(list.v(R.id.rcv_audio), 0).findViewById(R.id.btn_total))
        assertEquals(View.VISIBLE, list.v<View>(R.id.tv_next).visibility)
        assertEquals("单课听写", row(list.v(R.id.rcv_audio), 0).findViewById<TextView>(R.id.btn_total).text.toString())
        // The second lesson is ticked before the first, yet the words still come out in lesson
        // order.
        click(row(list.v(R.id.rcv_audio), 1).findViewById(R.id.iv_status))
        click(row(list.v(R.id.rcv_audio), 0).findViewById(R.id.iv_status))
        click(list.v(R.id.tv_next))
        assertEquals(listOf("早晨", "书包", "落叶", "操场"), words(started(list)))
    }

    /**
     * English dictation of the first lesson, whose three words each get a 1-second clip at the
     * word-audio host.
     */
    private fun dictation(): YBAudioPlayerActivity {
        media(1000, *listOf("ruler", "pencil", "eraser").map { "https://www.wordaudio.example/DCM/H5/video/rjpep/$it.mp3" }.toTypedArray())
        signIn()
        val list = units("人教版PEP三起点", "2")
        click(row(list.v(R.id.rcv_audio), 0).findViewById(R.id.iv_status))
        return next(list, YBAudioPlayerActivity::class.java)
    }

    /**
     * The word on screen, or the placeholder while hiding is on.
     */
    private fun YBAudioPlayerActivity.word() = v<TextView>(R.id.tv_words).text.toString()

    /**
     * By default each word is read twice with a 2-second gap. One press each of the count and
     * interval rows changes that to one reading and 5 seconds.
     */
    @Test
    fun dictationReadsEachWordWithItsIntervalAndCount() {
        val player = dictation()
        assertEquals(listOf("ruler", "1", "/3"), listOf(player.word(), player.v<TextView>(R.id.tv_current).text.toString(), player.v<TextView>(R.id.tv_total).text.toString()))
        click(player.v(R.id.iv_play))
        // twice, 2 seconds apart, then the next word
        idle(5500)
        assertEquals("ruler", player.word())
        idle(1000)
        assertEquals(listOf("pencil", "2"), listOf(player.word(), player.v<TextView>(R.id.tv_current).text.toString()))
        // a word moved to during another's second reading is still read twice
        idle(3000)
        click(player.v(R.id.iv_last))
        idle(3500)
        assertEquals("ruler", player.word())
        idle(3000)
        assertEquals("pencil", player.word())
        click(player.v(R.id.rl_count))
        click(player.v(R.id.rl_time))
        assertEquals(listOf("读一次", "间隔5秒"), listOf(player.v<TextView>(R.id.tv_count).text.toString(), player.v<TextView>(R.id.tv_time).text.toString()))
        // With one reading and a 5-second gap, a word lasts about 6 s, so pencil still shows after
        // 5 s and eraser by 6 s.
        idle(5000)
        assertEquals("pencil", player.word())
        idle(1000)
        assertEquals("eraser", player.word())
        // Eraser is the last word, so once it completes, a dialog reports the end and the play
        // icon returns.
        idle(6000)
        assertTrue(dialogTexts().contains("播放完成"))
        assertEquals(R.drawable.icon_play, icon(player.v(R.id.iv_play)))
        // Hiding the word shows the placeholder instead, and iv_last still steps back to the
        // second word.
        click(player.v(R.id.rl_show))
        click(player.v(R.id.iv_last))
        assertEquals(listOf("不可以看哟", "2"), listOf(player.word(), player.v<TextView>(R.id.tv_current).text.toString()))
    }

    /**
     * iv_last on the first word and iv_next on the last show a dialog instead of wrapping.
     */
    @Test
    fun dictationKeepsToItsEndsAndToTheChosenWords() {
        val player = dictation()
        click(player.v(R.id.iv_last))
        assertTrue(dialogTexts().contains("已经是第一个"))
        // Opens the word picker sheet. Ticking the third and then the first word and submitting
        // limits the dictation to two words, in list order, starting from ruler.
        click(player.v(R.id.rl_select))
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("ruler", "pencil", "eraser"), shown(sheet.findViewById(R.id.rcv_words)))
        click(row(sheet.findViewById(R.id.rcv_words), 2))
        click(row(sheet.findViewById(R.id.rcv_words), 0))
        click(sheet.findViewById(R.id.btn_submit))
        assertEquals(listOf("ruler", "/2"), listOf(player.word(), player.v<TextView>(R.id.tv_total).text.toString()))
        click(player.v(R.id.iv_next))
        assertEquals("eraser", player.word())
        click(player.v(R.id.iv_next))
        assertTrue(dialogTexts().contains("已经是最后一个"))
        // With two words, one random next must move to the other chosen word for the set to hold
        // both.
        click(player.v(R.id.rl_random))
        assertEquals("随机", player.v<TextView>(R.id.tv_random).text.toString())
        val shuffled = mutableSetOf(player.word())
        click(player.v(R.id.iv_next))
        shuffled.add(player.word())
        assertEquals(setOf("ruler", "eraser"), shuffled)
    }

    /**
     * Tapping a chart cell plays and highlights it. Continuous play walks the cells from the
     * chosen one and wraps round.
     */
    @Test
    fun pinyinChartsPlayATappedCellOrTheWholeChart() {
        // Api.imageUrl builds the full audio urls the chart cells use for b, p, m and f.
        media(1000, *listOf("b", "p", "m", "f").map { Api.imageUrl("/audio/pinyin/$it.mp3") }.toTypedArray())
        val main = signIn()
        main.startActivityByKeyCode("chinesePinyin", "", "2")
        val pinyin = next(main, YBPinyinActivity::class.java)
        val pager = pinyin.v<ViewPager>(R.id.vp_content)
        assertEquals(listOf("声母表", "韵母表", "整体认读音节"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        // fragmentMap is keyed by page index, so 0 is the initials chart.
        val chart = pinyin.fragmentMap[0]!!
        // The group header first, then each cell's sound and example character, then the
        // continuous-play button's label.
        assertEquals(listOf("声母", "b", "玻", "p", "坡", "m", "摸", "f", "佛", "连续声母表"), shown(chart.view))
        // Name of the cell whose selected cover is visible. single fails if no cell or several
        // cells are lit.
        fun lit() = chart.v<ViewGroup>(R.id.rcv_list).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.single { it.findViewById<View>(R.id.rl_cover_selected)?.visibility == View.VISIBLE }
                .findViewById<TextView>(R.id.tv_main_title).text.toString()
        }
        // Position 2 is p, because position 0 is the group header and 1 is b.
        click(row(chart.v(R.id.rcv_list), 2))
        assertEquals("p", lit())
        // After p's 1-second clip ends the highlight stays on p, so a single tap does not move on.
        idle(2000)
        assertEquals("p", lit())
        // continuous: from the chosen cell to the end, then round again
        click(chart.v(R.id.btn_normal))
        assertEquals(View.VISIBLE, chart.v<View>(R.id.btn_selected).visibility)
        idle(1500)
        assertEquals("m", lit())
        idle(2000)
        assertEquals("b", lit())
        // btn_selected stops continuous play, so b stays lit.
        click(chart.v(R.id.btn_selected))
        idle(3000)
        assertEquals("b", lit())
        // Moves without animation and idles so the third chart's fragment builds its view before
        // it is read.
        pager.setCurrentItem(2, false)
        idle()
        // a numbered group has no header
        assertEquals(listOf("zhi", "知", "chi", "吃", "连续整体认读音节"), shown(pinyin.fragmentMap[2]!!.view))
        assertEquals(listOf("单韵母", "a", "啊", "o", "喔", "复韵母", "ai", "爱", "连续韵母表"), shown(pinyin.fragmentMap[1]!!.view))
    }

    /**
     * With showStyle removed from the first Chinese app group in the server seed, that group's
     * nested grid still lays out, with one column.
     */
    @Test
    fun bookPlayerLaysOutAnAppGroupWithoutAShowStyle() {
        server.seed.getAsJsonObject("appsMsg").getAsJsonArray("kbModuleCh")[0].asJsonObject.remove("showStyle")
        signIn()
        val player = start(YBBookPlayActivity::class.java, Intent().putExtra("GRADE", "3").putExtra("LEVEL", "上册"))
        assertEquals(1, (row(player.v(R.id.rcv_apps), 0).findViewById<RecyclerView>(R.id.rcv_apps).layoutManager as GridLayoutManager).spanCount)
    }

    /**
     * Pencil is chosen at 1.5 s and reads 1.5–2.5 s and again 4.5–5.5 s, then waits 2 s, so it
     * shows at 5 s and eraser at 8 s.
     */
    @Test
    fun dictationReadsAWordChosenDuringTheDelayTwice() {
        val player = dictation()
        click(player.v(R.id.iv_play))
        // ruler ends after 1 s; pencil is chosen while ruler's 2 s delay still runs
        idle(1500)
        click(player.v(R.id.iv_next))
        idle(3500)
        assertEquals("pencil", player.word())
        idle(3000)
        assertEquals("eraser", player.word())
    }

    /** The dictation of a multi-lesson pick with no lesson chosen. */
    private fun emptyDictation(): YBAudioPlayerActivity {
        signIn()
        val list = units("人教版PEP三起点", "2")
        // Switching to multi-lesson mode and submitting without ticking a lesson hands the player
        // an empty word list.
        click(row(list.v(R.id.rcv_audio), 0).findViewById(R.id.btn_total))
        click(list.v(R.id.tv_next))
        return next(list, YBAudioPlayerActivity::class.java)
    }

    /**
     * Repeated play presses on an empty list leave the play icon in place, so playback never
     * starts.
     */
    @Test
    fun dictationOfNoWordsPlaysNothingEachTime() {
        val player = emptyDictation()
        repeat(3) { click(player.v(R.id.iv_play)) }
        assertEquals(R.drawable.icon_play, icon(player.v(R.id.iv_play)))
    }

    /**
     * Toggling show twice on an empty list leaves the word blank and the label back at 显示.
     */
    @Test
    fun dictationOfNoWordsHidesAndShowsItsEmptyWord() {
        val player = emptyDictation()
        click(player.v(R.id.rl_show))
        click(player.v(R.id.rl_show))
        assertEquals(listOf("", "显示"), listOf(player.word(), player.v<TextView>(R.id.tv_show).text.toString()))
    }

    /**
     * Builds the pinyin activity from the intent the route started and takes it through setup.
     * Returning the controller lets a test later pause, stop and destroy it.
     */
    private fun pinyinChart(): ActivityController<YBPinyinActivity> {
        media(1000, *listOf("b", "p", "m", "f").map { Api.imageUrl("/audio/pinyin/$it.mp3") }.toTypedArray())
        val main = signIn()
        main.startActivityByKeyCode("chinesePinyin", "", "2")
        return Robolectric.buildActivity(YBPinyinActivity::class.java, started(main)).setup().also { idle() }
    }

    @Test
    fun pinyinGroupHeaderPlaysNothing() {
        // Row 0 is the group header. Tapping it loads no audio, so played stays empty.
        val chart = pinyinChart().get().fragmentMap[0]!!
        click(row(chart.v(R.id.rcv_list), 0))
        idle(2000)
        assertEquals(emptyList<String>(), played)
    }

    /**
     * A bare fragment added over the content has no chart cells, yet its continuous-play button
     * still switches.
     */
    @Test
    fun pinyinChartWithNoCellsTurnsOnContinuousPlay() {
        val pinyin = pinyinChart().get()
        val chart = YBPinyinFragment()
        // commitNow creates the fragment's view before the click.
        pinyin.supportFragmentManager.beginTransaction().add(android.R.id.content, chart).commitNow()
        click(chart.v(R.id.btn_normal))
        assertEquals(View.VISIBLE, chart.v<View>(R.id.btn_selected).visibility)
    }

    @Test
    fun pinyinScreenReleasesItsPlayerWhenClosed() {
        val screen = pinyinChart()
        // Tapping a cell makes the lazy player exist before destruction.
        click(row(screen.get().fragmentMap[0]!!.v(R.id.rcv_list), 1))
        // A by-lazy property is held in a field with a $delegate suffix. Reflection reads that
        // Lazy to get the activity's MediaPlayer.
        val field = YBPinyinActivity::class.java.getDeclaredField("mMediaPlayer\$delegate").apply { isAccessible = true }
        val player = shadowOf((field.get(screen.get()) as Lazy<*>).value as MediaPlayer)
        screen.pause().stop().destroy()
        // END is the state a MediaPlayer enters once released.
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }

    /**
     * Closing from the notification takes the service out of the foreground, and pressing play
     * afterwards restarts from the first lesson.
     */
    @Test
    fun closedFromTheNotificationTheServiceLeavesTheForegroundAndPlaysAgain() {
        media(4000, *cnTracks().toTypedArray())
        // as on a device, a call the player's state does not allow fails
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        val service = audioService()
        signIn()
        val player = start(YBBookPlayActivity::class.java, Intent().putExtra("GRADE", "3").putExtra("LEVEL", "上册"))
        app.sendBroadcast(Intent(YBAudioService.Audio_Action_Close))
        idle()
        assertTrue(shadowOf(service).isForegroundStopped)
        click(player.v(R.id.iv_play))
        assertTrue(service.isPlaying())
        assertEquals("1 上学路上", lit(player))
    }
}
