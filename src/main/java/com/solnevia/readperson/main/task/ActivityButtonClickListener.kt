package com.solnevia.readperson.main.task

import android.view.View
import com.solnevia.readperson.main.task.dialog.YBActivityShareDialog
import com.solnevia.readperson.utils.YBStorage

/**
 * The invite button of the free-gift screen. A user who won a finished task claims the gift;
 * anyone else shares the activity, joining it first when not yet joined.
 */
class ActivityButtonClickListener(private val activity: YBFreeGetActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing until the activity has loaded.
        val info = activity.info ?: return
        val winState = info.activityDetailList?.firstOrNull { it.userId == YBStorage.userId }?.winState
        if (info.status == 2 && winState == 2) {
            activity.showGetDialog()
        } else if (activity.hasJoin) {
            share(info.activity?.url ?: "")
        } else {
            // createActivity replaces activity.info with the joined activity before calling back.
            activity.createActivity { url -> share(url) }
        }
    }

    private fun share(url: String) {
        activity.info?.let { info ->
            YBActivityShareDialog(activity, info, "$url?uid=${YBStorage.userId}&uaid=${info.id ?: 0}").show()
        }
    }
}
