/*
 * Gson fills four nullable fields by key; signMaxDate and coinRule stay raw strings, with no date
 * or rule parsing here.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

data class YBSignInfoM(
    @SerializedName("signSize")var signSize:Int?,
    @SerializedName("signTotalCount")var signTotalCount:Int?,
    @SerializedName("signMaxDate")var signMaxDate:String?,
    @SerializedName("coinRule")var coinRule:String?
)
