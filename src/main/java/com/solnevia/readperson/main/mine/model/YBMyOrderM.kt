/*
 * Gson model of one order of the user. The nested objects are null whenever the response leaves
 * them out, so null-check commodity, dataManagerment and userAddress before reading their fields.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * An order of the user. giftType 1 is goods, 2 is a material download.
 */
data class YBMyOrderM(
    @SerializedName("commodity")
    var commodity: Commodity? = null,
    @SerializedName("commodityId")
    var commodityId: Int? = null,
    @SerializedName("company")
    var company: String? = null,
    @SerializedName("completeTime")
    var completeTime: String? = null,
    @SerializedName("dataManagerment")
    var dataManagerment: DataManagerment? = null,
    @SerializedName("giftType")
    var giftType: Int? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("integral")
    var integral: Int? = null,
    @SerializedName("orderNum")
    var orderNum: Int? = null,
    @SerializedName("trackingNumber")
    var trackingNumber: String? = null,
    @SerializedName("userAddress")
    var userAddress: UserAddress? = null
) {
    /**
     * Display fields of the ordered goods. Only these three keys are read, and Gson skips any
     * other keys.
     */
    data class Commodity(
        @SerializedName("icon2")
        var icon2: String? = null,
        @SerializedName("simpleText")
        var simpleText: String? = null,
        @SerializedName("title")
        var title: String? = null
    )

    /**
     * Keeps only the title of the ordered material.
     */
    data class DataManagerment(
        @SerializedName("title")
        var title: String? = null
    )

    /**
     * This class is also the address type of YBWxActOrderM.ActivityDetail, so changing its keys
     * changes how both responses are parsed.
     */
    data class UserAddress(
        @SerializedName("address")
        var address: String? = null,
        @SerializedName("area")
        var area: String? = null,
        @SerializedName("city")
        var city: String? = null,
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("province")
        var province: String? = null,
        @SerializedName("receiver")
        var receiver: String? = null
    )
}
