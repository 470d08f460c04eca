package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * One region of the raw region list: level 1 province, 2 city, 3 district. A child's parentId
 * is its parent's code.
 */
data class YBAdCodeM(
    @SerializedName("code")
    var code: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("level")
    var level: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("parentId")
    var parentId: String? = null
)
