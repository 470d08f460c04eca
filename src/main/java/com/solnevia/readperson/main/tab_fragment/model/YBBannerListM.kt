/*
 * Gson model for a JSON object whose bannerList array holds banners, each read into a Banner with
 * its image, link, timing and ordering values.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

data class YBBannerListM(
    @SerializedName("bannerList")
    var bannerList: List<Banner>? = emptyList()
) {
    /**
     * startTime, endTime and topColor stay raw strings and sort stays a plain number; nothing here
     * parses, validates or orders them, so callers must do that themselves.
     */
    data class Banner(
        @SerializedName("configAdvertLocation")
        var configAdvertLocation: Int? = 0,
        @SerializedName("endTime")
        var endTime: String? = "",
        @SerializedName("imageUrl")
        var imageUrl: String? = "",
        @SerializedName("name")
        var name: String? = "",
        @SerializedName("sort")
        var sort: Int? = 0,
        @SerializedName("startTime")
        var startTime: String? = "",
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("topColor")
        var topColor: String? = "",
        @SerializedName("urlType")
        var urlType: Int? = 0
    )
}
