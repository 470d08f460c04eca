/*
 * Gson-mapped result of submitting an answer, holding a status code and message plus question id,
 * answer count and ranking.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

data class YBReadAnswerM(
    @SerializedName("answerCount")
    var answerCount: Int?,
    @SerializedName("code")
    var code: Int?,
    @SerializedName("msg")
    var msg: String?,
    @SerializedName("questId")
    var questId: Int?,
    @SerializedName("ranking")
    var ranking: Int?
)
