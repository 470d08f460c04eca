/*
 * Describes a JSON payload that Gson maps onto nested data classes: a top-level object with a
 * deblockingTime string, one TextConfig and a list of Unit entries, each carrying its own list of
 * ChineseLibrary records. Data only flows in through deserialization, and the classes hold no
 * logic. Property names may change freely, but each @SerializedName string must keep matching its
 * JSON key.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds these classes without running the constructor, so a key absent from the JSON leaves
 * its property null. Every property is therefore nullable and must be
 * null-checked by callers.
 */
data class YBWordsListM(
    @SerializedName("deblockingTime") var deblockingTime: String?,
    @SerializedName("textConfig") var textConfig: TextConfig?,
    @SerializedName("unitList") var unitList: List<Unit>?
) {
    /**
     * Its four values arrive as given, with no defaults, so a missing number reads as null rather
     * than zero.
     */
    data class TextConfig(
        @SerializedName("deblocking") var deblocking: Int?,
        @SerializedName("freeChapters") var freeChapters: Int?,
        @SerializedName("needEnergy") var needEnergy: Int?,
        @SerializedName("watchVideos") var watchVideos: String?
    )

    /**
     * Inside YBWordsListM a bare Unit names this class, not kotlin.Unit, so code here that means
     * the Kotlin type must write it fully qualified.
     */
    data class Unit(
        @SerializedName("chineseLibraryList") var chineseLibraryList: List<ChineseLibrary?>?,
        @SerializedName("grade") var grade: Int?,
        @SerializedName("lesson") var lesson: String?,
        @SerializedName("unit") var unit: String?,
        @SerializedName("unitLevel") var unitLevel: String?,
        @SerializedName("version") var version: String?,
        @SerializedName("wordsType") var wordsType: String?
    )

    /**
     * The list that holds these records allows null elements, so callers check each item as well
     * as the list itself.
     */
    data class ChineseLibrary(
        @SerializedName("bianzi") var bianzi: String?,
        @SerializedName("bihua") var bihua: String?,
        @SerializedName("bushou") var bushou: String?,
        @SerializedName("chengyu") var chengyu: String?,
        @SerializedName("fanyici") var fanyici: String?,
        @SerializedName("flash") var flash: String?,
        @SerializedName("grade") var grade: Int?,
        @SerializedName("jiegou") var jiegou: String?,
        @SerializedName("jinyici") var jinyici: String?,
        @SerializedName("lesson") var lesson: String?,
        @SerializedName("polyphone") var polyphone: String?,
        @SerializedName("qiaoji") var qiaoji: String?,
        @SerializedName("showType") var showType: String?,
        @SerializedName("sort") var sort: Int?,
        @SerializedName("source") var source: String?,
        @SerializedName("spell") var spell: String?,
        @SerializedName("tongyinzi") var tongyinzi: String?,
        @SerializedName("unit") var unit: String?,
        @SerializedName("unitLevel") var unitLevel: String?,
        @SerializedName("version") var version: String?,
        @SerializedName("words") var words: String?,
        @SerializedName("wordsId") var wordsId: Int?,
        @SerializedName("wordsType") var wordsType: String?,
        @SerializedName("yingyong") var yingyong: String?,
        @SerializedName("yinpin") var yinpin: String?,
        @SerializedName("zaoju") var zaoju: String?,
        @SerializedName("ziyi") var ziyi: String?,
        @SerializedName("zuci") var zuci: String?
    )
}
