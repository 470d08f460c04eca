/*
 * Stand-in server (see StandInServer): materials, goods, search, free-gift activities.
 * seed-exchange.json holds the "materials" (their download and browse counts change in the run), the "goods", the
 * free-gift activities ("giftActivities") and the share background "infoMain"; it adds the user's activity of this
 * area to earnings' "myActivities". An exchange takes the coins and adds an order to server.orders (shaped as the
 * seed's "orders"); joining adds to "myActivities"; a claim marks the promoter's detail claimed (winState 3) and adds
 * an order: a material to server.orders, goods to "activityOrders".
 */
package com.solnevia.readperson.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date

fun StandInServer.exchangeEndpoints() {
    // a material, with isPay 1 when the user has it, as a JSON string
    on("dataDownloadDetail") {
        val user = user(it)
        val material = material(it.int("commodityId"))
        gson.toJson(material.deepCopy().also { m -> m.addProperty("isPay", if (owns(user, material)) 1 else 0) })
    }
    // a view (dataType 5) or a download (6) of a material
    on("actionRecord") {
        user(it)
        val material = material(it.int("dataId"))
        val field = when (it.int("dataType")) {
            5 -> "browseCount"
            6 -> "downloadCount"
            else -> throw StandInServer.Refusal("参数dataType错误")
        }
        material.addProperty(field, material.get(field).asInt + 1)
        null
    }
    // the materials of the filters given, newest first, a page of sizeCount after the updateTime dateTime, as a JSON string
    on("dataDownloadList") { request ->
        val size = request.int("sizeCount")
        val after = request.params["dateTime"].orEmpty()
        val filters = listOf("gradeId", "dataTypeId", "dataLableId", "dataLevel", "version").filter { !request.params[it].isNullOrEmpty() }
        gson.toJson(list("materials").filter { m ->
            filters.all { f -> m.get(f)?.asString == request.params[f] } && m.get("title").asString.contains(request.params["title"].orEmpty()) &&
                (after.isEmpty() || m.get("updateTime").asString < after)
        }.sortedByDescending { m -> m.get("updateTime").asString }.take(size))
    }
    on("goodsDetail") {
        user(it)
        val id = it.int("commodityId")
        gson.toJson(list("goods").firstOrNull { g -> g.get("id").asInt == id } ?: throw StandInServer.Refusal("商品不存在"))
    }
    // goods (giftType 1, commodityNum of them to one of the user's addresses) or a material (2) for coins
    on("exchange") { request ->
        val user = user(request)
        val id = request.int("commodityId")
        val giftType = request.int("giftType")
        val order = JsonObject()
        val cost = when (giftType) {
            1 -> {
                val goods = list("goods").firstOrNull { g -> g.get("id").asInt == id } ?: throw StandInServer.Refusal("商品不存在")
                val count = request.int("commodityNum")
                if (count < 1) throw StandInServer.Refusal("参数commodityNum错误")
                order.addProperty("orderNum", count)
                order.add("commodity", JsonObject().also { c -> listOf("title", "simpleText", "icon2").forEach { k -> c.add(k, goods.get(k)) } })
                order.add("userAddress", address(user, request.int("addressId")))
                goods.get("integral").asInt * count
            }
            2 -> {
                val material = material(id)
                if (owns(user, material)) throw StandInServer.Refusal("您已兑换过这份资料")
                order.addProperty("orderNum", 1)
                order.add("dataManagerment", JsonObject().also { d -> d.add("title", material.get("title")) })
                material.get("exchangePoints").asInt
            }
            else -> throw StandInServer.Refusal("参数giftType错误")
        }
        if (user.get("starCoin").asInt < cost) throw StandInServer.Refusal("金币不足")
        addCoins(user, -cost, if (giftType == 1) "兑换商品" else "兑换资料")
        addOrder(user, id, giftType, cost, order)
        null
    }

    // the activities in progress and those not started yet
    on("getActivityList") {
        val now = now()
        JsonObject().also { r ->
            r.add("activityList", json(list("giftActivities").filter { a -> a.get("startTime").asString <= now && a.get("endTime").asString > now }))
            r.add("unStartactivityList", json(list("giftActivities").filter { a -> a.get("startTime").asString > now }))
        }
    }
    on("getActivityDetail") { JsonObject().also { r -> r.add("activity", giftActivity(it.int("id"))) } }
    // joining an activity in progress: the user becomes the promoter of a new entry of "myActivities", sent as a JSON string
    on("createActivity") {
        val user = user(it)
        val activity = giftActivity(it.int("activityId"))
        val now = now()
        if (activity.get("startTime").asString > now || activity.get("endTime").asString <= now) throw StandInServer.Refusal("活动不在进行中")
        val mine = seed.getAsJsonArray("myActivities").map { a -> a.asJsonObject }
        if (mine.any { a -> a.get("userId") == user.get("userId") && a.get("activityId") == activity.get("id") }) throw StandInServer.Refusal("您已参加该活动")
        val joined = JsonObject()
        joined.addProperty("id", mine.maxOf { a -> a.get("id").asInt } + 1)
        joined.add("userId", user.get("userId"))
        joined.add("activityId", activity.get("id"))
        joined.addProperty("type", 1)
        joined.addProperty("status", 1)
        joined.addProperty("startTime", now)
        joined.add("validTime", activity.get("endTime"))
        joined.addProperty("orderId", 0)
        joined.add("activity", activity)
        listOf("commodity", "dataManagerment").forEach { k -> activity.get(k)?.let { v -> joined.add(k, v) } }
        joined.add("activityDetailList", JsonArray().also { list ->
            list.add(JsonObject().also { d ->
                d.addProperty("id", mine.flatMap { a -> a.getAsJsonArray("activityDetailList").map { e -> e.asJsonObject.get("id").asInt } }.maxOf { n -> n } + 1)
                d.add("userId", user.get("userId"))
                d.addProperty("isPromoter", 1)
                d.addProperty("winState", 1)
                d.add("nickname", user.get("userName") ?: user.get("nickname"))
            })
        })
        seed.getAsJsonArray("myActivities").add(joined)
        gson.toJson(joined)
    }
    // claiming the gift of the user's activity whose helpers reached its count (goods to one of the user's addresses)
    on("getActGoods") { request ->
        val user = user(request)
        val detailId = request.int("detailId")
        val joined = list("myActivities").firstOrNull { a ->
            a.get("userId") == user.get("userId") && a.getAsJsonArray("activityDetailList").any { d -> d.asJsonObject.get("id").asInt == detailId }
        } ?: throw StandInServer.Refusal("活动不存在")
        val details = joined.getAsJsonArray("activityDetailList").map { d -> d.asJsonObject }
        val promoter = details.first { d -> d.get("id").asInt == detailId }
        val activity = giftActivity(joined.get("activityId").asInt)
        if (promoter.get("isPromoter").asInt != 1) throw StandInServer.Refusal("活动不存在")
        if (details.count { d -> d.get("isPromoter").asInt != 1 } < activity.get("userCount").asInt) throw StandInServer.Refusal("助力人数不足")
        if (promoter.get("winState").asInt == 3) throw StandInServer.Refusal("礼品已领取")
        if (activity.get("giftType").asInt == 1) {
            val address = address(user, request.int("addressId"))
            val orders = seed.getAsJsonArray("activityOrders")
            val order = address.deepCopy()
            order.addProperty("id", orders.maxOf { o -> o.asJsonObject.get("id").asInt } + 1)
            order.add("userId", user.get("userId"))
            order.add("title", activity.get("title"))
            order.add("commodityName", activity.getAsJsonObject("commodity").get("title"))
            order.add("commodityImg", activity.getAsJsonObject("commodity").get("icon1"))
            orders.add(order)
            joined.add("orderId", order.get("id"))
        } else {
            val material = activity.getAsJsonObject("dataManagerment")
            addOrder(user, material.get("id").asInt, 2, 0, JsonObject().also { o ->
                o.addProperty("orderNum", 1)
                o.add("dataManagerment", JsonObject().also { d -> d.add("title", material.get("title")) })
            })
        }
        promoter.addProperty("winState", 3)
        activity.addProperty("sendObject", activity.get("sendObject").asInt + 1)
        null
    }
}

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

