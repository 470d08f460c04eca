/*
 * Holds one page of a user's balance-change records as Gson decodes them, with paging counters
 * beside the entry list. @SerializedName pins each JSON key, so renaming a Kotlin property keeps
 * the wire format.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBBalanceChangeM(
    @SerializedName("pageNo")
    var pageNo: Int?,
    @SerializedName("pageSize")
    var pageSize: Int?,
    @SerializedName("rowCount")
    var rowCount: Int?,
    @SerializedName("userBalanceList")
    var userBalanceList: List<Item>?
) {
    /**
     * One balance-change entry. Every field is nullable, so a key absent from the JSON leaves null
     * and callers must check before use.
     */
    data class Item(
        @SerializedName("afterBalance")
        var afterBalance: Float?,
        @SerializedName("balance")
        var balance: Float?,
        @SerializedName("beforeBalance")
        var beforeBalance: Float?,
        @SerializedName("changeType")
        var changeType: Int?,
        @SerializedName("createTime")
        var createTime: String?,
        @SerializedName("detailId")
        var detailId: Int?,
        @SerializedName("memo")
        var memo: String?,
        @SerializedName("sequenceId")
        var sequenceId: String?,
        @SerializedName("userId")
        var userId: Int?,
        @SerializedName("username")
        var username: String?
    )
}
