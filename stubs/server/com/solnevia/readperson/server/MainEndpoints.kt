/*
 * Stand-in server (see StandInServer): main shell, home/news/mine tabs, dialogs, web pages.
 * getAppsMsg, getShareBg and getRule answer from the seed's "appsMsg" (by locationLabel), "shareBg" (by pagename)
 * and "rules" (by dataType): each area's seed file adds its own entries there. getTweets answers the seed's
 * "tweets" entry of the tweetsKey, getTweetsList the seed's "tweetsList" rows: other areas add theirs there too.
 */
package com.solnevia.readperson.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StandInServer.mainEndpoints() {
    on("getAppsMsg") { seedEntry("appsMsg", it.need("locationLabel")) }
    on("getShareBg") { seedEntry("shareBg", it.need("pagename")) }
    on("getRule") { seedEntry("rules", it.need("dataType")) }

    // the login reward: offered while the user has not had it, granted once by the confirm
    on("checkLoginScore") { if (user(it).get("isGiveCoin")?.asInt == 1) 0 else seed.get("loginReward").asInt }
    on("loginConfirmScore") {
        val user = user(it)
        if (user.get("isGiveCoin")?.asInt == 1) return@on 0
        val reward = seed.get("loginReward").asInt
        addCoins(user, reward, "登录奖励")
        user.addProperty("isGiveCoin", 1)
        reward
    }

    on("getBannerList") {
        partnerOf(it)
        JsonObject().also { result -> result.add("bannerList", json(list("banners").sortedBy { b -> b.get("sort")?.asInt ?: 0 })) }
    }

    // the tag list and the columns of one tweetsKey at one location
    on("getTweets") {
        partnerOf(it)
        val location = it.need("locationLabel")
        val entry = seed.getAsJsonObject("tweets")?.getAsJsonObject(it.need("tweetsKey")) ?: throw StandInServer.Refusal("数据不存在")
        JsonObject().also { result ->
            result.add("tweetsTypeList", entry.get("tweetsTypeList"))
            result.add("tweetsColumnList", json(entry.getAsJsonArray("tweetsColumnList").map { c -> c.asJsonObject }
                .filter { c -> c.get("locationLabel")?.asString == location }))
        }
    }
    // the rows of a tweetsKey, of one tag (all tags when tweetsType2 is empty), at most sizeCount of them
    on("getTweetsList") {
        val key = it.need("tweetsKey")
        val tag = it.params["tweetsType2"] ?: ""
        val rows = list("tweetsList").filter { t -> t.get("tweetsKey").asString == key && (tag.isEmpty() || t.get("tweetsType2").asString == tag) }
        JsonObject().also { result -> result.add("tweetsList", json(rows.take(it.int("sizeCount")))) }
    }

    // the friends the user brought in
    on("getMyFriendList") {
        val id = user(it).get("userId").asInt
        val friends = list("friends").filter { f -> f.get("inviterId").asInt == id }
        JsonObject().also { result ->
            result.addProperty("rowCount", friends.size)
            result.add("userChildList", json(friends))
        }
    }
    // the user's fans per activity and their totals, sent as a JSON string
    on("getFansTotalList") {
        val id = user(it).get("userId").asInt
        val activities = list("fans").filter { f -> f.get("userId").asInt == id }.map { f ->
            f.deepCopy().also { a ->
                a.addProperty("onesubscribe", a.getAsJsonArray("oneFansList")?.size() ?: 0)
                a.addProperty("twosubscribe", a.getAsJsonArray("twoFansList")?.size() ?: 0)
            }
        }
        val one = activities.sumOf { a -> a.get("onesubscribe").asInt }
        val two = activities.sumOf { a -> a.get("twosubscribe").asInt }
        val result = JsonObject()
        result.addProperty("onetotal", one)
        result.addProperty("twototal", two)
        result.addProperty("total", one + two)
        result.add("ActivityFansTotal", JsonArray().also { a -> activities.forEach { f -> a.add(f) } })
        gson.toJson(result)
    }
}

/** The seed's entry [key] of the object [name], or a refusal when there is none. */
fun StandInServer.seedEntry(name: String, key: String) =
    seed.getAsJsonObject(name)?.get(key) ?: throw StandInServer.Refusal("数据不存在")

/** The partner code the app sends must be the seed's. */
private fun StandInServer.partnerOf(request: StandInServer.Request) {
    if (request.need("partenCode") != seed.get("partenCode").asString) throw StandInServer.Refusal("渠道不存在")
}
