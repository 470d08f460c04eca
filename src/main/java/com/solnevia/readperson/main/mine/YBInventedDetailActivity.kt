/*
 * Shows a static screen; it only supplies its layout to the base activity.
 */
package com.solnevia.readperson.main.mine

import com.solnevia.readperson.R
import com.solnevia.readperson.base.YBBaseActivity

class YBInventedDetailActivity : YBBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_invented_detail
    }
}
