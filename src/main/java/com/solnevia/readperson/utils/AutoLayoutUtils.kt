package com.solnevia.readperson.utils

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks
import android.content.res.Configuration

object AutoLayoutUtils {
    //        非匹配缩放密度
    private var sNoncompatDensity = 0f
    private var sNoncompatScaledDensity = 0f

    fun setCustomDensity(activity: Activity, application: Application) {
        val appDisplayMetrics = application.resources.displayMetrics
        // Zero means the system densities are not captured yet, so the capture and callback
        // registration below run only on the first call; the scaling runs for every activity.
        if (this.sNoncompatDensity == 0f) {
            this.sNoncompatDensity = appDisplayMetrics.density
            this.sNoncompatScaledDensity = appDisplayMetrics.scaledDensity
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    // Keeps the stored font density in step when the user changes the system font
                    // size.
                    if (newConfig.fontScale > 0) {
                        sNoncompatScaledDensity = application.resources.displayMetrics.scaledDensity
                    }
                }

                override fun onLowMemory() {

                }
            })
        }
        // Scale everything to a 375-unit wide design
        val targetDensity = appDisplayMetrics.widthPixels / 375f
        // Keeps the user's font scale: with density 3 and scaledDensity 3.3, a 1080 px wide
        // screen gives 2.88 × 1.1 = 3.168.
        val targetScaleDensity = targetDensity * (sNoncompatScaledDensity / sNoncompatDensity)
        // Truncates: 160 × 2.88 = 460.8 becomes 460.
        val targetDensityDpi = (160 * targetDensity).toInt()

        appDisplayMetrics.density = targetDensity
        appDisplayMetrics.scaledDensity = targetScaleDensity
        appDisplayMetrics.densityDpi = targetDensityDpi

        val activityDisplayMetrics = activity.resources.displayMetrics
        activityDisplayMetrics.density = targetDensity
        activityDisplayMetrics.scaledDensity = targetScaleDensity
        activityDisplayMetrics.densityDpi = targetDensityDpi
    }
}
