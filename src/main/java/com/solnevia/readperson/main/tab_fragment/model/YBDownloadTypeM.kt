package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * A material type. Like YBDownloadGradeM, isSelected is non-null and stays false when the JSON
 * omits it.
 */
data class YBDownloadTypeM(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean = false,
    @SerializedName("typeName")
    var typeName: String? = null
)
