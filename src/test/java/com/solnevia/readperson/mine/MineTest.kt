/*
 * Robolectric tests for the screens reached from the Mine tab: profile, settings, addresses,
 * customer service, guides, sync words and the daily sign-in dialog. A test signs in, or opens the
 * tab through mineTab, drives views with click, type and clickText, then checks both the shown
 * text and what the fake server recorded in server.users, server.addresses and server.mine. The
 * tall screen set by Config lays out every list row, and tapOption relies on that when it uses an
 * adapter index as a child index. Each screen change is followed through next, and server.seed is
 * edited before the screen that reads it opens.
 */
package com.solnevia.readperson.mine

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.solnevia.readperson.AppTest
import com.solnevia.readperson.R
import com.solnevia.readperson.launch.YBLoginActivity
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.main.mine.YBCustomerServiceActivity
import com.solnevia.readperson.main.mine.YBGuidanceDetailActivity
import com.solnevia.readperson.main.mine.YBGuidanceListActivity
import com.solnevia.readperson.main.mine.YBUserInfoActivity
import com.solnevia.readperson.main.mine.YBWordDetailActivity
import com.solnevia.readperson.main.mine.YBWordsListActivity
import com.solnevia.readperson.main.mine.YBWordsVersionActivity
import com.solnevia.readperson.main.mine.setting.YBAddressEditActivity
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import com.solnevia.readperson.main.mine.setting.YBSettingActivity
import com.solnevia.readperson.main.tab_fragment.YBMineFragment
import com.solnevia.readperson.main.tab_fragment.model.YBHomeAppsM
import com.solnevia.readperson.server.mine
import com.solnevia.readperson.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.LocalDate

/** A tall screen, so that every row of the lists is laid out. */
@Config(qualifiers = "w400dp-h2000dp")
class MineTest : AppTest() {

