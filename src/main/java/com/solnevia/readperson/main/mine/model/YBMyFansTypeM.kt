/*
 * Models a Gson-parsed fans summary: two subscribe counts, a title, an activity id and two
 * optional fan lists. Nothing here ties either count to the size of a list.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBMyFansTypeM(
        @SerializedName("onesubscribe")
        var onesubscribe: Int?,
        @SerializedName("title")
        var title: String?,
        @SerializedName("twosubscribe")
        var twosubscribe: Int?,
        @SerializedName("uPullActivityId")
        var uPullActivityId: Int?,
        @SerializedName("oneFansList")
        var oneFansList: List<Fans>?,
        @SerializedName("twoFansList")
        var twoFansList: List<Fans>?
) {
    /**
     * A single fan entry; regTime stays a raw string, so any date parsing happens in callers.
     */
    data class Fans(
            @SerializedName("nickname")
            var nickname: String?,
            @SerializedName("headimgurl")
            var headimgurl: String?,
            @SerializedName("regTime")
            var regTime: String?
    )
}
