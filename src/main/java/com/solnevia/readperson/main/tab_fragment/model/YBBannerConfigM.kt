/*
 * Gson model for a JSON object whose bannerConfig array holds banner configuration entries, each
 * read into a BannerConfig.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

data class YBBannerConfigM(
    @SerializedName("bannerConfig")
    var bannerConfig: List<BannerConfig>? = emptyList()
) {
    /**
     * Every field is nullable with a default, so a missing key keeps its default while an explicit
     * JSON null yields null.
     */
    data class BannerConfig(
        @SerializedName("actualName")
        var actualName: String? = "",
        @SerializedName("advertLocation")
        var advertLocation: Int? = 0,
        @SerializedName("configSwitch")
        var configSwitch: Int? = 0,
        @SerializedName("id")
        var id: Int? = 0
    )
}
