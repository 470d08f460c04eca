/*
 * Carries one downloadable item's record as read from JSON by Gson, each property filled from the
 * JSON key named in its SerializedName annotation. Every property is nullable and defaults to
 * null, so a key missing from the response leaves that property null, and readers must handle null
 * on every field, including counts and the Int-typed isFree and isPay.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode, toString and copy cover all 24 constructor properties, so two
 * instances are equal only when every field matches, nulls included.
 */
data class YBDownloadInfoListM(

        @SerializedName("createTime") var createTime: String? = null,

        @SerializedName("updateTime") var updateTime: String? = null,

        @SerializedName("dataLableId") var dataLableId: Int? = null,

        @SerializedName("dataTypeId") var dataTypeId: Int? = null,

        @SerializedName("downloadCount") var downloadCount: Int? = null,

        @SerializedName("exchange") var exchange: Int? = null,

        @SerializedName("exchangePoints") var exchangePoints: Int? = null,

        @SerializedName("gradeId") var gradeId: Int? = null,

        @SerializedName("icon") var icon: String? = null,

        @SerializedName("id") var id: Int? = null,

        @SerializedName("instructionsImg") var instructionsImg: String? = null,

        @SerializedName("introduction") var introduction: String? = null,

        @SerializedName("isFree") var isFree: Int? = null,

        @SerializedName("isPay") var isPay: Int? = null,

        @SerializedName("lableName") var lableName: String? = null,

        @SerializedName("status") var status: Int? = null,

        @SerializedName("thumbsupCount") var thumbsupCount: Int? = null,

        @SerializedName("browseCount") var browseCount: Int? = null,

        @SerializedName("collectCount") var collectCount: Int? = null,

        @SerializedName("title") var title: String? = null,

        @SerializedName("typeName") var typeName: String? = null,

        @SerializedName("url") var url: String? = null,

        @SerializedName("urlCode") var urlCode: String? = null,

        @SerializedName("version") var version: String? = null
)
