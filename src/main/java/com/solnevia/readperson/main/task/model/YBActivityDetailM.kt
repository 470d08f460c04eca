/*
 * Wraps the JSON "activity" field, which Gson maps into a nested activity model.
 */
package com.solnevia.readperson.main.task.model

import com.google.gson.annotations.SerializedName

data class YBActivityDetailM(
    @SerializedName(value = "activity") // 活动
    var activity: YBActivityListM.Activity? = null

)
