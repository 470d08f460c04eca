/*
 * Maps a JSON list of customer service entries through Gson, with each property keyed by its
 * @SerializedName value.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBCusServiceM(
    @SerializedName("customerList")
    var customerList: List<Customer>? = null
) {
    /**
     * Every parameter defaults to null, so Kotlin also emits a no-argument constructor, and keys
     * absent from the JSON stay null.
     */
    data class Customer(
        @SerializedName("id")
        var id: Int? = null,
        @SerializedName("imgPath")
        var imgPath: String? = null,
        @SerializedName("partenCode")
        var partenCode: String? = null,
        @SerializedName("sort")
        var sort: Int? = null,
        @SerializedName("status")
        var status: Int? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("wechatNum")
        var wechatNum: String? = null
    )
}
