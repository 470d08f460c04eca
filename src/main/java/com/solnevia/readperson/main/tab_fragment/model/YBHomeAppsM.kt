/*
 * Holds one home-page section parsed from JSON by Gson, with its display flags and a nested list
 * of app entries. Each SerializedName fixes the JSON key that a property maps to. A section
 * carries its entries in appList, and each App holds its own pictures, type and link fields. The
 * flags are strings, not booleans: isShow uses 0 or 1, while the other show flags use Y or N, so
 * callers compare text.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var with a default, with two exceptions: showModel has no default,
 * so Kotlin code must pass it, and moveNumber is a non-null Int that defaults to 2.
 */
data class YBHomeAppsM(
    @SerializedName("appList") var appList: List<App>? = listOf(),
    @SerializedName("appPartenCode") var appPartenCode: String? = "",
    @SerializedName("backcolor") var backcolor: String? = "",
    @SerializedName("id") var id: String? = "",
    @SerializedName("img") var img: String? = "",
    @SerializedName("isShow") var isShow: String? = "",//是否显示，0:不显示，1：显示
    @SerializedName("isShowImg") var isShowImg: String? = "",//Y:显示图标 N：不显示
    @SerializedName("isShowItemMemo") var isShowItemMemo: String? = "",//Y:显示子页面memo N：不显示
    @SerializedName("isShowItemTitle") var isShowItemTitle: String? = "",//Y 显示子页面simplename N 不显示
    @SerializedName("isShowName") var isShowName: String? = "",//是否显示标题
    @SerializedName("keyCode") var keyCode: String? = "",
    @SerializedName("locationLabel") var locationLabel: String? = "",//banner则为空，其他为ad001 等
    @SerializedName("name") var name: String? = "",
    @SerializedName("showStyle") var showStyle: String? = "",//显示样式0：一行固定
    @SerializedName("showTemplate") var showTemplate: String? = "",//banner N public模板 M 中心模板
    @SerializedName("sort") var sort: String? = "",
    @SerializedName("showModel") var showModel: Int?,
    @SerializedName("updateTime") var updateTime: String? = "",
    @SerializedName("moveNumber") var moveNumber: Int = 2 //移除多少项，默认两个
) {
    /**
     * One entry in appList. Every field is a nullable String that defaults to empty, sort
     * included. Ordering by sort as text puts "10" before "2", so a numeric order needs a
     * conversion first.
     */
    data class App(
        @SerializedName("appType") var appType: String? = "",
        @SerializedName("id") var id: String? = "",
        @SerializedName("keyCode") var keyCode: String? = "",
        @SerializedName("memo") var memo: String? = "",
        @SerializedName("pic1") var pic1: String? = "",
        @SerializedName("pic2") var pic2: String? = "",
        @SerializedName("pic3") var pic3: String? = "",
        @SerializedName("pic4") var pic4: String? = "",
        @SerializedName("simpleName") var simpleName: String? = "",
        @SerializedName("sort") var sort: String? = "",
        @SerializedName("status") var status: String? = "",
        @SerializedName("updateTime") var updateTime: String? = "",
        @SerializedName("appKey") var appKey: String? = "",
        @SerializedName("urlType") var urlType: String? = ""
    )
}
