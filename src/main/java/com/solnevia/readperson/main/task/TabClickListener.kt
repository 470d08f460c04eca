package com.solnevia.readperson.main.task

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.solnevia.readperson.R

/**
 * A top tab of the free-gift screen: tab index i scrolls the list to row i + 2 (rule, detail,
 * comment, problem).
 */
class TabClickListener(private val index: Int, private val activity: YBFreeGetActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.findViewById<RecyclerView>(R.id.rcv_free).scrollToPosition(index + 2)
    }
}