    /**
     * Edits name, sex, birthday and avatar, saves them, then checks the stored user and that the
     * Mine tab shows the new name after a tab switch.
     */
    @Test
    fun profileSavesNameSexBirthdayAndAvatarAndTheMineTabShowsTheNewName() {
        val (main, mine) = mineTab()
        click(mine.findViewById(R.id.ll_user))
        val info = next(main, YBUserInfoActivity::class.java)
        assertTrue(texts(info).containsAll(listOf("小明", "2015-06-01")))
        type(info, R.id.et_nickname, "小明同学")
        click(info.findViewById(R.id.ll_female))
        click(info.findViewById(R.id.et_birthday))
        // The birthday field opens a DatePickerDialog, which is the latest dialog shown.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so month 2 is March and the saved birthday reads
        // 2016-03-03.
        picker.updateDate(2016, 2, 3)
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE))
        click(info.findViewById(R.id.tv_change))
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "相册")
        // The album choice starts the picture library's own activity. The test does not run it and
        // hands the result straight to PictureSelectionConfig.listener as a compressed 321-byte
        // file.
        assertTrue(shadowOf(info).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib"))
        val photo = File.createTempFile("avatar", ".jpg").apply { writeBytes(ByteArray(321)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { isCompressed = true; compressPath = photo.path }))

        click(info.findViewById(R.id.btn_submit))
        idle(1600)
        val user = server.users[0]
        assertEquals("小明同学", user.get("userName").asString)
        assertEquals(2, user.get("sex").asInt)
        assertEquals("2016-03-03", user.get("birthDay").asString)
        // Uploads are keyed by the stored userIcon; a size of 321 shows that the chosen file's
        // bytes reached the server.
        assertEquals(321, server.mine.uploads[user.get("userIcon").asString]?.size)
        assertTrue(info.isFinishing)
        // back on the main screen, to another tab and back to Mine
        click(main.findViewById(R.id.ll_tab_0))
        click(main.findViewById(R.id.ll_tab_3))
        // The new name shows only after leaving the tab and coming back, which reloads it.
        assertTrue(texts(mine).contains("小明同学"))
    }

    /**
     * A name of one space is refused: the refusal text shows in a dialog, the stored name stays,
     * and the screen stays open.
     */
    @Test
    fun profileRefusesAnEmptyNameAndKeepsTheUser() {
        signIn()
        val info = start(YBUserInfoActivity::class.java)
        type(info, R.id.et_nickname, " ")
        click(info.findViewById(R.id.btn_submit))
        assertTrue(dialogTexts().contains("缺少参数userName"))
        assertEquals("小明", server.users[0].get("userName").asString)
        assertFalse(info.isFinishing)
    }

    /**
     * Covers the contact texts, the address row, dialling, the agreement dialog, both update
     * answers and logging out.
     */
    @Test
    fun settingsShowTheContactsKeepTheAddressRowCheckTheVersionAndLogOut() {
        // a landline (the app dials only mobile and landline numbers)
        server.seed.getAsJsonObject("appSetting").getAsJsonObject("appConfig").addProperty("phone", "0571-88886666")
        val (main, mine) = mineTab()
        click(mine.findViewById(R.id.ll_setting))
        val settings = next(main, YBSettingActivity::class.java)
        assertTrue(texts(settings).containsAll(listOf("0571-88886666", "help@readperson.example", "朗读君", "收货地址", "用户协议", "检查更新")))
        clickText(settings.window.decorView, "收货地址")
        // next takes the address list's intent off the queue, so the dial intent is the next one
        // read below.
        next(settings, YBAddressListActivity::class.java)

        clickText(settings.window.decorView, "0571-88886666")
        // The hyphen is dropped: 0571-88886666 is dialled as tel:057188886666.
        assertEquals("tel:057188886666", shadowOf(settings).nextStartedActivity.dataString)
        clickText(settings.window.decorView, "用户协议")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        clickText(settings.window.decorView, "检查更新")
        assertTrue(dialogTexts().contains("有新的版本，是否前往更新？"))
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "前往")
        // Going ahead starts an intent whose data is the newer version's download link.
        assertEquals("https://readperson.example/app/readperson-2.0.0.apk", shadowOf(settings).nextStartedActivity.dataString)
        // no newer version than the app's
        server.seed.getAsJsonArray("appVersions").forEach { it.asJsonObject.addProperty("appVersion", "0.0.1") }
        clickText(settings.window.decorView, "检查更新")
        assertTrue(dialogTexts().contains("当前已经是最新版"))

        clickText(settings.window.decorView, "退出登录")
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        // Logging out resets the stored user id to 0 and starts the login screen.
        assertEquals(0, YBStorage.userId)
        next(settings, YBLoginActivity::class.java)
    }

    /**
     * Adds an address in the editor, returns it to the list, then opens the list in choose mode
     * and picks the address.
     */
    @Test
    fun anAddressAddedInTheEditorShowsInTheListAndChooseModeReturnsItsId() {
        // Location permissions are granted first, so the editor's location tap can fill the
        // region.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signIn()
        val list = start(YBAddressListActivity::class.java)
        assertTrue(texts(list).contains("新增收货地址"))
        click(list.findViewById(R.id.btn_bottom))
        // peek leaves the intent queued for next below, and the same intent is used later to send
        // the editor's result back to the list.
        val request = shadowOf(list).peekNextStartedActivity()
        val edit = next(list, YBAddressEditActivity::class.java)
        assertTrue(texts(edit).containsAll(listOf("新增收货地址", "在文三路100号附近")))

        click(edit.findViewById(R.id.tv_nav_right))
        assertTrue(dialogTexts().contains("收货人姓名不能为空"))
        type(edit, R.id.et_user_name, "王妈妈")
        // The checks run in order: empty name, then empty region. This seven-digit mobile number
        // is only reported as wrong once a region is filled.
        type(edit, R.id.et_user_mobile, "1380000")
        click(edit.findViewById(R.id.tv_nav_right))
        assertTrue(dialogTexts().contains("省份不能为空"))
        // the location fills region and street; the region sheet then picks another region
        click(edit.findViewById(R.id.tv_location))
        assertEquals("浙江省杭州市西湖区", edit.findViewById<TextView>(R.id.et_user_area).text.toString())
        click(edit.findViewById(R.id.ll_dist))
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // Each tap in the sheet picks one level: province, then city, then district.
        listOf("广东省", "广州市", "天河区").forEach { clickText(sheet, it) }
        assertEquals("广东省广州市天河区", edit.findViewById<TextView>(R.id.et_user_area).text.toString())

        click(edit.findViewById(R.id.tv_nav_right))
        assertTrue(dialogTexts().contains("手机号格式错误"))
        type(edit, R.id.et_user_mobile, "13800000001")
        click(edit.findViewById(R.id.tv_nav_right))
        idle(1600)
        // The editor finishes with result code 1002. Robolectric does not pass that result to the
        // list, so receiveResult delivers it and idle lets the list reload.
        assertEquals(1002, shadowOf(edit).resultCode)
        shadowOf(list).receiveResult(request, 1002, null)
        idle()
        // The shown address joins the region chosen in the sheet with the street the location
        // gave.
        assertTrue(texts(list).containsAll(listOf("王妈妈", "13800000001", "广东省广州市天河区西溪街道文三路100号")))

        // With ISCHOOSE true, tapping a row ends the list with code 10002 and the address id as
        // the ID extra.
        val choose = start(YBAddressListActivity::class.java, Intent().putExtra("ISCHOOSE", true))
        clickText(choose.window.decorView, "王妈妈")
        assertEquals(10002, shadowOf(choose).resultCode)
        // single() also checks that exactly one address is stored.
        assertEquals(server.addresses.single().get("id").asInt, shadowOf(choose).resultIntent.getIntExtra("ID", 0))
    }

    /**
     * Only active contacts are listed, and copying puts a row's WeChat id on the clipboard.
     */
    @Test
    fun customerServiceListsTheActiveContactsAndCopiesTheWeChatId() {
        val (main, mine) = mineTab()
        click(mine.findViewById(R.id.ll_customer_service))
        val service = next(main, YBCustomerServiceActivity::class.java)
        val shown = texts(service)
        assertTrue(shown.containsAll(listOf("学习顾问 小书老师", "readperson-01", "售后客服 小朗老师", "readperson-02")))
        assertFalse(shown.contains("已停用的客服"))
        val rows = service.findViewById<RecyclerView>(R.id.rcv_list)
        // Child 1 is the second contact shown, so its copy button must put readperson-02 on the
        // clipboard.
        click(rows.getChildAt(1).findViewById(R.id.ll_copy))
        val clipboard = service.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("readperson-02", clipboard.primaryClip!!.getItemAt(0).text)
        assertTrue(dialogTexts().contains("复制成功"))
    }

    @Test
    fun guidesListGroupsAndOpenAnEntry() {
        val (main, mine) = mineTab()
        val guides = option(main, mine, "guidance", YBGuidanceListActivity::class.java)
        assertEquals(listOf("新手入门", "怎样得到金币", "金币可以做什么", "学习小帮手", "同步生字怎么用"), texts(guides.findViewById<View>(R.id.rcv_list)))
        // Tapping an entry opens its detail, which shows its title and body.
        clickText(guides.window.decorView, "同步生字怎么用")
        val detail = next(guides, YBGuidanceDetailActivity::class.java)
        assertTrue(texts(detail).containsAll(listOf("同步生字怎么用", "选好年级和册数，点开一个生字，就能看笔顺、听读音、学组词。")))
    }

    @Test
    fun syncWordsOpenABookItsWordsAWordItsSoundSearchAndFeedback() {
        val (main, mine) = mineTab()
        val versions = option(main, mine, "syncWords", YBWordsVersionActivity::class.java)
        assertTrue(texts(versions).containsAll(listOf("三年级上册", "三年级下册")))
        clickText(versions.window.decorView, "三年级上册")
        val words = next(versions, YBWordsListActivity::class.java)
        assertTrue(texts(words).contains("三年级上册"))
        // Lessons and their words form one flat list, each lesson title followed by its words.
        assertEquals(listOf("第1课 上学路上", "早", "书", "包", "路", "第2课 秋天的校园", "秋", "校"), texts(words.findViewById<View>(R.id.rcv_list)))
        var player: MediaPlayer? = null
        // The create listener keeps the MediaPlayer the word screen makes, so its data source and
        // playing state can be checked.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        clickText(words.window.decorView, "书")
        val word = next(words, YBWordDetailActivity::class.java)
        assertTrue(texts(word).containsAll(listOf("shū", "书", "部首：乙", "组词：书包、读书、图书")))

        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; here the clip is 800 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${server.base}/audio/words/302.mp3"), ShadowMediaPlayer.MediaInfo(800, 0))
        click(word.findViewById(R.id.ll_call))
        assertEquals(DataSource.toDataSource("${server.base}/audio/words/302.mp3"), shadowOf(player).dataSource)
        assertTrue(player!!.isPlaying)

        type(word, R.id.et_search, "龙")
        click(word.findViewById(R.id.btn_search))
        // A search with no match is reported in a dialog, and a match replaces the shown word.
        assertTrue(dialogTexts().contains("没有找到“龙”"))
        type(word, R.id.et_search, "校")
        click(word.findViewById(R.id.btn_search))
        assertTrue(texts(word).containsAll(listOf("xiào", "校", "多音字：xiào、jiào")))

        click(word.findViewById(R.id.btn_feedback))
        val sheet = ShadowDialog.getLatestDialog()
        // Submitting with the field empty records no feedback.
        click(sheet.findViewById(R.id.btn_submit))
        assertTrue(server.mine.feedback.isEmpty())
        sheet.findViewById<TextView>(R.id.et_feedback).text = "读音播放太快"
        click(sheet.findViewById(R.id.btn_submit))
        assertTrue(dialogTexts().contains("反馈成功"))
        // The feedback is tied to the word shown after the search, not to the first word opened.
        assertEquals(listOf(1, 306, "读音播放太快"), server.mine.feedback.single().let {
            listOf(it.get("userId").asInt, it.get("dataId").asInt, it.get("description").asString)
        })
    }

    /**
     * The first sign-in adds the day-one 5 coins once; a second tap on the same day changes
     * nothing.
     */
    @Test
    fun signInFromTheMineTabGivesTheFirstDaysCoinsOnce() {
        val dialog = signDialog(mineTab().second)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("已签到0天", "今日签到可得5金币", "立即签到+5")))
        click(dialog.findViewById(R.id.btn_sign))
        idle(1600)
        // The run test below ends at 135, ten more than this 125, which is the gap between its +15
        // and this +5 on the same seed.
        assertEquals(125, server.users[0].get("starCoin").asInt)
        assertEquals("signIn", server.coinChanges.last().get("changeType").asString)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.btn_hasSign).visibility)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("已签到1天", "今日签到可得5金币")))
        click(dialog.findViewById(R.id.btn_sign))
        assertEquals(125, server.users[0].get("starCoin").asInt)
    }

    @Test
    fun signInCountsTheDaysInARowInWeeksOfSeven() {
        val mine = mineTab().second
        // Replaces every recorded sign-in with one entry for each given number of days before
        // today, all for user 1.
        fun signedDaysAgo(vararg days: Long) {
            server.mine.signIns.clear()
            days.forEach { day -> server.mine.signIns.add(JsonObject().also {
                it.addProperty("userId", 1); it.addProperty("date", LocalDate.now().minusDays(day).toString())
            }) }
        }
        fun shown() = texts(signDialog(mine).window!!.decorView)
        // yesterday and the day before: the third day's coins
        signedDaysAgo(1, 2, 4)
        val dialog = signDialog(mine)
        assertTrue(texts(dialog.window!!.decorView).containsAll(listOf("已签到2天", "立即签到+15")))
        click(dialog.findViewById(R.id.btn_sign))
        assertEquals(135, server.users[0].get("starCoin").asInt)
        // a gap starts again at day one
        signedDaysAgo(2, 3)
        assertTrue(shown().containsAll(listOf("已签到0天", "立即签到+5")))
        // a full week up to today shows seven days signed; up to yesterday a new week begins
        signedDaysAgo(0, 1, 2, 3, 4, 5, 6)
        assertTrue(shown().containsAll(listOf("已签到7天", "今日签到可得50金币")))
        signedDaysAgo(1, 2, 3, 4, 5, 6, 7)
        assertTrue(shown().containsAll(listOf("已签到0天", "立即签到+5")))
    }

    /**
     * When a search finds nothing, feedback still goes to the word that stayed on screen.
     */
    @Test
    fun aWordSearchWithoutAResultKeepsTheShownWordForFeedback() {
        signIn()
        val shu = server.list("words").first { it.get("words").asString == "书" }
        // The detail screen is opened directly, with the word's JSON as the model extra.
        val word = start(YBWordDetailActivity::class.java, Intent().putExtra("model", shu.toString()))
        // From here on the detail request is answered with null, so the search below finds
        // nothing.
        server.on("getWordsDetail") { null }
        type(word, R.id.et_search, "龙")
        click(word.findViewById(R.id.btn_search))
        assertTrue(texts(word).contains("书"))
        click(word.findViewById(R.id.btn_feedback))
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<TextView>(R.id.et_feedback).text = "读音不对"
        click(sheet.findViewById(R.id.btn_submit))
        assertEquals(shu.get("wordsId").asInt, server.mine.feedback.single().get("dataId").asInt)
    }

    @Test
    fun signInWithoutACoinRuleStillShowsTheSignButton() {
        val mine = mineTab().second
        // The coin rule is removed after the tab opens; the dialog read afterwards shows the sign
        // button with no amount after the plus.
        server.seed.remove("signCoinRule")
        assertTrue(texts(signDialog(mine).window!!.decorView).containsAll(listOf("已签到0天", "立即签到+")))
    }

    @Test
    fun settingsOfferAVersionWithATwoDigitPartAsNewer() {
        signIn()
        val app = RuntimeEnvironment.getApplication()
        // The installed version is set to 1.9.0 and every server version to 1.10.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        server.seed.getAsJsonArray("appVersions").forEach { it.asJsonObject.addProperty("appVersion", "1.10.0") }
        val settings = start(YBSettingActivity::class.java)
        clickText(settings.window.decorView, "检查更新")
        // Compared part by part, 10 beats 9, so 1.10.0 is newer; compared as plain strings,
        // "1.10.0" would sort before "1.9.0".
        assertTrue(dialogTexts().contains("有新的版本，是否前往更新？"))
    }

    /**
     * Signs in, opens the Mine tab, and returns the main activity with the Mine fragment's root
     * view.
     */
    private fun mineTab(): Pair<MainActivity, View> {
        val main = signIn()
        click(main.findViewById(R.id.ll_tab_3))
        return main to main.supportFragmentManager.fragments.first { it is YBMineFragment }.requireView()
    }

    /** Taps the Mine tab's option of [keyCode]. */
    private fun tapOption(mine: View, keyCode: String) {
        // Every option grid is searched. The adapter index of the matching keyCode serves as the
        // child index, which holds because the tall screen lays out all rows.
        views(mine).filter { it.id == R.id.rcv_options }.map { it as RecyclerView }.forEach { grid ->
            @Suppress("UNCHECKED_CAST")
            val at = (grid.adapter as BaseQuickAdapter<YBHomeAppsM.App, *>).data.indexOfFirst { it.keyCode == keyCode }
            if (at >= 0) return click(grid.getChildAt(at))
        }
        // Reached only when no grid holds that keyCode.
        throw AssertionError("no option $keyCode")
    }

    private fun <T : android.app.Activity> option(main: MainActivity, mine: View, keyCode: String, type: Class<T>): T {
        tapOption(mine, keyCode)
        return next(main, type)
    }

    /**
     * Earlier dialogs stay in the shown list, so the last one that is still showing and has a sign
     * button is taken.
     */
    private fun signDialog(mine: View): Dialog {
        tapOption(mine, "signIn")
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.btn_sign) != null }
    }

    /**
     * The view and all its descendants in pre-order, root first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Clicks the view showing [text], or its nearest ancestor that takes clicks. */
    private fun clickText(root: View, text: String) {
        // Only a visible TextView whose whole text matches is taken; the first one in tree order
        // wins.
        var view: View? = views(root).firstOrNull { it is TextView && it.visibility == View.VISIBLE && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" in ${texts(root)}")
        // Climbs to the nearest ancestor with a click listener; if none has one, view ends as null
        // and the !! below throws.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        click(view!!)
    }

    /**
     * A name with a space and an ampersand is saved unchanged, so the request keeps both
     * characters intact.
     */
    @Test
    fun profileSavesANameWithSpacesAndAnAmpersand() {
        signIn()
        val info = start(YBUserInfoActivity::class.java)
        type(info, R.id.et_nickname, "小明 & 小红")
        click(info.findViewById(R.id.btn_submit))
        idle(1600)
        assertEquals("小明 & 小红", server.users[0].get("userName").asString)
    }
}
