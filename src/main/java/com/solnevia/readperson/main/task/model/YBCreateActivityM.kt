/*
 * Holds a Gson-mapped payload that pairs an activity record with a per-user activity record under
 * one top-level object. Each JSON key is bound by @SerializedName, so renaming a Kotlin property
 * does not change parsing. Because every constructor parameter has a default, Kotlin emits a
 * no-argument constructor, letting Gson start from those defaults and overwrite only the keys
 * present.
 */
package com.solnevia.readperson.main.task.model

import com.google.gson.annotations.SerializedName

/**
 * A payload missing "activity" or "userActivity" still yields non-null empty parts; only an
 * explicit JSON null makes them null.
 */
data class YBCreateActivityM(
    @SerializedName("activity")
    var activity: Activity? = Activity(),
    @SerializedName("userActivity")
    var userActivity: UserActivity? = UserActivity()
) {
    /**
     * Numbers default to 0 and strings to empty, so an absent key cannot be told apart from a real
     * zero or blank value; the *Width fields are Strings, not numbers.
     */
    data class Activity(
        @SerializedName("activityDuration")
        var activityDuration: Int? = 0,
        @SerializedName("commentWidth")
        var commentWidth: String? = "",
        @SerializedName("commodityId")
        var commodityId: Int? = 0,
        @SerializedName("commonProblemWidth")
        var commonProblemWidth: String? = "",
        @SerializedName("createName")
        var createName: String? = "",
        @SerializedName("createTime")
        var createTime: Long? = 0L,
        @SerializedName("creator")
        var creator: Int? = 0,
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("detailWidth")
        var detailWidth: String? = "",
        @SerializedName("endTime")
        var endTime: Long? = 0L,
        @SerializedName("giftType")
        var giftType: Int? = 0,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("imgPath")
        var imgPath: String? = "",
        @SerializedName("inviteDuration")
        var inviteDuration: Int? = 0,
        @SerializedName("remark")
        var remark: String? = "",
        @SerializedName("ruleWidth")
        var ruleWidth: String? = "",
        @SerializedName("sendObject")
        var sendObject: Int? = 0,
        @SerializedName("startTime")
        var startTime: Long? = 0L,
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("updateTime")
        var updateTime: Long? = 0L,
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("userCount")
        var userCount: Int? = 0
    )

    /**
     * Nothing ties activityId to the sibling Activity.id; both default to 0 independently.
     */
    data class UserActivity(
        @SerializedName("activityId")
        var activityId: Int? = 0,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("startTime")
        var startTime: Long? = 0L,
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("userId")
        var userId: Int? = 0,
        @SerializedName("userName")
        var userName: String? = "",
        @SerializedName("validTime")
        var validTime: Long? = 0L
    )
}
