/*
 * Gson fills this holder from a response's "versionInfoList" array, one VersionInfo per element.
 * If the key is absent or null, the list stays null, so callers must check it before iterating.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * @purpose 获取有版本和年级的书籍
 */

data class YBBookGradeM(

    @SerializedName(value = "versionInfoList")
    var versionInfoList: List<VersionInfo>?

) {
    /**
     * One textbook entry that carries both version and grade data. Every property is nullable, so
     * a key missing from an element arrives as null. grade is read as an Int, unlike the
     * string-typed unitLevel.
     */
    data class VersionInfo(

        @SerializedName(value = "grade")
        var grade: Int?,

        @SerializedName(value = "partenCode")
        var partenCode: String?,

        /* 所属学段：小学\初中\高中 */
        @SerializedName(value = "schoolLevel")
        var schoolLevel: String?,

        /* 教材封面名 */
        @SerializedName(value = "textbookCoverName")
        var textbookCoverName: String?,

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
