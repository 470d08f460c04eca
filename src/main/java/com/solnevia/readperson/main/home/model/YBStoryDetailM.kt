/*
 * Describes the JSON shape of a story detail response for Gson: one special column plus its list
 * of column units. Gson matches fields by the key in each @SerializedName, so a Kotlin property
 * can be renamed without changing parsing. Every field is nullable because any key missing from
 * the JSON stays null.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Both parts are optional. A response with neither key gives an object whose two fields are null,
 * so callers must null-check before reading units or column details.
 */
data class YBStoryDetailM(
    @SerializedName("columnUnitList")
    var columnUnitList: List<ColumnUnit>?,
    @SerializedName("specialColumn")
    var specialColumn: SpecialColumn?
) {
    /**
     * The numeric fields here are Int, so a JSON value such as 9.9 for price or discount makes
     * Gson throw a JsonSyntaxException instead of truncating it. The sort value is stored as given
     * and does nothing to order the list.
     */
    data class ColumnUnit(
        @SerializedName("audioPreview")
        var audioPreview: String?,
        @SerializedName("author")
        var author: String?,
        @SerializedName("discount")
        var discount: Int?,
        @SerializedName("fullAudio")
        var fullAudio: String?,
        @SerializedName("fullImageText")
        var fullImageText: String?,
        @SerializedName("isPay")
        var isPay: Int?,
        @SerializedName("price")
        var price: Int?,
        @SerializedName("readCount")
        var readCount: Int?,
        @SerializedName("sId")
        var sId: Int?,
        @SerializedName("sort")
        var sort: Int?,
        @SerializedName("suId")
        var suId: Int?,
        @SerializedName("title")
        var title: String?,
        @SerializedName("tryImageText")
        var tryImageText: String?,
        @SerializedName("unitCovername")
        var unitCovername: String?,
        @SerializedName("unitDetails")
        var unitDetails: String?,
        @SerializedName("unitType")
        var unitType: Int?,
        @SerializedName("visible")
        var visible: Int?
    )

    /**
     * Unlike in ColumnUnit, price and discount are Double here, so a value like 9.9 parses intact.
     * The unitLevel, version and deblockingTime fields are kept as raw strings and are not parsed.
     */
    data class SpecialColumn(
        @SerializedName("author")
        var author: String?,
        @SerializedName("covername")
        var covername: String?,
        @SerializedName("deblockingTime")
        var deblockingTime: String?,
        @SerializedName("details")
        var details: String?,
        @SerializedName("discount")
        var discount: Double?,
        @SerializedName("grade")
        var grade: Int?,
        @SerializedName("introduction")
        var introduction: String?,
        @SerializedName("isPay")
        var isPay: Int?,
        @SerializedName("moduleId")
        var moduleId: Int?,
        @SerializedName("moduleName")
        var moduleName: String?,
        @SerializedName("price")
        var price: Double?,
        @SerializedName("readCount")
        var readCount: Int?,
        @SerializedName("sId")
        var sId: Int?,
        @SerializedName("specialColumnName")
        var specialColumnName: String?,
        @SerializedName("unitLevel")
        var unitLevel: String?,
        @SerializedName("version")
        var version: String?,
        @SerializedName("visible")
        var visible: Int?
    )
}
