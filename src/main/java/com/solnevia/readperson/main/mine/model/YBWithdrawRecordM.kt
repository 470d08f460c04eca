/*
 * Holds a parsed withdrawal-record response: Gson maps the JSON key withdrawList onto a list of
 * Item objects, each carrying one record's amount, status codes, timestamps and payment
 * identifiers as they arrive in the JSON.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * The list itself is nullable, so callers must handle a response where withdrawList is absent or
 * null, not only an empty list.
 */
data class YBWithdrawRecordM(
        @SerializedName("withdrawList")
        var withdrawList:List<Item>?
) {
    /**
     * Every property is nullable and kept as received: approveStatus and isPay stay plain Int
     * codes and times stay strings, with no parsing here.
     */
    data class Item(
            @SerializedName("amount")
            var amount: Float?,
            @SerializedName("approveStatus")
            var approveStatus: Int?,
            @SerializedName("createTime")
            var createTime: String?,
            @SerializedName("errCode")
            var errCode: String?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("isPay")
            var isPay: Int?,
            @SerializedName("memo")
            var memo: String?,
            @SerializedName("orderFlowId")
            var orderFlowId: String?,
            @SerializedName("payTime")
            var payTime: String?,
            @SerializedName("paymentId")
            var paymentId: String?,
            @SerializedName("resultCode")
            var resultCode: String?,
            @SerializedName("returnCode")
            var returnCode: String?,
            @SerializedName("returnMsg")
            var returnMsg: String?,
            @SerializedName("userId")
            var userId: Int?
    )
}
