package com.solnevia.readperson

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start (README): starts the stand-in server, launches the app from its launcher intent, runs its timers,
 * follows the activities it starts and prints each screen's class and visible texts. Its name keeps it out of
 * the test run; `mvn test -Dtest=AppStart` runs it.
 */
class AppStart : AppTest() {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
            idle(5000)
            println("screen: ${activity.javaClass.simpleName}")
            texts(activity).filter { it.isNotBlank() }.forEach { println("  $it") }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
