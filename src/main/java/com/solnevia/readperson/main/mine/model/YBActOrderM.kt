package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * The goods of an activity order, with its delivery address.
 */
data class YBActOrderM(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("area")
    var area: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("commodityImg")
    var commodityImg: String? = null,
    @SerializedName("commodityName")
    var commodityName: String? = null,
    @SerializedName("company")
    var company: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("province")
    var province: String? = null,
    @SerializedName("receiver")
    var receiver: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("trackingNumber")
    var trackingNumber: String? = null
)
