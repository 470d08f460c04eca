/*
 * Holds one JSON record that Gson fills field by field. Each @field:SerializedName ties a backing
 * field to a JSON key, so any key missing from the response leaves its property null. The class
 * has no logic of its own; equality, copy and toString come from it being a data class.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

 /**
  * Every property is a nullable var, so callers must null-check each read and may overwrite values
  * after parsing. The poster property is filled from either "poster" or "defaultPostImg"; if a
  * response carries both, Gson keeps whichever it reads last. pullNewActivity is typed Any?, so
  * Gson fills it with a generic map, list, string, number or boolean rather than a typed object.
  */
 data class YBPopularImageM(
        @field:SerializedName("guideUrl")
        var guideUrl: String?,
        @field:SerializedName("id")
        var id: Int?,
        @field:SerializedName("nickname")
        var nickname: String?,
        @field:SerializedName("openid")
        var openid: String?,
        @field:SerializedName("partenCode")
        var partenCode: String?,
        @field:SerializedName("partenName")
        var partenName: String?,
        @field:SerializedName("phone")
        var phone: String?,
        @field:SerializedName(value = "poster",alternate = ["defaultPostImg"])
        var poster: String?,
        @field:SerializedName("pullActivityId")
        var pullActivityId: Int?,
        @field:SerializedName("pullNewActivity")
        var pullNewActivity: Any?,
        @field:SerializedName("startTime")
        var startTime: String?,
        @field:SerializedName("subscribe")
        var subscribe: Int?,
        @field:SerializedName("title")
        var title: String?,
        @field:SerializedName("total")
        var total:Int?,
        @field:SerializedName("unsubscribe")
        var unsubscribe:Int?,
        @field:SerializedName("userId")
        var userId:Int?,
        @field:SerializedName("addressId")
        var addressId:Int?,
        @field:SerializedName("company")
        var company:String?,
        @field:SerializedName("completeTime")
        var completeTime:String?,
        @field:SerializedName("isPromotor")
        var isPromotor:Int?,
        @field:SerializedName("remark")
        var remark:String?,
        @field:SerializedName("statistics")
        var statistics:Int?,
        @field:SerializedName("status")
        var status:Int?,
        @field:SerializedName("trackingNumber")
        var trackingNumber :String?,
        @field:SerializedName("userCount")
        var userCount :Int?,
        @field:SerializedName("helptotal")
        var helptotal :Int?,
        @field:SerializedName("userAddress")
        var userAddress :String?
)
