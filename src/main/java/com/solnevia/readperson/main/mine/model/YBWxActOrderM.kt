/*
 * Gson model that wraps one activityDetail object. A response without that object gives a model
 * whose activityDetail is null.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * A WeChat-account activity the user took part in, with its delivery.
 */
data class YBWxActOrderM(
    @SerializedName("activityDetail")
    var activityDetail: ActivityDetail? = null
) {
    /**
     * helptotal stays null when the key is missing. userAddress reuses YBMyOrderM.UserAddress, so
     * the two models share one address shape.
     */
    data class ActivityDetail(
        @SerializedName("company")
        var company: String? = null,
        @SerializedName("helptotal")
        var helptotal: Int? = null,
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("poster")
        var poster: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("trackingNumber")
        var trackingNumber: String? = null,
        @SerializedName("userAddress")
        var userAddress: YBMyOrderM.UserAddress? = null
    )
}
