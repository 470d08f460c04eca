// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served): dip, dp converted to pixels.
package org.jetbrains.anko

import android.content.Context

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
