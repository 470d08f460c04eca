/*
 * Holds one page of questionnaire results as Gson decodes it from JSON: page number, page size,
 * total row count and the questionnaires on that page. Every property is nullable, so a key absent
 * from the response stays null.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

data class YBReadListM(@SerializedName("pageNo") var pageNo : Int?,
                       @SerializedName("pageSize") var pageSize : Int?,
                       @SerializedName("questionnaireList") var questionnaireList : List<Questionnaire>?,
                       @SerializedName("rowCount") var rowCount : Int?) {

    data class Questionnaire(@SerializedName("grade") var grade : Int?,
                             @SerializedName("qId") var qId : Int?,
                             @SerializedName("series") var series : String?,
                             @SerializedName("title") var title : String?)
}
