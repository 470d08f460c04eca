package com.solnevia.readperson.main.task

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

/**
 * Spacing of 5dp around each avatar of the team grid.
 */
class UserItemDecoration(private val activity: YBFreeGetActivity) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = activity.dip(5)
        outRect.set(space, space, space, space)
    }
}
