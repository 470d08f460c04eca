/*
 * Dismisses the activity's finishDialog on click, then branches on giftType: 2 calls
 * requestForGoods(-1) with a lambda that opens YBDownloadActivity for request code 10004, carrying
 * the dataManagerment id; any other value, null included, opens YBAddressListActivity with
 * ISCHOOSE for code 10003.
 */
package com.solnevia.readperson.main.task

import android.view.View
import com.solnevia.readperson.main.exchange.YBDownloadActivity
import com.solnevia.readperson.main.mine.setting.YBAddressListActivity
import org.jetbrains.anko.startActivityForResult

class FreeGetDialogClickListener(private val activity: YBFreeGetActivity) : View.OnClickListener{
    override fun onClick(v: View?) {
        activity.finishDialog?.dismiss()
        when(activity.info?.activity?.giftType){
            2->{
                activity.requestForGoods(-1){
                   activity.startActivityForResult<YBDownloadActivity>(10004,
                           "ID" to activity.info?.dataManagerment?.id?.toString(),"ISACTIVITY" to true)
                }
            }
            else->activity.startActivityForResult<YBAddressListActivity>(10003,"ISCHOOSE" to true)
        }
    }
}
