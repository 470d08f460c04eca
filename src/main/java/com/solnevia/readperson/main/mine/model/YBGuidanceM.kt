/*
 * Holds a Gson-parsed guidance response: a title plus an optional sublist of item records. Each
 * @SerializedName pins a property to its JSON key, so renaming a Kotlin property leaves the wire
 * format unchanged.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBGuidanceM(
        @SerializedName("sublist")
        var sublist: List<Sublist>?,
        @SerializedName("title")
        var title: String?
) {
    /**
     * Every field is nullable, so callers must handle keys missing from the JSON. The sort and
     * status values stay raw integers, and nothing here orders or filters by them.
     */
    data class Sublist(
            @SerializedName("appname")
            var appname: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("createName")
            var createName: String?,
            @SerializedName("createTime")
            var createTime: String?,
            @SerializedName("creator")
            var creator: Int?,
            @SerializedName("dataType")
            var dataType: Int?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("imgPath")
            var imgPath: String?,
            @SerializedName("partenCode")
            var partenCode: String?,
            @SerializedName("sort")
            var sort: Int?,
            @SerializedName("status")
            var status: Int?,
            @SerializedName("subtitle")
            var subtitle: String?,
            @SerializedName("title")
            var title: String?
    )
}
