/*
 * Maps one page of coin change records from JSON through Gson, with each @SerializedName naming
 * the JSON key that a property reads.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBCoinChangeM(
    @SerializedName("pageNo")
    var pageNo: Int?,
    @SerializedName("pageSize")
    var pageSize: Int?,
    @SerializedName("rowCount")
    var rowCount: Int?,
    @SerializedName("userCoinChangeList")
    var userCoinChangeList: List<Item>?
) {
    /**
     * Every property is nullable, and nothing here links the before, change and after values, so
     * callers must handle null and any mismatch between them.
     */
    data class Item(
        @SerializedName("afterValue")
        var afterValue: Int?,
        @SerializedName("beforeValue")
        var beforeValue: Int?,
        @SerializedName("changeValue")
        var changeValue: Int?,
        @SerializedName("createTime")
        var createTime: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("operType")
        var operType: Int?,
        @SerializedName("servletId")
        var servletId: String?,
        @SerializedName("userId")
        var userId: Int?
    )
}
