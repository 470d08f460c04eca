/*
 * Gson model for a response carrying a list of tweet entries, where each field is bound to the
 * JSON key named in its @SerializedName annotation.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin generates a no-argument constructor; Gson
 * then keeps these defaults for keys absent from the JSON, while an explicit JSON null still sets
 * null.
 */
data class YBTweetsContentM(
    @SerializedName("tweetsList")
    var tweetsList: List<Tweets>? = listOf()
) {
    /**
     * One element of tweetsList; startTime and endTime stay as raw strings and are not parsed
     * here.
     */
    data class Tweets(
        @SerializedName("content")
        var content: String? = "",
        @SerializedName("dataType")
        var dataType: Int? = 0,
        @SerializedName("endTime")
        var endTime: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("img1")
        var img1: String? = "",
        @SerializedName("img2")
        var img2: String? = "",
        @SerializedName("sort")
        var sort: Int? = 0,
        @SerializedName("startTime")
        var startTime: String? = "",
        @SerializedName("thumbsupCount")
        var thumbsupCount: Int? = 0,
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("tweetsFrom")
        var tweetsFrom: String? = "",
        @SerializedName("tweetsKey")
        var tweetsKey: String? = "",
        @SerializedName("tweetsType2")
        var tweetsType2: String? = "",
        @SerializedName("url")
        var url: String? = ""
    )
}
