/*
 * Gson model for a JSON response that carries a list of version entries, each with grade, school
 * level, unit level, version and cover names, all nullable.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills the list from either the "versionInfoList" key or the "chineseVersionList" key, so
 * one class reads responses that use either name; with neither key present, it stays null.
 */
data class YBSubListenM(
        /**
            版本列表
         */
        @SerializedName(alternate = ["chineseVersionList"], value = "versionInfoList")
        var versionInfoList: List<VersionInfo>?

) {
    data class VersionInfo(
            @SerializedName(value = "grade")
            var grade: Int?,


            @SerializedName(value = "schoolLevel")
            var schoolLevel: String?,

            @SerializedName(value = "textbookCoverName")
            var textbookCoverName: String?,

            @SerializedName(value = "unitLevel")
            var unitLevel: String?,

            @SerializedName(value = "version")
            var version: String?,

            @SerializedName(value = "versionCoverName")
            var versionCoverName: String?
    )
}
