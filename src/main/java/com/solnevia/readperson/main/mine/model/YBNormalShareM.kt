/*
 * Holds a Gson-parsed response: a list of page entries, each carrying share, popup, button, sign
 * and link settings for one named page.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * pageDataList is nullable, so a response without that key gives null rather than an empty list,
 * and callers must check before iterating.
 */
data class YBNormalShareM (
        @SerializedName("pageDataList") var pageDataList: List<PageData>?
) {

    /**
     * Each SerializedName equals its property name and every field is a nullable var, so missing
     * JSON keys stay null; flag-like fields such as isStartShare are kept as Int, not Boolean.
     */
    data class PageData(
            @SerializedName("appServletId") var appServletId: Int?,
            @SerializedName("buttonLocation") var buttonLocation: String?,
            @SerializedName("buttonTitle") var buttonTitle: String?,
            @SerializedName("firstPopup") var firstPopup: Int?,
            @SerializedName("id") var id: Int?,
            @SerializedName("isPageImg") var isPageImg: Int?,
            @SerializedName("isScreenShow") var isScreenShow: Int?,
            @SerializedName("isStartDayfree") var isStartDayfree: Int?,
            @SerializedName("isStartShare") var isStartShare: Int?,
            @SerializedName("pagename") var pagename: String?,
            @SerializedName("remark") var remark: String?,
            @SerializedName("shareImg") var shareImg: String?,
            @SerializedName("shareTitle") var shareTitle: String?,
            @SerializedName("signVideo") var signVideo: Int?,
            @SerializedName("startSign") var startSign: Int?,
            @SerializedName("title") var title: String?,

            @SerializedName("popupImg") var popupImg: String?,
            @SerializedName("url") var url: String?,
            @SerializedName("urlType") var urlType: String?,
            @SerializedName("originalId") var originalId: String?
    )
}
