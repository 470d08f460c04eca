/*
 * Tests the main shell under Robolectric: bottom tabs set by the launch config, the login reward
 * and home popup dialogs shown after sign-in, the two web screens, the keyCode router and the
 * screen density. Each test changes the seeded server state before the screen that reads it opens.
 * dialogWith finds the newest shown dialog that holds a view, and tabColor reads a tab's text
 * colour. The router test calls startActivityByKeyCode on a signed-in main screen and reads the
 * intent it queued, or the SDK log when no intent is made.
 */
package com.solnevia.readperson.main

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.platform.app.InstrumentationRegistry
import com.blankj.utilcode.util.Utils
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseFragment
import com.solnevia.readperson.launch.YBLaunchActivity
import com.solnevia.readperson.main.home.*
import com.solnevia.readperson.main.mine.YBGuidanceListActivity
import com.solnevia.readperson.main.mine.YBMyActPageActivity
import com.solnevia.readperson.main.mine.YBPopularActivity
import com.solnevia.readperson.main.mine.YBWordsVersionActivity
import com.solnevia.readperson.main.tab_fragment.YBMineFragment
import com.solnevia.readperson.utils.YBStorage
import com.solnevia.readperson.utils.startActivityByKeyCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

class MainShellTest : AppTest() {
    /** The shown dialog that holds the view [id]. */
    private fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    private fun tabColor(main: MainActivity, id: Int) = main.findViewById<TextView>(id).currentTextColor

