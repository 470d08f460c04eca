package com.solnevia.readperson.main.home.model

import com.google.gson.annotations.SerializedName

data class YBStoryMenuM(
        @SerializedName("moduleInfoList")
        var moduleInfoList: List<ModuleInfo>?
) {
    /**
     * Not the same type as YBStoryListM.ModuleInfo. Each field may be null when
     * absent from the JSON.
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
            @SerializedName("sort")
            var sort: Int?
    )
}
