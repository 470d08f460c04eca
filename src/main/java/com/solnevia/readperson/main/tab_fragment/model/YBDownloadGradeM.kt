/*
 * Holds one grade record that Gson reads from JSON, each property bound to its annotated key.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * Only isSelected is non-null; it defaults to false, so a missing key leaves the grade unselected.
 */
data class YBDownloadGradeM(
    @SerializedName("createTime")
    var createTime: String? = null,
    @SerializedName("gradeName")
    var gradeName: String? = null,
    @SerializedName("groupid")
    var groupid: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("sort")
    var sort: Int? = null,
    @SerializedName("isSelected")
    var isSelected: Boolean = false,
    @SerializedName("status")
    var status: Int? = null
)