private fun StandInServer.material(id: Int) = list("materials").firstOrNull { it.get("id").asInt == id } ?: throw StandInServer.Refusal("资料不存在")

private fun StandInServer.giftActivity(id: Int) = list("giftActivities").firstOrNull { it.get("id").asInt == id } ?: throw StandInServer.Refusal("活动不存在")

/** Whether the user has the material: a free one, or one of the user's orders (the run's or the seed's). */
private fun StandInServer.owns(user: JsonObject, material: JsonObject) = material.get("exchangePoints").asInt == 0 ||
    (orders + list("orders")).any { it.get("userId") == user.get("userId") && it.get("giftType").asInt == 2 && it.get("commodityId") == material.get("id") }

/** One of the user's addresses, as an order's userAddress, or a refusal. */
private fun StandInServer.address(user: JsonObject, id: Int): JsonObject {
    val address = addresses.firstOrNull { it.get("id").asInt == id && it.get("userId") == user.get("userId") } ?: throw StandInServer.Refusal("请选择收货地址")
    return JsonObject().also { a ->
        a.add("receiver", address.get("receiver") ?: address.get("name"))
        listOf("phone", "province", "city", "area", "address").forEach { k -> a.add(k, address.get(k)) }
    }
}

/** Adds the order to server.orders, with the next id after the run's and the seed's orders. */
private fun StandInServer.addOrder(user: JsonObject, commodityId: Int, giftType: Int, integral: Int, order: JsonObject) {
    order.addProperty("id", (orders + list("orders")).maxOf { it.get("id").asInt } + 1)
    order.add("userId", user.get("userId"))
    order.addProperty("commodityId", commodityId)
    order.addProperty("giftType", giftType)
    order.addProperty("integral", integral)
    order.addProperty("completeTime", now())
    orders.add(order)
}
