/*
 * Describes one detail record as Gson reads it from JSON. Every property is nullable and defaults
 * to null, so a key missing from the JSON leaves its property null instead of failing. Each
 * @SerializedName fixes the JSON key, so renaming a Kotlin property does not change the mapping.
 * Numeric flags such as isFree and isPay stay raw Int values and are not interpreted here.
 */
package com.solnevia.readperson.main.exchange.model

import com.google.gson.annotations.SerializedName

/**
 * All 22 constructor parameters have defaults, so Kotlin also generates a no-argument constructor
 * that Gson can use. As a data class, equals, hashCode and copy cover every property, including
 * the mutable ones.
 */
data class YBInfoDetailM(
        @SerializedName("createTime") var createTime: String? = null,
        @SerializedName("dataLableId") var dataLableId: Int? = null,
        @SerializedName("dataTypeId") var dataTypeId: Int? = null,
        @SerializedName("downloadCount") var downloadCount: Int? = null,
        @SerializedName("exchange") var exchange: Int? = null,
        @SerializedName("exchangePoints") var exchangePoints: Int? = null,
        @SerializedName("gradeId") var gradeId: Int? = null,
        @SerializedName("icon") var icon: String? = null,
        @SerializedName("id") var id: Int? = null,
        @SerializedName("instructionsImg") var instructionsImg: String? = null,
        @SerializedName("instructionsWidth") var instructionsWidth: String? = null,
        @SerializedName("introduction") var introduction: String? = null,
        @SerializedName("isFree") var isFree: Int? = null,
        @SerializedName("isPay") var isPay: Int? = null,
        @SerializedName("lableName") var lableName: String? = null,
        @SerializedName("status") var status: Int? = null,
        @SerializedName("thumbsupCount") var thumbsupCount: Int? = null,
        @SerializedName("title") var title: String? = null,
        @SerializedName("typeName") var typeName: String? = null,
        @SerializedName("url") var url: String? = null,
        @SerializedName("urlCode") var urlCode: String? = null,
        @SerializedName("version") var version: String? = null
)
