/*
 * Holds a nested Gson-mapped response: each words-spell entry lists spell models, and each spell
 * model wraps a list of Chinese spell items carrying text, spelling, media, a play flag and sort
 * order.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every list and field is nullable because Gson leaves absent keys null.
 */
data class YBPinYinM(
    @SerializedName("wordsSpellList")
    var wordsSpellList: List<WordsSpell?>?
) {
    /**
     * The outer list allows null elements, but the elements of spellModelList itself are non-null.
     */
    data class WordsSpell(
        @SerializedName("spellModelList")
        var spellModelList: List<SpellModel>?,
        @SerializedName("wordsType")
        var wordsType: String?
    )

    data class SpellModel(
        @SerializedName("chineseSpellModel")
        var chineseSpellModel: ChineseSpellModel?,
        @SerializedName("wordsGroup")
        var wordsGroup: String?,
        @SerializedName("wordsType")
        var wordsType: String?
    )

    data class ChineseSpellModel(
        @SerializedName("chineseSpells")
        var chineseSpells: List<ChineseSpell>?
    )

    /**
     * isSelected is the only non-null field here, and it defaults to true when an instance is
     * built in Kotlin without that argument.
     */
    data class ChineseSpell(
        @SerializedName("chinese")
        var chinese: String?,
        @SerializedName("icon")
        var icon: Any?,
        @SerializedName("isPlay")
        var isPlay: String?,
        @SerializedName("sort")
        var sort: Int?,
        @SerializedName("spellWords")
        var spellWords: String?,

        @SerializedName("isSelected")
        var isSelected:Boolean=true,
        @SerializedName("video")
        var video: String?
    )
}
