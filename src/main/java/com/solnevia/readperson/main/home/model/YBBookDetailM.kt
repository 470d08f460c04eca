/*
 * Gson data model for a book detail response. The top-level object holds a list of modules, each
 * with its own list of words, plus one text configuration. Every field is a nullable var, so any
 * key missing from the JSON leaves that field null. Alternate serialized names let one set of
 * classes parse payloads that use different key names.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * moduleList is filled from either the "chineseWordsList" or the "moduleList" key.
 */
data class YBBookDetailM(
        @SerializedName(value = "chineseWordsList", alternate = ["moduleList"])
        var moduleList: List<Modules>?,
        @SerializedName("textConfig")
        var textConfig: TextConfig?
) {

    /**
     * Settings are kept exactly as received, with no conversion, so interruptValue and watchVideos
     * stay strings.
     */
    data class TextConfig(
            @SerializedName("deblocking")
            var deblocking: Int?,
            @SerializedName("freeChapters")
            var freeChapters: Int?,
            @SerializedName("interrupt")
            var interrupt: Int?,
            @SerializedName("interruptValue")
            var interruptValue: String?,
            @SerializedName("needEnergy")
            var needEnergy: Int?,
            @SerializedName("watchVideos")
            var watchVideos: String?
    )

    /**
     * wordsList accepts either the "wordsList" key or the "enghlishWordList" key.
     */
    data class Modules(
            @SerializedName("unit")
            var unit: String?,
            @SerializedName("unitName")
            var unitName: String?,
            @SerializedName(value = "wordsList", alternate = ["enghlishWordList"])
            var wordsList: List<Words>?
    )

    /**
     * Unlike TextConfig.deblocking, which is an Int, deblocking here is a Boolean, so its JSON
     * value must be a boolean.
     */
    data class Words(
            @SerializedName("audio")
            var audio: String?,
            @SerializedName("deblocking")
            var deblocking: Boolean?,
            @SerializedName("grade")
            var grade: Int?,
            @SerializedName("module")
            var module: String?,
            @SerializedName("moduleName")
            var moduleName: String?,
            @SerializedName("moduleSort")
            var moduleSort: Int?,
            @SerializedName("sort")
            var sort: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("unit")
            var unit: String?,
            @SerializedName("unitLevel")
            var unitLevel: String?,
            @SerializedName("unitName")
            var unitName: String?,
            @SerializedName("unitSort")
            var unitSort: Int?,
            @SerializedName("version")
            var version: String?,
            @SerializedName("wordsId")
            var wordsId: Int?
    )
}
