package com.solnevia.readperson.read

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.AppTest

/** Lays [view] out on a tall screen, so that every row of its lists is made. */
private fun lay(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 6000)
}

/** The texts the view shows, all rows included. */
internal fun AppTest.shown(view: View): List<String> = lay(view.rootView).let { texts(view) }

internal fun AppTest.shown(activity: Activity): List<String> = shown(activity.window.decorView)

/** The view of a list's row, to click or to look into. */
internal fun row(list: RecyclerView, position: Int): View {
    lay(list.rootView)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
