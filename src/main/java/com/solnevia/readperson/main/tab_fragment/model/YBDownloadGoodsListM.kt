/*
 * Holds one goods-list record parsed from JSON by Gson, with each property bound to the JSON key
 * named in its SerializedName annotation. The type only carries data and has no methods beyond
 * those a data class generates.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * a key missing from the JSON leaves its property null. Prices are typed Double and counts Int, so
 * Gson must find numeric values for those keys.
 */
data class YBDownloadGoodsListM(
    @SerializedName("buyPatterns")
    var buyPatterns: Int? = null,
    @SerializedName("classify")
    var classify: String? = null,
    @SerializedName("icon1")
    var icon1: String? = null,
    @SerializedName("icon2")
    var icon2: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("integral")
    var integral: Int? = null,
    @SerializedName("integralChange")
    var integralChange: Int? = null,
    @SerializedName("integralDiscount")
    var integralDiscount: Int? = null,
    @SerializedName("inventory")
    var inventory: Int? = null,
    @SerializedName("isCalculateInventory")
    var isCalculateInventory: String? = null,
    @SerializedName("isFree")
    var isFree: Int? = null,
    @SerializedName("isPay")
    var isPay: Int? = null,
    @SerializedName("originalPrice")
    var originalPrice: Double? = null,
    @SerializedName("originalPriceDiscount")
    var originalPriceDiscount: Double? = null,
    @SerializedName("referencePrice")
    var referencePrice: Double? = null,
    @SerializedName("saleNumber")
    var saleNumber: Int? = null,
    @SerializedName("simpleText")
    var simpleText: String? = null,
    @SerializedName("status")
    var status: Int? = null,
    @SerializedName("text")
    var text: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("updateTime")
    var updateTime: String? = null,
    @SerializedName("updateUser")
    var updateUser: Int? = null
)
