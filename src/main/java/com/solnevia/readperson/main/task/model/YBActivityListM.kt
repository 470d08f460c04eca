/*
 * Holds a parsed server reply as two lists of activities, each activity nesting one commodity and
 * one data record, for Gson to fill from JSON. Gson matches each JSON key to the string in
 * @SerializedName, so a Kotlin property can be renamed freely, but the annotation string must stay
 * exactly as the server spells it, including "unStartactivityList" and "dataManagerment". Every
 * constructor parameter in all four classes has a default, so Kotlin also emits a no-argument
 * constructor, which Gson uses. As a result, a key missing from the JSON keeps its default (empty
 * list, 0, 0f or ""), but a key sent as JSON null sets the property to null, which is why every
 * property is nullable and readers must still null-check.
 */
package com.solnevia.readperson.main.task.model

import com.google.gson.annotations.SerializedName

/**
 * Only activityList and unStartactivityList are read from the top-level object; any other key is
 * ignored. Activity and Commodity are data classes, but DataManagerment is a plain class, so it
 * has no generated equals, hashCode, toString or copy and compares by identity. So two Activity
 * objects parsed from identical JSON are equal only if dataManagerment is null in both. With a
 * non-null record on each side, say downloadCount 5, they differ, because each holds its own
 * DataManagerment instance. A copy() of an Activity shares the same Commodity and DataManagerment
 * objects rather than duplicating them.
 */
data class YBActivityListM(
    @SerializedName("activityList") var activityList: List<Activity>? = emptyList()
    ,@SerializedName("unStartactivityList") var unStartactivityList: List<Activity>? = emptyList()
) {
    /**
     * activityDuration : 1
     * background :
     * comment :
     * commentWidth :
     * commodity : {"buyPatterns":0,"classify":"","icon1":"","icon2":"","id":0,"integral":0,"integralChange":0,
     * "originalPrice":0,"originalPriceDiscount":0,"referencePrice":0,"saleNumber":0,"title":"","simpleText":""}
     * commodityId : 0
     * commodityName :
     * commonProblem :
     * commonProblemWidth :
     * dataManagerment : {"downloadCount":0,"exchange":0,"exchangePoints":0,"icon":"","id":0,
     * "instructionsImg":"","introduction":"","thumbsupCount":0,"url":"","urlCode":"","version":""}
     * description :
     * detail :
     * detailWidth :
     * endTime :
     * giftType : 1
     * id : 0
     * imgPath :
     * remark :
     * rule :
     * ruleWidth :
     * sendObject : 0
     * startTime :
     * title :
     * url :
     * userCount : 0
     */

    data class Activity(
        @SerializedName("activityDuration")
        var activityDuration: Int? = 0,
        @SerializedName("background")
        var background: String? = "",
        @SerializedName("comment")
        var comment: String? = "",
        @SerializedName("commentWidth")
        var commentWidth: String? = "",
        @SerializedName("commodity")
        var commodity: Commodity? = Commodity(),
        @SerializedName("commodityId")
        var commodityId: Int? = 0,
        @SerializedName("commodityName")
        var commodityName: String? = "",
        @SerializedName("commonProblem")
        var commonProblem: String? = "",
        @SerializedName("commonProblemWidth")
        var commonProblemWidth: String? = "",
        @SerializedName("dataManagerment")
        var dataManagerment: DataManagerment? = DataManagerment(),
        @SerializedName("description")
        var description: String? = "",
        @SerializedName("detail")
        var detail: String? = "",
        @SerializedName("detailWidth")
        var detailWidth: String? = "",
        @SerializedName("endTime")
        var endTime: String? = "",
        @SerializedName("giftType")
        var giftType: Int? = 0,
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("imgPath")
        var imgPath: String? = "",
        @SerializedName("remark")
        var remark: String? = "",
        @SerializedName("rule")
        var rule: String? = "",
        @SerializedName("ruleWidth")
        var ruleWidth: String? = "",
        @SerializedName("sendObject")
        var sendObject: Int? = 0,
        @SerializedName("startTime")
        var startTime: String? = "",
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("userCount")
        var userCount: Int? = 0
    )

    /**
     * buyPatterns : 0
     * classify :
     * icon1 :
     * icon2 :
     * id : 0
     * integral : 0
     * integralChange : 0
     * originalPrice : 0
     * originalPriceDiscount : 0
     * referencePrice : 0
     * saleNumber : 0
     * title :
     * simpleText:
     */

    data class Commodity(
        @SerializedName("buyPatterns")
        var buyPatterns: Int? = 0,
        @SerializedName("classify")
        var classify: String? = "",
        @SerializedName("icon1")
        var icon1: String? = "",
        @SerializedName("icon2")
        var icon2: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("integral")
        var integral: Int? = 0,
        @SerializedName("integralChange")
        var integralChange: Int? = 0,
        @SerializedName("originalPrice")
        var originalPrice: Float? = 0f,
        @SerializedName("originalPriceDiscount")
        var originalPriceDiscount: Float? = 0f,
        @SerializedName("referencePrice")
        var referencePrice: Float? = 0f,
        @SerializedName("saleNumber")
        var saleNumber: Int? = 0,
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("receivedCount")
        var receivedCount: Int? = 0,
        @SerializedName("simpleText")
        var simpleText: String? = ""
    )

    /**
     * downloadCount : 0
     * exchange : 0
     * exchangePoints : 0
     * icon :
     * id : 0
     * instructionsImg :
     * introduction :
     * thumbsupCount : 0
     * url :
     * urlCode :
     * version :
     */

    class DataManagerment(
        @SerializedName("downloadCount")
        var downloadCount: Int? = 0,
        @SerializedName("exchange")
        var exchange: Int? = 0,
        @SerializedName("exchangePoints")
        var exchangePoints: Int? = 0,
        @SerializedName("icon")
        var icon: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("instructionsImg")
        var instructionsImg: String? = "",
        @SerializedName("introduction")
        var introduction: String? = "",
        @SerializedName("thumbsupCount")
        var thumbsupCount: Int? = 0,
        @SerializedName("url")
        var url: String? = "",
        @SerializedName("urlCode")
        var urlCode: String? = "",
        @SerializedName("version")
        var version: String? = ""
    )
}
