/*
 * Gson fills these data classes from a home-module JSON payload, matching each property to its
 * @SerializedName key. A top-level module holds its own info, a list of child modules and a list
 * of special columns, and each child module can hold its own special column list. Every property
 * is a nullable var, so callers must null-check each value before use.
 */
package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

/**
 * The same SpecialColumn type is used both here and inside each ChildModuleInfo.
 */
data class YBModuleInfoM(
    @SerializedName("childModuleInfoList")
    var childModuleInfoList: List<ChildModuleInfo>?,
    @SerializedName("moduleInfo")
    var moduleInfo: ModuleInfo?,
    @SerializedName("specialColumnList")
    var specialColumnList: List<SpecialColumn>?
) {
    /**
     * hasChildModule is only a flag; this class has no child list of its own, so no deeper module
     * level is read into it.
     */
    data class ChildModuleInfo(
        @SerializedName("hasChildModule")
        var hasChildModule: Boolean?,
        @SerializedName("moduleIcon")
        var moduleIcon: String?,
        @SerializedName("moduleId")
        var moduleId: Int?,
        @SerializedName("moduleName")
        var moduleName: String?,
        @SerializedName("moduleUrl")
        var moduleUrl: String?,
        @SerializedName("parentModuleId")
        var parentModuleId: Int?,
        @SerializedName("specialColumnList")
        var specialColumnList: List<SpecialColumn>?
    )

    /**
     * Has the same fields as ChildModuleInfo, minus hasChildModule and specialColumnList.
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
     * deblockingTime stays a raw String and is never parsed here; price is a Double while discount
     * and isPay are Ints.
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
        var price: Double?,
        @SerializedName("sId")
        var sId: Int?,
        @SerializedName("specialColumnName")
        var specialColumnName: String?
    )
}
