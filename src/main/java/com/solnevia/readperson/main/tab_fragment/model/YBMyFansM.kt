/*
 * Holds three nullable totals and a YBMyFansTypeM list that Gson fills from JSON keys; any key
 * missing from the response leaves its field null.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName
import com.solnevia.readperson.main.mine.model.YBMyFansTypeM

data class YBMyFansM(@SerializedName("twototal") var twototal: Int? = null
					 ,@SerializedName("total") var total: Int? = null
					 ,@SerializedName("onetotal") var onetotal: Int? = null
					 ,@SerializedName("ActivityFansTotal") var activityFansTotal: List<YBMyFansTypeM>? = null 
)
