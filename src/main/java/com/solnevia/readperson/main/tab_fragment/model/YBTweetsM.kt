/*
 * Holds JSON decoded with Gson: an outer object with a list of column records and a type list kept
 * as one raw string. Every property has a default, so Kotlin generates a no-argument constructor,
 * and Gson uses it: missing keys keep their defaults, but an explicit JSON null still sets null.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * 备注：外部获取数据格式
 *
 */
data class YBTweetsM(
    @SerializedName("tweetsColumnList")
    var tweetsColumnList: List<TweetsColumn>? = listOf(),
    @SerializedName("tweetsTypeList")
    var tweetsTypeList: String? = ""
) {
    /**
     * One column record; the show flags are plain strings rather than booleans, and missing
     * numeric fields read as 0.
     */
    data class TweetsColumn(
        @SerializedName("appPartenCode")
        var appPartenCode: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("img")
        var img: String? = "",
        @SerializedName("isShow")
        var isShow: String? = "",
        @SerializedName("isShowImg")
        var isShowImg: String? = "",
        @SerializedName("isShowTitle")
        var isShowTitle: String? = "",
        @SerializedName("keyCode")
        var keyCode: String? = "",
        @SerializedName("locationLabel")
        var locationLabel: String? = "",
        @SerializedName("memo")
        var memo: String? = "",
        @SerializedName("pageSize")
        var pageSize: Int? = 0,
        @SerializedName("showStyle")
        var showStyle: Int? = 0,
        @SerializedName("sizeCount")
        var sizeCount: Int? = 0,
        @SerializedName("sort")
        var sort: Int? = 0,
        @SerializedName("title")
        var title: String? = ""
    )
}
