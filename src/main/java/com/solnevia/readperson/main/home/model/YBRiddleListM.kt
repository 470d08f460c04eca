/*
 * Decodes a JSON list of riddle entries with Gson, one Riddle per item, with every field nullable.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * When reading, Gson accepts either riddlesList or chineseWSGSList, so both response shapes fill
 * the same property; when writing, only riddlesList is used.
 */
data class YBRiddleListM(@SerializedName(value="riddlesList", alternate = ["chineseWSGSList"]) var riddlesList : List<Riddle>?) {

    data class Riddle(@SerializedName("classid") var classid : Int?,
                      @SerializedName("classname") var classname : String?,
                      @SerializedName("classtitle") var classtitle : String?,
                      @SerializedName("ftitle") var ftitle : String?,
                      @SerializedName("id") var id : Int?,
                      @SerializedName("smalltext") var smalltext : String?,
                      @SerializedName("title") var title : String?,
                      @SerializedName("titlepic") var titlepic : String?)

}
