/*
 * Gson fills versionInfoList from either a "chineseVersionList" or a "versionInfoList" array, so
 * one model serves both response shapes. If an object holds both keys, the one read last wins.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * @purpose 点听点读
 */

data class YBListenM(

    @SerializedName(value = "chineseVersionList", alternate = ["versionInfoList"])
    var versionInfoList: List<Version>?

) {
    /**
     * One listenable version entry. versionName1 and versionName2 are kept as separate nullable
     * strings, and any key missing from the element leaves its property null.
     */
    data class Version(

        /* 所属学段：小学\初中\高中 */
        @SerializedName(value = "schoolLevel")
        var schoolLevel: String?,

        /* 年级 小初高对应 十二年级 */
        @SerializedName(value = "unitLevel")
        var unitLevel: String?,

        /* 版本名 */
        @SerializedName(value = "version")
        var version: String?,

        /* 版本封面名 */
        @SerializedName(value = "versionCoverName")
        var versionCoverName: String?,

        @SerializedName(value = "versionName1")
        var versionName1: String?,

        @SerializedName(value = "versionName2")
        var versionName2: String?
    )
}
