package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * questionnaireList stays null if the key is absent.
 */
data class YBReadGradleM(
    @SerializedName("questionnaireList")
    var questionnaireList: List<Questionnaire>?
) {

    data class Questionnaire(
        @SerializedName("grade")
        var grade: Int?,
        @SerializedName("series")
        var series: String?
    )
}
