/*
 * Stand-in server (see StandInServer): earnings, withdrawal, posters, my activities, my exchanges, fans.
 * seed-earnings.json holds the dictionaries ("keyMaps", by dictType), the changes of coins and money before the run
 * ("coinHistory", "moneyHistory"), "withdrawals", the users' WeChat-account activities with their fans
 * ("popularActivities"), "defaultPosters", the users' activities ("myActivities"), the goods of activity orders
 * ("activityOrders") and exchange orders ("orders"). The seed's "withdrawals", "popularActivities" and "myActivities"
 * are also the run's state: withdrawals and claims change them, other areas may add to them. Orders made in the run
 * are in server.orders, shaped as the seed's "orders" (with userId). The changeType given to addCoins and addMoney is
 * a code of the coin dictionary EnergyChangeType or of the app's money types, or a key of the seed's "changeTypes",
 * which gives its code.
 */
package com.solnevia.readperson.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.abs

fun StandInServer.earningsEndpoints() {
    // a dictionary (code -> name), sent as a JSON string
    on("getKeyMap") { gson.toJson(seedEntry("keyMaps", it.need("dictType"))) }

    // the user's coin changes, newest first: those of the run (before/after worked back from the balance), then the seed's
    on("scoreChange") {
        val user = user(it)
        var after = user.get("starCoin").asInt
        val items = changesOf(coinChanges, user).map { c ->
            val amount = c.get("amount").asInt
            JsonObject().also { item ->
                item.add("userId", user.get("userId"))
                item.addProperty("operType", code(c))
                item.addProperty("changeValue", abs(amount))
                item.addProperty("afterValue", after)
                after -= amount
                item.addProperty("beforeValue", after)
                item.add("createTime", c.get("time"))
            }
        } + history("coinHistory", user)
        gson.toJson(listOf(page("userCoinChangeList", items)))
    }
    // the user's money changes (in 1/10000 yuan), newest first, as scoreChange
    on("moneyChange") {
        val user = user(it)
        var after = user.get("money").asDouble
        val items = changesOf(moneyChanges, user).map { c ->
            val amount = c.get("amount").asDouble
            JsonObject().also { item ->
                item.add("userId", user.get("userId"))
                item.addProperty("changeType", code(c))
                item.addProperty("balance", abs(amount))
                item.addProperty("afterBalance", after)
                after -= amount
                item.addProperty("beforeBalance", after)
                item.add("createTime", c.get("time"))
            }
        } + history("moneyHistory", user)
        page("userBalanceList", items)
    }

    // a withdrawal of one of the launch config's amounts (yuan) to the user's WeChat: taken from the money at once
    on("gotoWithdraw") {
        val user = user(it)
        val amount = it.int("amount")
        val amounts = seed.getAsJsonObject("launchConfig").getAsJsonArray("appServletList")[0].asJsonObject.get("withdrawConfig").asString.split("|")
        if (amount.toString() !in amounts) throw StandInServer.Refusal("提现金额错误")
        if (user.get("openid") == null) throw StandInServer.Refusal("请先绑定微信")
        if (user.get("money").asDouble < amount * 10000.0) throw StandInServer.Refusal("余额不足")
        addMoney(user, -amount * 10000.0, "提现")
        val withdrawals = seed.getAsJsonArray("withdrawals")
        withdrawals.add(JsonObject().also { w ->
            w.addProperty("id", withdrawals.maxOf { o -> o.asJsonObject.get("id").asInt } + 1)
            w.add("userId", user.get("userId"))
            w.addProperty("amount", amount * 10000)
            w.addProperty("approveStatus", 1)
            w.addProperty("memo", "微信提现")
            w.add("createTime", moneyChanges.last().get("time"))
        })
        null
    }
    on("withdrawList") {
        val id = user(it).get("userId").asInt
        val records = list("withdrawals").filter { w -> w.get("userId").asInt == id }.reversed().sortedByDescending { w -> w.get("createTime").asString }
        JsonObject().also { r -> r.add("withdrawList", json(records)) }
    }

    // the posters of the user's activities (of one status and type when given), as [{myActivity: [...]}] in a JSON string
    on("popularList") {
        val id = user(it).get("userId").asInt
        val status = it.params["status"] ?: ""
        val type = it.params["activityType"] ?: ""
        val activities = list("popularActivities").filter { a ->
            a.get("userId").asInt == id && (status.isEmpty() || a.get("status").asString == status) &&
                (type.isEmpty() || a.get("activityType").asString == type)
        }
        // the address is read here as one text
        val posters = activities.map { a ->
            withHelp(a).also { p -> p.getAsJsonObject("userAddress")?.let { ad -> p.addProperty("userAddress", addressKeys.joinToString("") { k -> ad.get(k).asString }) } }
        }
        gson.toJson(JsonArray().also { r -> r.add(JsonObject().also { o -> o.add("myActivity", json(posters)) }) })
    }
    on("defaultPopularList") {
        if (it.need("partencode") != seed.get("partenCode").asString) throw StandInServer.Refusal("渠道不存在")
        gson.toJson(seed.get("defaultPosters"))
    }
    on("wxActivityDetail") { gson.toJson(JsonObject().also { r -> r.add("activityDetail", withHelp(wxActivity(it))) }) }
    on("wxActivityFansList") { gson.toJson(JsonObject().also { r -> r.add("fansList", wxActivity(it).get("fansList")) }) }
    // claiming the gift of an activity in progress whose helpers reached its count, to one of the user's addresses
    on("wxPickup") {
        val activity = wxActivity(it)
        if (activity.get("status").asInt != 1) throw StandInServer.Refusal("活动不在进行中")
        if (activity.getAsJsonArray("fansList").size() < activity.get("userCount").asInt) throw StandInServer.Refusal("助力人数不足")
        val addressId = it.int("addressId")
        val address = addresses.firstOrNull { a -> a.get("id").asInt == addressId && a.get("userId").asInt == activity.get("userId").asInt }
            ?: throw StandInServer.Refusal("地址不存在")
        activity.addProperty("status", 2)
        activity.addProperty("addressId", addressId)
        activity.add("phone", address.get("phone"))
        activity.add("userAddress", JsonObject().also { a ->
            a.add("receiver", address.get("name"))
            addressKeys.forEach { key -> a.add(key, address.get(key)) }
        })
        StandInServer.Answer(null, "0000", "领取成功，等待发货")
    }

    // the user's activities, of one status, type and activity when given
    on("myActivityList") {
        val id = user(it).get("userId").asInt
        val filters = listOf("status" to "status", "type" to "type", "actiId" to "activityId")
            .mapNotNull { (param, field) -> it.params[param]?.takeIf { v -> v.isNotEmpty() }?.let { v -> field to v } }
        val activities = list("myActivities").filter { a -> a.get("userId").asInt == id && filters.all { (field, v) -> a.get(field)?.asString == v } }
        JsonObject().also { r -> r.add("myActivity", json(activities)) }
    }
    // the goods of one activity order of the user, as a JSON string
    on("getActivityGoodsList") {
        val id = user(it).get("userId").asInt
        val orderId = it.int("orderId")
        gson.toJson(list("activityOrders").filter { o -> o.get("userId").asInt == id && o.get("id").asInt == orderId }
            .ifEmpty { throw StandInServer.Refusal("订单不存在") })
    }
    // the user's orders, the run's first (or the one of orderId), as a JSON string
    on("getMyOrders") {
        val id = user(it).get("userId").asInt
        val orderId = it.params["orderId"]
        val mine = (orders.reversed() + list("orders")).filter { o -> o.get("userId").asInt == id }
        gson.toJson(if (orderId == null) mine else mine.filter { o -> o.get("id").asString == orderId }.ifEmpty { throw StandInServer.Refusal("订单不存在") })
    }
}

