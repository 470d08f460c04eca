/*
 * Holds one child item of a module unit as Gson parses it from JSON: each @SerializedName key maps
 * a JSON field onto a property, and the wrapper carries an optional columnUnit object and an
 * optional specialColumn object. Every property is a nullable var, so a missing or null JSON value
 * leaves it null, and readers must check each one before use.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * 首页 > 模块详情 > 模块单元子项目
 */
data class YBModuleUnitChildM(

    @SerializedName("columnUnit")
    var columnUnit: ColumnUnit?,
    @SerializedName("specialColumn")
    var specialColumn: SpecialColumn?
) {
    /**
     * Here isPay is read as an Int and price as a String, unlike in SpecialColumn, so comparing
     * the two needs a conversion first. discount is typed Any, so Gson fills it with whatever JSON
     * shape arrives, such as a map for an object or a Double for a number.
     */
    data class ColumnUnit(

            @SerializedName("audioPreview")
            var audioPreview: String?,
            @SerializedName("author")
            var author: String?,
            @SerializedName("discount")
            var discount: Any?,
            @SerializedName("fullAudio")
            var fullAudio: String?,
            @SerializedName("fullImageText")
            var fullImageText: String?,
            @SerializedName("isPay")
            var isPay: Int?,
            @SerializedName("price")
            var price: String?,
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
     * Here price is a Double, so a JSON string that is not numeric makes Gson throw during
     * parsing, while isPay is kept as raw text.
     */
    data class SpecialColumn(

            @SerializedName("author")
            var author: String?,
            @SerializedName("covername")
            var covername: String?,
            @SerializedName("details")
            var details: String?,
            @SerializedName("discount")
            var discount: Any?,
            @SerializedName("introduction")
            var introduction: String?,
            @SerializedName("isPay")
            var isPay: String?,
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
            @SerializedName("visible")
            var visible: Int?
    )
}
