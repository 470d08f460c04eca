/*
 * Carries a version-check response holding a single upgrade-detail object, which Gson decodes
 * under the key names fixed by @SerializedName.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBCheckVersionM(
    @SerializedName("appUpgradeDetail")
    var appUpgradeDetail: AppUpgradeDetail?
) {
    /**
     * All fields are nullable, so a missing key yields null; isForcedUpdate and appType arrive as
     * plain Int values, not Boolean or enum.
     */
    data class AppUpgradeDetail(
        @SerializedName("appFilePath")
        var appFilePath: String?,
        @SerializedName("appMemo")
        var appMemo: String?,
        @SerializedName("appType")
        var appType: Int?,
        @SerializedName("appVersion")
        var appVersion: String?,
        @SerializedName("createTime")
        var createTime: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("isForcedUpdate")
        var isForcedUpdate: Int?,
        @SerializedName("partenCode")
        var partenCode: String?
    )
}
