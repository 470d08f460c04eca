package com.solnevia.readperson

import com.solnevia.readperson.launch.YBLaunchActivity
import com.solnevia.readperson.launch.YBLoginActivity
import com.solnevia.readperson.main.MainActivity
import android.app.Dialog
import android.webkit.WebView
import android.widget.EditText
import com.solnevia.readperson.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class LaunchLoginTest : AppTest() {
    @Test
    fun launchSavesTheConfigAndOpensLoginWhenNoUserIsStored() {
        val launch = start(YBLaunchActivity::class.java)
        // Runs the looper and moves the clock five seconds on, so timed steps of the launch screen
        // finish before the checks.
        idle(5000)
        assertEquals("1|1|1|1", YBStorage.launchConfig.appServletList?.first()?.bottomMenuConfig)
        assertEquals("${server.base}/pages/protocol.html", YBStorage.protocolWebsite)
        // next fails unless the last activity the launch screen asked for is the login screen.
        next(launch, YBLoginActivity::class.java)
    }

    @Test
    fun signInByPhoneStoresTheUserAndOpensMain() {
        signIn("13800000001")
        assertEquals(1, YBStorage.userId)
        assertEquals("小明", YBStorage.loginUser?.name)
    }

    @Test
    fun phoneLoginRefusesMalformedInputOnScreenAndAWrongCodeAtTheServer() {
        YBStorage.isAgree = true
        val login = start(YBLoginActivity::class.java)
        // A seven-digit number is refused on the screen. The empty codes map proves that no code
        // request reached the server.
        type(login, R.id.et_mobile, "1380000")
        click(login.findViewById(R.id.btn_code))
        assertTrue(dialogTexts().contains("请输入正确的手机号码"))
        assertTrue(server.codes.isEmpty())

        type(login, R.id.et_mobile, "13800000001")
        click(login.findViewById(R.id.btn_code))
        // the countdown starts when the success tip closes (1.5 s), then ticks each second
        idle(4600)
        // 4.6 s minus the 1.5 s tip leaves about three seconds of ticks, so the count falls in the
        // 56 to 59 range that the regex allows.
        assertTrue(Regex("5[6-9]秒").matches(login.findViewById<android.widget.TextView>(R.id.btn_code).text))
        type(login, R.id.et_code, "123")
        click(login.findViewById(R.id.btn_login))
        assertTrue(dialogTexts().contains("请输入正确的验证码"))

        // A six-digit code that differs from the one sent passes the screen's check and is refused
        // by the server.
        type(login, R.id.et_code, wrongCode("13800000001"))
        click(login.findViewById(R.id.btn_login))
        assertTrue(dialogTexts().contains("验证码错误"))
        // After the refusal, the user stays signed out (id 0) and no screen is started.
        assertEquals(0, YBStorage.userId)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun aNewPhoneMakesANewUser() {
        signIn("13900000009")
        // Users 1 and 2 already exist, so the new phone gets id 3 and is appended last to
        // server.users.
        assertEquals(3, YBStorage.userId)
        assertEquals("13900000009", server.users.last().get("phone").asString)
    }

    @Test
    fun weChatLoginSignsInABoundOpenid() {
        YBStorage.isAgree = true
        val login = start(YBLoginActivity::class.java)
        click(login.findViewById(R.id.ll_wechat))
        idle(2000)
        next(login, MainActivity::class.java)
        assertEquals(2, YBStorage.userId)
    }

    @Test
    fun weChatLoginBindsAPhoneForAnUnboundOpenid() {
        // Removing user 2's openid makes the WeChat login unbound, so the app asks for a phone in
        // a bind dialog.
        server.users.first { it.get("userId").asInt == 2 }.remove("openid")
        YBStorage.isAgree = true
        val login = start(YBLoginActivity::class.java)
        click(login.findViewById(R.id.ll_wechat))
        // The bind dialog is taken to be the shown dialog that holds a phone field.
        val bind = ShadowDialog.getShownDialogs().map { it as Dialog }.first { it.findViewById<EditText>(R.id.et_mobile) != null }
        bind.findViewById<EditText>(R.id.et_mobile).setText("13800000001")
        click(bind.findViewById(R.id.btn_code))
        bind.findViewById<EditText>(R.id.et_code).setText(wrongCode("13800000001"))
        click(bind.findViewById(R.id.btn_submit))
        assertTrue(dialogTexts().contains("验证码错误"))

        bind.findViewById<EditText>(R.id.et_code).setText(server.codes["13800000001"])
        click(bind.findViewById(R.id.btn_submit))
        idle(2000)
        next(login, MainActivity::class.java)
        assertEquals(1, YBStorage.userId)
        // The bind attaches the WeChat openid and nickname to the phone's existing user 1 instead
        // of making a new user.
        assertEquals("o-wechat-test-0001", server.users.first { it.get("userId").asInt == 1 }.get("openid").asString)
        assertEquals("小读者", server.users.first { it.get("userId").asInt == 1 }.get("nickname").asString)
    }

    @Test
    fun theAgreementShowsUntilAgreedAndTheLinksOpenIt() {
        // Set here because this test skips the launch screen, which stores this value from the
        // settings.
        YBStorage.protocolWebsite = "${server.base}/pages/protocol.html"
        val login = start(YBLoginActivity::class.java)
        Thread.sleep(300)
        idle()
        val protocol = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(protocol.isShowing)
        assertEquals("${server.base}/pages/protocol.html", shadowOf(web(protocol)).lastLoadedUrl)
        click(protocol.findViewById(R.id.btn_agree))
        assertTrue(YBStorage.isAgree)

        // Once agreement is stored, a recreated login screen shows no agreement dialog.
        login.recreate()
        Thread.sleep(300)
        idle()
        assertFalse(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<android.view.View>(R.id.btn_agree) != null })

        click(login.findViewById(R.id.tv_protocol_user))
        // The user-agreement link loads a fixed page and not protocolWebsite.
        assertEquals("http://www.app-host.example/userAgreement.html", shadowOf(web(ShadowDialog.getLatestDialog() as Dialog)).lastLoadedUrl)
    }

    /**
     * Any six-digit code but the one sent: 000000, unless that is the one sent, then 111111.
     */
    private fun wrongCode(phone: String) = if (server.codes[phone] == "000000") "111111" else "000000"

    private fun web(dialog: Dialog): WebView = find(dialog.findViewById(R.id.fl_content))!!

    /**
     * Depth-first search for the first WebView under the view. In web, the !! fails the test when
     * no WebView is found.
     */
    private fun find(view: android.view.View): WebView? = view as? WebView
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
