/*
 * Holds a user profile that Gson fills from JSON, mapping each key named in @SerializedName to a
 * nullable property that stays null when the key is absent. The two computed getters at the end
 * derive a display name and an avatar URL from these fields, with fallbacks chosen through
 * defaultValue. Because they are getters without backing fields, they are recomputed on every read
 * and follow any later change to the mutable properties.
 */
package com.solnevia.readperson.launch.model

import com.google.gson.annotations.SerializedName
import com.solnevia.readperson.config.Api
import com.solnevia.readperson.utils.defaultValue
import com.solnevia.readperson.utils.mobileToSecret

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. The
 * generated equals, hashCode and copy cover all constructor properties, so mutating one changes
 * the hash of the object.
 */
data class YBLoginUserM(

	@SerializedName("appOpenid")
	var appOpenid: String? = null,

	@SerializedName("birthDay")
	var birthDay: String? = null,

	@SerializedName("city")
	var city: String? = null,

	@SerializedName("country")
	var country: String? = null,

	@SerializedName("cutoffTime")
	var cutoffTime: String? = null,

	@SerializedName("headimgurl")
	var headimgurl: String? = null,

	@SerializedName("isGiveCoin")
	var isGiveCoin: Int? = null,

	@SerializedName("language")
	var language: String? = null,

	@SerializedName("lastLoginTime")
	var lastLoginTime: String? = null,

	@SerializedName("memberType")
	var memberType: Int? = null,

	@SerializedName("money")
	var money: Float? = null,

	@SerializedName("nickname")
	var nickname: String? = null,

	@SerializedName("openid")
	var openid: String? = null,

	@SerializedName("phone")
	var phone: String? = null,

	@SerializedName("practiceCount")
	var practiceCount: Int? = null,

	@SerializedName("province")
	var province: String? = null,

	@SerializedName("regTime")
	var regTime: String? = null,

	@SerializedName("sex")
	var sex: Int? = null,

	@SerializedName("starCoin")
	var starCoin: Int? = null,

	@SerializedName("superiorId")
	var superiorId: Int? = null,

	@SerializedName("tempWithDraw")
	var tempWithDraw: Int? = null,

	@SerializedName("userIcon")
	var userIcon: String? = null,

	@SerializedName("userId")
	var userId: Int? = null,

	@SerializedName("userName")
	var userName: String? = null,

	@SerializedName("vipLevel")
	var vipLevel: Int? = null,

	@SerializedName("vipTime")
	var vipTime: String? = null,

	@SerializedName("yearCardCount")
	var yearCardCount: Int? = null,

	@SerializedName("isWithdraw")
	var isWithdraw: Int? = null
) {
    /**
     * Display name: user name, else nickname, else the masked phone number.
     */
    val name get() = userName.defaultValue(nickname.defaultValue(phone.mobileToSecret()))

    /**
     * Avatar URL built from the user icon, falling back to the head image URL.
     */
    val imageUrl get() = Api.imageUrl(userIcon.defaultValue(headimgurl))
}
