/*
 * Wraps one wordsInfo JSON object, reusing YBWordsListM's nested ChineseLibrary type.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBWordsDetailM(
    @SerializedName("wordsInfo")
    var wordsInfo: YBWordsListM.ChineseLibrary?
)
