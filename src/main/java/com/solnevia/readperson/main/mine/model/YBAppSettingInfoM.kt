/*
 * Gson model of the settings response, in which every field is a nullable var with a default, so a
 * key missing from the JSON stays null.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * App settings. appConfig is null when the response lacks it.
 */
data class YBAppSettingInfoM(
    @SerializedName("appConfig")
    var appConfig: AppConfig? = null
) {
    /**
     * Holds contact details and links. Keys match only by their SerializedName spelling,
     * officialAcounts included.
     */
    data class AppConfig(
        @SerializedName("email")
        var email: String? = null,
        @SerializedName("officialAcounts")
        var officialAcounts: String? = null,
        @SerializedName("officialWebsite")
        var officialWebsite: String? = null,
        @SerializedName("phone")
        var phone: String? = null,
        @SerializedName("protocolWebsite")
        var protocolWebsite: String? = null
    )
}
