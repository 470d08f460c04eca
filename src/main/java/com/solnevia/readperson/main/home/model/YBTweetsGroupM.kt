/*
 * Gson model for a home feed grouped by date: the root holds Modellist groups, and each group
 * pairs a tweetsDate string with its Tweets. Every property has a default, so Kotlin generates a
 * no-argument constructor that Gson uses, and absent keys keep empty lists, empty strings and
 * zeros, while an explicit JSON null still sets null.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * @description 首页
 */
data class YBTweetsGroupM(
        @SerializedName("modellist")var modellist: List<Modellist>? =listOf()
) {
    data class Modellist(
            @SerializedName("tweetsDate") var tweetsDate: String?="",
            @SerializedName("tweetsList") var tweetsList: List<Tweets>?= listOf()
    )

    /**
     * Times stay as unparsed strings, and dataType, sort and thumbsupCount read as 0 when their
     * keys are missing.
     */
    data class Tweets(
            @SerializedName("content") var content: String? = "",
            @SerializedName("dataType") var dataType: Int? = 0,
            @SerializedName("endTime") var endTime: String? = "",
            @SerializedName("id") var id: Int? = 0,
            @SerializedName("img1") var img1: String? = "",
            @SerializedName("img2") var img2: String?  = "",
            @SerializedName("sort") var sort: Int?  = 0,
            @SerializedName("startTime") var startTime: String?  = "",
            @SerializedName("thumbsupCount") var thumbsupCount: Int? = 0,
            @SerializedName("title") var title: String?  = "",
            @SerializedName("tweetsFrom") var tweetsFrom: String?  = "",
            @SerializedName("tweetsKey") var tweetsKey: String?  = "",
            @SerializedName("tweetsType2") var tweetsType2: String?  = "",
            @SerializedName("url") var url: String?  = ""
    )
}
