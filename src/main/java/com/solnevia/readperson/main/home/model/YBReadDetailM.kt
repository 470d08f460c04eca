/*
 * Holds a reading item's detail as Gson parses it, with its question entries nested under
 * questionList. Each @SerializedName ties a property to its JSON key, so a property can be renamed
 * freely, but changing the annotation string stops that key from being read.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var with no default, so a JSON key that is absent or null leaves
 * that property null, and callers must null-check each one. ranking is typed Any?, so Gson fills
 * it with whatever shape the JSON holds, such as a Double for a number or a map for an object, and
 * readers must check its type before use.
 */
data class YBReadDetailM(
    @SerializedName("answerCount")
    var answerCount: Int?,
    @SerializedName("createTime")
    var createTime: String?,
    @SerializedName("creator")
    var creator: String?,
    @SerializedName("delTime")
    var delTime: String?,
    @SerializedName("grade")
    var grade: Int?,
    @SerializedName("isDel")
    var isDel: Int?,
    @SerializedName("picturePath")
    var picturePath: String?,
    @SerializedName("publishTime")
    var publishTime: String?,
    @SerializedName("qContent")
    var qContent: String?,
    @SerializedName("qDescription")
    var qDescription: String?,
    @SerializedName("qId")
    var qId: Int?,
    @SerializedName("questionList")
    var questionList: List<Question>?,
    @SerializedName("ranking")
    var ranking: Any?,
    @SerializedName("series")
    var series: String?,
    @SerializedName("seriesType")
    var seriesType: Int?,
    @SerializedName("state")
    var state: Int?,
    @SerializedName("title")
    var title: String?
) {
    /**
     * Type of the questionList entries. The list may be null; its entries are read as non-null.
     */
    data class Question(
        @SerializedName("answer")
        var answer: String?,
        @SerializedName("answerContent")
        var answerContent: String?,
        @SerializedName("createTime")
        var createTime: String?,
        @SerializedName("picturePath")
        var picturePath: String?,
        @SerializedName("qId")
        var qId: Int?,
        @SerializedName("qType")
        var qType: String?,
        @SerializedName("questId")
        var questId: Int?,
        @SerializedName("score")
        var score: Int?,
        @SerializedName("uAnswer")
        var uAnswer: String?,
        @SerializedName("selection")
        var selection: String?,
        @SerializedName("sortcol")
        var sortcol: Int?,
        @SerializedName("title")
        var title: String?
    )
}
