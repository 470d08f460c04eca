/*
 * Holds the response listing a user's own activities as Gson-bound classes, with each property
 * tied to a JSON key by @SerializedName. The root carries a list of MyActivity records. Each
 * record nests one Activity, one Commodity, one DataManagerment and a list of ActivityDetail
 * entries. Every property is a nullable var with a default, so each class has a no-argument
 * constructor and Gson keeps the defaults for keys absent from the JSON. An explicit JSON null
 * still sets the property to null. Only ActivityDetail adds logic, with two derived getters for a
 * display name and an image.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.utils.defaultValue

/**
 * 活动
 */
data class YBMyActivityM(
    @SerializedName("myActivity")
    var myActivity: List<MyActivity>? = listOf(),
) {
    /**
     * One activity entry of the user. Its nested objects default to fresh empty instances, so a
     * missing key yields an object with null or zero fields rather than null. The generated equals
     * compares fields by value, except dataManagerment, which compares by reference.
     */
    data class MyActivity(
        @SerializedName("activity")
        var activity: Activity? = Activity(),
        @SerializedName("activityDetailList")
        var activityDetailList: List<ActivityDetail>? = listOf(),
        @SerializedName("activityId")
        var activityId: Int? = 0,
        @SerializedName("commodity")
        var commodity: Commodity? = Commodity(),
        @SerializedName("completeTime")
        var completeTime: String? = null,
        @SerializedName("dataManagerment")
        var dataManagerment: DataManagerment? = DataManagerment(),
        @SerializedName("headimgurl")
        var headimgurl: String? = null,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("nickname")
        var nickname: String? = null,
        @SerializedName("startTime")
        var startTime: String? = null,
        @SerializedName("status")
        var status: Int? = 0,
        @SerializedName("type")
        var type: Int? = 0,
        @SerializedName("userId")
        var userId: Int? = 0,
        @SerializedName("validTime")
        var validTime: String? = null,
        @SerializedName("orderId")
        var orderId: Int? = 0,
    )

    /**
     * The activity's descriptive data. The several Width fields are kept as strings beside the
     * text fields they accompany, and number fields default to 0 when their key is missing.
     */
    data class Activity(
        @SerializedName("background")
        var background: String? = null,
        @SerializedName("comment")
        var comment: String? = null,
        @SerializedName("commentWidth")
        var commentWidth: String? = null,
        @SerializedName("commonProblem")
        var commonProblem: String? = null,
        @SerializedName("commonProblemWidth")
        var commonProblemWidth: String? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("detail")
        var detail: String? = null,
        @SerializedName("detailWidth")
        var detailWidth: String? = null,
        @SerializedName("endTime")
        var endTime: String? = null,
        @SerializedName("giftType")
        var giftType: Int? = 0,
        @SerializedName("imgPath")
        var imgPath: String? = null,
        @SerializedName("inviteDuration")
        var inviteDuration: Int? = 0,
        @SerializedName("remark")
        var remark: String? = null,
        @SerializedName("rule")
        var rule: String? = null,
        @SerializedName("ruleWidth")
        var ruleWidth: String? = null,
        @SerializedName("sendObject")
        var sendObject: Int? = 0,
        @SerializedName("startTime")
        var startTime: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("userCount")
        var userCount: Int? = 0,
    )

    /**
     * One participant row in activityDetailList. The JSON may carry the person's name under
     * userName or nickname and the picture under userIcon or headimgurl, and the getters below
     * choose between them.
     */
    data class ActivityDetail(
        @SerializedName("completeTime")
        var completeTime: String? = null,
        @SerializedName("createTime")
        var createTime: String? = null,
        @SerializedName("headimgurl")
        var headimgurl: String? = null,
        @SerializedName("userName")
        var userName: String? = null,
        @SerializedName("userIcon")
        var userIcon: String? = null,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("isPromoter")
        var isPromoter: Int? = 0,
        @SerializedName("nickname")
        var nickname: String? = null,
        @SerializedName("uActivityId")
        var uActivityId: Int? = 0,
        @SerializedName("userId")
        var userId: Int? = 0,
        @SerializedName("userValid")
        var userValid: Int? = 0,
        @SerializedName("winState")
        var winState: Int? = 0,
    ) {
        // Computed on each read and not stored, so Gson neither fills nor writes it. It passes
        // userName to defaultValue with nickname as the fallback value.
        val name: String?
            get() = userName.defaultValue(nickname)
        // Applies the same fallback to userIcon and headimgurl, then hands the chosen value to
        // Api.imageUrl. Callers therefore get whatever Api.imageUrl builds rather than the raw
        // field, and the result is recomputed on every read.
        val imageUrl: String?
            get() = Api.imageUrl(userIcon.defaultValue(headimgurl))
    }

    /**
     * The item linked to the activity. integralChange and referencePrice are integers defaulting
     * to 0, so a missing price and a zero price look the same.
     */
    data class Commodity(
        @SerializedName("classify")
        var classify: String? = null,
        @SerializedName("icon1")
        var icon1: String? = null,
        @SerializedName("icon2")
        var icon2: String? = null,
        @SerializedName("integralChange")
        var integralChange: Int? = 0,
        @SerializedName("referencePrice")
        var referencePrice: Int? = 0,
        @SerializedName("simpleText")
        var simpleText: String? = null,
        @SerializedName("title")
        var title: String? = null,
    )

    /**
     * A plain class, unlike its siblings, so it has no generated equals, hashCode, copy or
     * toString. Two instances with equal fields are not equal, and this carries into MyActivity
     * equality.
     */
    class DataManagerment(
        @SerializedName("downloadCount")
        var downloadCount: Int? = 0,
        @SerializedName("exchange")
        var exchange: Int? = 0,
        @SerializedName("exchangePoints")
        var exchangePoints: Int? = 0,
        @SerializedName("icon")
        var icon: String? = null,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("instructionsImg")
        var instructionsImg: String? = null,
        @SerializedName("introduction")
        var introduction: String? = null,
        @SerializedName("thumbsupCount")
        var thumbsupCount: Int? = 0,
        @SerializedName("url")
        var url: String? = null,
        @SerializedName("urlCode")
        var urlCode: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("version")
        var version: String? = null,
    )
}
