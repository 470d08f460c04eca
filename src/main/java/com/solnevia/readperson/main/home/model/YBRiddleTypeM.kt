/*
 * Decodes a JSON list of riddle categories with Gson, plus a rows field kept as the string
 * received.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Each annotation also accepts its alternate key on reading, so chineseWSGS-named responses map
 * onto the same two properties.
 */
data class YBRiddleTypeM(@SerializedName(value="riddlesClassList", alternate = ["chineseWSGSClassList"]) var riddlesClassList : List<Riddle>?,
                         @SerializedName(value="yxRiddlesClassRows", alternate = ["yxChineseWSGSClassRows"]) var yxRiddlesClassRows : String?) {

    /**
     * This Riddle is a separate type from YBRiddleListM.Riddle despite the shared name; both carry
     * classid.
     */
    data class Riddle(@SerializedName("classid") var classid : Int?,
                      @SerializedName("classimg") var classimg : String?,
                      @SerializedName("classname") var classname : String?,
                      @SerializedName("classpath") var classpath : String?,
                      @SerializedName("classsort") var classsort : Int?,
                      @SerializedName("classtitle") var classtitle : String?,
                      @SerializedName("groupid") var groupid : Int?
                      )
}