    @Test
    fun mainShowsTheConfiguredTabsSwitchesThemAndRefreshesTheUserOnResume() {
        // bottomMenuConfig gives one flag per tab, 1 shown and 0 hidden, so here only the second
        // tab is hidden.
        server.seed.getAsJsonObject("launchConfig").getAsJsonArray("appServletList")[0].asJsonObject.addProperty("bottomMenuConfig", "1|0|1|1")
        // The launch screen runs first so the changed config is loaded before sign-in.
        start(YBLaunchActivity::class.java)
        idle(2000)
        val main = signIn()
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.ll_tab_0, R.id.ll_tab_1, R.id.ll_tab_2, R.id.ll_tab_3).map { main.findViewById<View>(it).visibility })
        // The selected tab's text uses text_333 and the others text_aaa.
        val selected = ContextCompat.getColor(main, R.color.text_333)
        assertEquals(selected, tabColor(main, R.id.tv_tab_0))

        click(main.findViewById(R.id.ll_tab_3))
        idle(500)
        assertEquals(selected, tabColor(main, R.id.tv_tab_3))
        assertEquals(ContextCompat.getColor(main, R.color.text_aaa), tabColor(main, R.id.tv_tab_0))
        val fragments = main.supportFragmentManager.fragments.filterIsInstance<YBBaseFragment>()
        // Two fragments exist: the first is hidden once the second, the mine fragment, is shown.
        assertEquals(listOf(true, false), fragments.map { it.isHidden })
        assertTrue(fragments[1] is YBMineFragment)

        // The name is changed on the server only; a pause and resume through instrumentation has
        // to fetch the user again into YBStorage.
        server.users[0].addProperty("userName", "小明同学")
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        idle()
        assertEquals("小明同学", YBStorage.loginUser?.name)
    }

    @Test
    fun loginRewardIsClaimedOnceThroughItsButton() {
        // Signing in as the second user shows the reward dialog with 20 coins.
        signIn("13800000002")
        val dialog = dialogWith(R.id.tv_money)
        assertEquals("20", dialog.findViewById<TextView>(R.id.tv_money).text)
        click(dialog.findViewById(R.id.tv_btn))
        assertTrue(dialogTexts().contains("领取成功"))
        idle(2000)
        assertFalse(dialog.isShowing)
        // The claim leaves the user with 50 coins on the server and isGiveCoin at 1 in the stored
        // user.
        assertEquals(50, server.users[1].get("starCoin").asInt)
        assertEquals(1, YBStorage.loginUser?.isGiveCoin)

        // a stale stored user asks again: the server answers 0 and no dialog opens, nor are coins given twice
        YBStorage.loginUser = YBStorage.loginUser?.apply { isGiveCoin = 0 }
        val shown = ShadowDialog.getShownDialogs().size
        start(MainActivity::class.java)
        assertTrue(ShadowDialog.getShownDialogs().drop(shown).none { it.findViewById<View>(R.id.tv_money) != null })
        // Exactly one coin change is recorded on the server.
        assertEquals(1, server.coinChanges.size)
    }

    @Test
    fun loginRewardCloseConfirmsSilentlyAndAFailedClaimKeepsTheDialog() {
        signIn("13800000002")
        val dialog = dialogWith(R.id.tv_money)
        // With the user gone from the server the claim fails with that message, and the dialog
        // stays open.
        server.users.removeAt(1)
        click(dialog.findViewById(R.id.tv_btn))
        assertTrue(dialogTexts().contains("用户不存在"))
        assertTrue(dialog.isShowing)

        // The seeded user is put back as a deep copy so later edits do not touch the seed.
        server.users.add(server.seed.getAsJsonArray("users")[1].asJsonObject.deepCopy())
        // Closing still claims the reward without a message: coins reach 50 and isGiveCoin becomes
        // 1.
        click(dialog.findViewById(R.id.iv_close))
        assertFalse(dialog.isShowing)
        assertEquals(50, server.users[1].get("starCoin").asInt)
        assertEquals(1, YBStorage.loginUser?.isGiveCoin)
    }

    @Test
    fun homePopupRoutesByItsUrl() {
        val main = signIn()
        val dialog = dialogWith(R.id.iv_img)
        // A tap on the popup image dismisses it and routes by its URL, here to the story home.
        click(dialog.findViewById(R.id.iv_img))
        assertFalse(dialog.isShowing)
        assertEquals(YBStoryHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun homePopupOfTypeFiveSavesItsImageAndOneWithoutUrlOrPopupStays() {
        // Saving the image needs both storage permissions.
        shadowOf(Utils.getApp()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = server.seed.getAsJsonObject("shareBg").getAsJsonObject("homeMain").getAsJsonArray("pageDataList")[0].asJsonObject
        // urlType 5 makes the tap save the image instead of routing.
        page.addProperty("urlType", "5")
        signIn()
        val dialog = dialogWith(R.id.iv_img)
        // Glide fetches the image on its own threads
        repeat(30) { Thread.sleep(100); idle() }
        click(dialog.findViewById(R.id.iv_img))
        assertFalse(dialog.isShowing)
        // One jpg lands in the youban folder of external storage.
        assertEquals(1, File(Environment.getExternalStorageDirectory(), "youban").listFiles()?.count { it.name.endsWith(".jpg") })

        // With an empty URL the tap does nothing: the dialog stays and no screen starts.
        page.addProperty("url", "")
        val main = start(MainActivity::class.java)
        val second = dialogWith(R.id.iv_img)
        click(second.findViewById(R.id.iv_img))
        assertTrue(second.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)

        // firstPopup 0 keeps the popup from showing on the next main screen.
        page.addProperty("firstPopup", 0)
        val shown = ShadowDialog.getShownDialogs().size
        start(MainActivity::class.java)
        assertTrue(ShadowDialog.getShownDialogs().drop(shown).none { it.findViewById<View>(R.id.iv_img) != null })
    }

    @Test
    fun webPagesLoadTheirUrlAndHtml() {
        // The HTML extra is loaded through loadDataWithBaseURL under the title shown.
        val html = start(YBHtmlWebActivity::class.java, Intent().putExtra(YBHtmlWebActivity.HTML, "<p>活动说明</p>"))
        assertEquals("朗读君", html.findViewById<TextView>(R.id.tv_nav_title).text)
        assertEquals("<p>活动说明</p>", shadowOf(html.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data)

        // With no URL no web view is added to fl_content, and back finishes the screen.
        val empty = start(YBNormalWebActivity::class.java)
        assertEquals(0, empty.findViewById<FrameLayout>(R.id.fl_content).childCount)
        click(empty.findViewById(R.id.iv_nav_back))
        assertTrue(empty.isFinishing)
    }

    @Test
    fun routerOpensEachKeysScreenWithItsExtrasAndSkipsTheClosedTypes() {
        val main = signIn()
        // type defaults to "2", appKey to null and banner to false; nextStartedActivity is null
        // when nothing was started.
        fun open(key: String, appKey: String? = null, type: String? = "2", banner: Boolean = false): Intent? {
            main.startActivityByKeyCode(key, appKey, type, banner)
            return shadowOf(main).nextStartedActivity
        }
        // Each entry is a key, the screen it opens and the expected extra name and value or null;
        // query values arrive as String, Int or Boolean depending on the screen, for example book
        // type 2 gives ISEN true.
        val keys = listOf(
            Triple("https://readperson.example/a.html", YBNormalWebActivity::class.java, YBNormalWebActivity.URL to "https://readperson.example/a.html"),
            Triple("story", YBStoryHomeActivity::class.java, null),
            Triple("module?id=1", YBModuleActivity::class.java, "TYPE" to "1"),
            Triple("special?id=3", YBModuleUnitActivity::class.java, "TYPE" to 3),
            Triple("riddle", YBRiddlesTypeActivity::class.java, "pageType" to 0),
            Triple("commonSense", YBRiddlesTypeActivity::class.java, "pageType" to 1),
            Triple("popular", YBPopularActivity::class.java, null),
            Triple("toutiao", YBTouTiaoMainActivity::class.java, null),
            Triple("myActivity", YBMyActPageActivity::class.java, null),
            Triple("guidance", YBGuidanceListActivity::class.java, null),
            Triple("homeModule?lm=homeChinese&type=chinese", YBNormalAppsActivity::class.java, "KEYCODE" to "lm=homeChinese&type=chinese"),
            Triple("homeMerge?type=1", YBListenActivity::class.java, "TYPE" to "1"),
            Triple("book?type=2", YBBookVersionActivity::class.java, "ISEN" to true),
            Triple("book?type=1", YBBookVersionActivity::class.java, "ISEN" to false),
            Triple("storyPlay?id=5", YBStoryPlayActivity::class.java, "SUID" to "5"),
            Triple("storyUnit?moduleId=2", YBStorySubActivity::class.java, "INDEX" to "2"),
            Triple("syncWords", YBWordsVersionActivity::class.java, null),
            Triple("chinesePinyin", YBPinyinActivity::class.java, null),
            Triple("readCard", YBReadGradleListActivity::class.java, null))
        for ((key, screen, extra) in keys) {
            val intent = open(key)
            // The key is the assertion message, so a failure names the route.
            assertEquals(key, screen.name, intent?.component?.className)
            extra?.let { assertEquals(key, it.second, intent?.extras?.get(it.first)) }
        }
        // a non-blank appKey stands for the key; banners of type 1 open, other entries of type 1 and banners of type 9 do not
        assertEquals(YBPinyinActivity::class.java.name, open("story", " chinesePinyin ")?.component?.className)
        assertEquals(YBStoryHomeActivity::class.java.name, open("story", "", "1", true)?.component?.className)
        assertNull(open("story", null, "1"))
        assertNull(open("story", null, "9", true))
        assertNull(open("unknown?id=1"))
        // homeActivity starts no screen but calls the callback with tab 3.
        var tab = -1
        main.startActivityByKeyCode("homeActivity", null, "2", false) { tab = it }
        assertEquals(3, tab)

        // mini programs go to the WeChat SDK, which here finds no WeChat to send to
        fun sentToWeChat(key: String): Boolean {
            // Clearing the log keeps only this call's SDK lines.
            ShadowLog.clear()
            assertNull(open(key))
            return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.contains("sendReq failed") }
        }
        assertTrue(sentToWeChat("wxYOUR_MINI_APP_ID_2"))
        assertTrue(sentToWeChat("gh_readperson_story"))
        // An unknown wx key is not sent to the SDK.
        assertFalse(sentToWeChat("wxunknown"))
    }

    @Test
    fun htmlPageGetsTheHtmlWithColoursAndPercentSignsAsIs() {
        // Text with a # colour and a percent sign must reach the web view unchanged.
        val text = "<p style=\"color:#e33\">满100%可领</p>"
        val html = start(YBHtmlWebActivity::class.java, Intent().putExtra(YBHtmlWebActivity.HTML, text))
        val loaded = shadowOf(html.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertEquals(text, loaded.data)
        // The page is loaded with the text/html MIME type.
        assertEquals("text/html", loaded.mimeType)
    }

    @Test
    fun everyScreenTakesTheDesignWidthDensity() {
        // Starting one screen before another shows the density holds for each screen, not only the
        // first.
        start(YBHtmlWebActivity::class.java)
        val second = start(YBNormalWebActivity::class.java).resources.displayMetrics
        // Density is the width in pixels over 375: a 1080 px wide screen would get 2.88.
        assertEquals(second.widthPixels / 375f, second.density)
    }
}
