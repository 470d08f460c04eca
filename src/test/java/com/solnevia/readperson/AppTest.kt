package com.solnevia.readperson

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.solnevia.readperson.launch.YBLoginActivity
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.server.StandInServer
import com.solnevia.readperson.utils.YBStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The base of the app's tests: the stand-in server for each test, and the steps a user takes. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer().start()
        // the app keeps its storage in one object for the whole run: each test starts signed out
        SPUtils.getInstance("PN_YBXT_ANDROID", 0).clear(true)
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, letting [millis] of the clock pass. */
    fun idle(millis: Long = 0) {
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Starts the activity the [from] activity asked for last, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return start(Class.forName(intent.component!!.className) as Class<T>, intent)
    }

    fun click(view: View) {
        view.performClick()
        idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The texts a view shows. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)

    /** The texts of the dialogs showing now (tips, sheets). */
    fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window?.decorView) }

    /** Signs in through the login screen by phone, as a user does; answers the main screen. */
    fun signIn(phone: String = "13800000001"): MainActivity {
        YBStorage.isAgree = true
        val login = start(YBLoginActivity::class.java)
        type(login, R.id.et_mobile, phone)
        click(login.findViewById(R.id.btn_code))
        type(login, R.id.et_code, server.codes[phone]!!)
        click(login.findViewById(R.id.btn_login))
        idle(2000)
        return next(login, MainActivity::class.java)
    }
}
