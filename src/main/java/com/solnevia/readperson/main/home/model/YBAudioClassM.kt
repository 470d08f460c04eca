/*
 * Holds the lesson-unit JSON that Gson parses into YBAudioClassM: a top-level time string, a
 * TextConfig object and a list of Unit entries, each carrying a mutable list of WordsLibrary
 * items. Every field is a nullable var, so a key absent from the JSON leaves its field null and
 * readers must null-check at each level.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

data class YBAudioClassM(

    /**
     * 解锁时间
     */
    @SerializedName("deblockingTime")
    var deblockingTime: String?,
    @SerializedName("textConfig")
    var textConfig: TextConfig?,
    @SerializedName("unitList")
    var unitList: List<Unit>?,
) {
    /**
     * The three counts are parsed as Int?, while watchVideos is kept as a raw string, so any
     * numeric use of it needs the caller's own conversion.
     */
    data class TextConfig(

        @SerializedName("deblocking")
        var deblocking: Int?,

        @SerializedName("freeChapters")
        var freeChapters: Int?,

        @SerializedName("needEnergy")
        var needEnergy: Int?,

        @SerializedName("watchVideos")
        var watchVideos: String?,
    )

    /**
     * Inside YBAudioClassM this nested type shadows kotlin.Unit, so the bare name Unit there means
     * this class. The alternate keys let one type parse two payload shapes: "lesson" fills
     * unitName and "chineseLibraryList" fills wordsLibraryList; if both spellings appear, Gson
     * keeps the last one read.
     */
    data class Unit(

        @SerializedName("grade")
        var grade: Int?,

        @SerializedName("unit")
        var unit: String?,

        @SerializedName("unitLevel")
        var unitLevel: String?,

        @SerializedName(value = "unitName", alternate = ["lesson"])
        var unitName: String?,

        @SerializedName("version")
        var version: String?,

        @SerializedName(value = "wordsLibraryList", alternate = ["chineseLibraryList"])
        var wordsLibraryList: MutableList<WordsLibrary>?,


        )

    /**
     * Fields such as grade, unit and version repeat Unit's key names but are parsed per item,
     * independently of the enclosing Unit; audio also accepts the alternate key "yinpin".
     */
    data class WordsLibrary(

        /**
         * 音频
         */
        @SerializedName(value = "audio",alternate = ["yinpin"])
        var audio: String?,

        /**
         * 英文例句
         */
        @SerializedName("enExample")
        var enExample: String?,

        /**
         * 要求输入的英文
         */
        @SerializedName("enSelection")
        var enSelection: String?,

        /**
         * 年级
         */
        @SerializedName("grade")
        var grade: Int?,

        @SerializedName("module")
        var module: String?,

        @SerializedName("moduleName")
        var moduleName: String?,

        @SerializedName("unit")
        var unit: String?,

        @SerializedName("unitLevel")
        var unitLevel: String?,

        @SerializedName(value = "unitName", alternate = ["lesson"])
        var unitName: String?,

        @SerializedName("version")
        var version: String?,

        /**
         * 例句的音频
         */
        @SerializedName("voiceExample")
        var voiceExample: String?,

        /**
         * 单词 句子
         */
        @SerializedName("words")
        var words: String?,

        @SerializedName("wordsId")
        var wordsId: Int?,

        /**
         * 单词的音频
         */
        @SerializedName("words_voice")
        var wordsVoice: String?,

        /**
         * 句子  例句的中文
         */
        @SerializedName("words_zh")
        var wordsZh: String?,

        /**
         * 您输入的中文
         */
        @SerializedName("zhAnswer")
        var zhAnswer: String?,

        /**
         * 要求输入的中文
         */
        @SerializedName("zhSelection")
        var zhSelection: String?,

        )
}
