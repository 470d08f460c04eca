/*
 * Gson fills versionInfoList from the "versionInfoList" array of a response. If the key is absent
 * or null, the list stays null, so readers need a null check.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * @purpose 获取有版本的书籍
 */

data class YBBookVerionM(

    @SerializedName(value = "versionInfoList")
    var versionInfoList: List<VersionInfo>?

) {
    /**
     * One version entry without grade or textbook cover fields. Each property is nullable and
     * stays null when its key is missing from the element.
     */
    data class VersionInfo(

        @SerializedName(value = "partenCode")
        var partenCode: String?,

        /* 所属学段：小学\初中\高中 */
        @SerializedName(value = "schoolLevel")
        var schoolLevel: String?,

        /* 年级 小初高对应 十二年级 */
        @SerializedName(value = "unitLevel")
        var unitLevel: String?,

        /* 版本名*/
        @SerializedName(value = "version")
        var version: String?,

        /*  版本封面名*/
        @SerializedName(value = "versionCoverName")
        var versionCoverName: String?
    )
}
