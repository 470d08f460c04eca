/*
 * Stand-in server (see StandInServer): launch config, app settings, verify codes, login and the user.
 */
package com.solnevia.readperson.server

import com.google.gson.JsonObject
import kotlin.random.Random

fun StandInServer.launchEndpoints() {
    on("bottomConfig") { partner(it); seed.get("launchConfig") }
    on("appSettingInfo") {
        partner(it)
        val config = seed.getAsJsonObject("appSetting").deepCopy()
        config.getAsJsonObject("appConfig").addProperty("protocolWebsite", "$base/pages/protocol.html")
        config
    }
    on("getVerifyCode") {
        val phone = it.need("phone")
        if (!Regex("1\\d{10}").matches(phone)) throw StandInServer.Refusal("手机号格式错误")
        codes[phone] = "%06d".format(Random.nextInt(1_000_000))
        null
    }
    on("login") { request ->
        partner(request, "partencode")
        val phone = request.params["phone"]
        val openid = request.params["openid"]
        when {
            // WeChat sign-in: a bound openid answers its user, an unbound one asks for binding
            phone == null && openid != null ->
                users.firstOrNull { it.get("openid")?.asString == openid }
                    ?: StandInServer.Answer(null, "1111", "请绑定手机号")
            // binding a phone to a WeChat profile: a failure is answered as 2222
            phone != null && openid != null -> {
                if (!checkCode(phone, request.need("messageRand"))) throw StandInServer.Refusal("验证码错误", "2222", true)
                val user = userOfPhone(phone)
                user.addProperty("openid", openid)
                listOf("city", "country", "language", "province", "headimgurl", "nickname").forEach { key ->
                    request.params[key]?.let { user.addProperty(key, it) }
                }
                request.params["gender"]?.toIntOrNull()?.let { user.addProperty("sex", it) }
                user
            }
            else -> {
                if (!checkCode(request.need("phone"), request.need("messageRand"))) throw StandInServer.Refusal("验证码错误")
                userOfPhone(phone!!)
            }
        }
    }
    on("getUserInfo") { user(it) }
}

/** The partner code the app sends must be the seed's. */
private fun StandInServer.partner(request: StandInServer.Request, param: String = "partenCode") {
    if (request.need(param) != seed.get("partenCode").asString) throw StandInServer.Refusal("渠道不存在")
}

/** A verify code is good once. */
private fun StandInServer.checkCode(phone: String, code: String): Boolean = (codes[phone] == code).also { if (it) codes.remove(phone) }

/** The user of a phone; a new phone makes a new user with a new userId. */
private fun StandInServer.userOfPhone(phone: String): JsonObject =
    users.firstOrNull { it.get("phone")?.asString == phone } ?: JsonObject().also { user ->
        user.addProperty("userId", (users.maxOfOrNull { it.get("userId").asInt } ?: 0) + 1)
        user.addProperty("phone", phone)
        user.addProperty("starCoin", 0)
        user.addProperty("money", 0f)
        user.addProperty("isGiveCoin", 0)
        users.add(user)
    }