private val addressKeys = listOf("province", "city", "area", "address")

/** The run's changes of the user, newest first. */
private fun changesOf(changes: List<JsonObject>, user: JsonObject) = changes.filter { c -> c.get("userId") == user.get("userId") }.reversed()

/** The seed's changes of the user before the run. */
private fun StandInServer.history(name: String, user: JsonObject) = list(name).filter { c -> c.get("userId") == user.get("userId") }

/** The dictionary code of a change's type: the type itself when it is a number, else the seed's "changeTypes" code of it. */
private fun StandInServer.code(change: JsonObject): Int? {
    val type = change.get("changeType").asString
    return type.toIntOrNull() ?: seed.getAsJsonObject("changeTypes").get(type)?.asInt
}

private fun StandInServer.page(name: String, items: List<JsonObject>) = JsonObject().also { p ->
    p.addProperty("pageNo", 1)
    p.addProperty("pageSize", items.size)
    p.addProperty("rowCount", items.size)
    p.add(name, json(items))
}

/** The user's WeChat-account activity of the param uActivityId, or a refusal. */
private fun StandInServer.wxActivity(request: StandInServer.Request): JsonObject {
    val id = user(request).get("userId").asInt
    val activityId = request.int("uActivityId")
    return list("popularActivities").firstOrNull { a -> a.get("id").asInt == activityId && a.get("userId").asInt == id }
        ?: throw StandInServer.Refusal("活动不存在")
}

/** An activity as the app reads it: helptotal is the number of its fans. */
private fun withHelp(activity: JsonObject) = activity.deepCopy().also { a ->
    a.addProperty("helptotal", a.getAsJsonArray("fansList").size())
    a.remove("fansList")
}
