/*
 * Gson model for the bottom configuration response, holding a list of per-entry app settings. The
 * launch screen stores the parsed object in YBStorage.launchConfig. When the response carries no
 * result, it stores an instance with a null list instead.
 */
package com.solnevia.readperson.launch.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills properties reflectively and leaves any key absent from the JSON as null, which is why
 * every property here is nullable.
 */
data class YBLaunchConfigM (
        @SerializedName("appServletList")
        var appServletList: List<AppServlet>?
) {
    data class AppServlet (
            @SerializedName("advertId")
            var advertId: String?,
            @SerializedName("appVideoConfig")
            var appVideoConfig: Int?,
            @SerializedName("appid")
            var appid: String?,
            @SerializedName("bottomMenuConfig")
            var bottomMenuConfig: String?,
            @SerializedName("bottomMenuConfigIos")
            var bottomMenuConfigIos: String?,
            @SerializedName("icon")
            var icon: String?,
            @SerializedName("icon1")
            var icon1: String?,
            @SerializedName("icon2")
            var icon2: String?,
            @SerializedName("icon3")
            var icon3: String?,
            @SerializedName("loginConfigAndroid")
            var loginConfigAndroid: Int?,
            @SerializedName("loginConfigIos")
            var loginConfigIos: Int?,
            @SerializedName("memo")
            var memo: String?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("partenCode")
            var partenCode: String?,
            @SerializedName("sort")
            var sort: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("type")
            var type: Int?,
            @SerializedName("withdrawConfig")
            var withdrawConfig: String?
    )
}
