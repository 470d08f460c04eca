/*
 * Gson model for a story list response, holding one module header, its special columns and untyped
 * child module entries.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON stays null. Elements of
 * childModuleInfoList come back as Gson's generic values rather than typed objects.
 */
data class YBStoryListM(
        @SerializedName("childModuleInfoList")
        var childModuleInfoList: List<Any?>?,
        @SerializedName("moduleInfo")
        var moduleInfo: ModuleInfo?,
        @SerializedName("specialColumnList")
        var specialColumnList: List<SpecialColumn>?
) {
    /**
     * This is a different type from YBStoryMenuM.ModuleInfo. It carries parentModuleId where that
     * one carries sort.
     */
    data class ModuleInfo(
            @SerializedName("moduleIcon")
            var moduleIcon: String?,
            @SerializedName("moduleId")
            var moduleId: Int?,
            @SerializedName("moduleName")
            var moduleName: String?,
            @SerializedName("moduleUrl")
            var moduleUrl: String?,
            @SerializedName("parentModuleId")
            var parentModuleId: Int?
    )

    /**
     * isPay, visible, price and discount are plain Ints taken as-is from the JSON. Nothing here
     * checks their range or converts units.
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
            var discount: Int?,
            @SerializedName("introduction")
            var introduction: String?,
            @SerializedName("isPay")
            var isPay: Int?,
            @SerializedName("moduleId")
            var moduleId: Int?,
            @SerializedName("moduleName")
            var moduleName: String?,
            @SerializedName("price")
            var price: Int?,
            @SerializedName("readCount")
            var readCount: Int?,
            @SerializedName("sId")
            var sId: Int?,
            @SerializedName("sort")
            var sort: Int?,
            @SerializedName("specialColumnName")
            var specialColumnName: String?,
            @SerializedName("visible")
            var visible: Int?
    )
}
