/*
 * Stand-in server (see StandInServer): profile, settings, addresses, customer service, guides, words, sign-in.
 * Seed (seed-mine.json): "customers", "appVersions", "words", "signCoinRule"; the guides are rules "6". Addresses
 * go to the server's `addresses` ({id, userId, name = receiver, receiver, phone, province, city, area, address});
 * sign-ins, word feedback and avatars of the run to [mine].
 */
package com.solnevia.readperson.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.util.WeakHashMap

/**
 * What users do here in one run: sign-ins {userId, date, coins}, word feedback {userId, dataId, dataType, description}
 * and the avatars uploaded (by path).
 */
class MineRecords {
    val signIns = mutableListOf<JsonObject>()
    val feedback = mutableListOf<JsonObject>()
    val uploads = LinkedHashMap<String, ByteArray>()
}

private val records = WeakHashMap<StandInServer, MineRecords>()
val StandInServer.mine: MineRecords get() = synchronized(records) { records.getOrPut(this) { MineRecords() } }

fun StandInServer.mineEndpoints() {
    on("uploadInfo") { request ->
        val user = user(request)
        val sex = request.int("sex")
        if (sex != 1 && sex != 2) throw StandInServer.Refusal("性别错误")
        val birthDay = request.params["birthDay"] ?: ""
        if (birthDay.isNotEmpty() && runCatching { LocalDate.parse(birthDay) }.isFailure) throw StandInServer.Refusal("生日格式错误")
        user.addProperty("userName", request.need("userName"))
        user.addProperty("sex", sex)
        user.addProperty("birthDay", birthDay)
        request.files["iconFile"]?.let { file ->
            val path = "/upload/icon-${mine.uploads.size + 1}.jpg"
            mine.uploads[path] = file
            user.addProperty("userIcon", path)
        }
        null
    }
    on("checkVersion") { request ->
        val partner = request.need("partenCode")
        val newest = list("appVersions").filter { it.get("partenCode").asString == partner }
            .maxByOrNull { it.get("appVersion").asString } ?: throw StandInServer.Refusal("没有版本信息")
        gson.toJson(JsonObject().also { it.add("appUpgradeDetail", newest) })
    }
    on("customerService") { request ->
        val partner = request.need("partenCode")
        JsonObject().also { result ->
            result.add("customerList", json(list("customers").filter { it.get("partenCode").asString == partner && it.get("status").asInt == 1 }
                .sortedBy { it.get("sort").asInt }))
        }
    }
    on("getAddressList") { request ->
        val id = user(request).get("userId").asInt
        gson.toJson(addresses.filter { it.get("userId").asInt == id })
    }
    on("addAddress") { request ->
        val user = user(request)
        val phone = request.need("phone")
        if (!Regex("1\\d{10}").matches(phone)) throw StandInServer.Refusal("手机号格式错误")
        val address = JsonObject()
        address.addProperty("id", (addresses.maxOfOrNull { it.get("id").asInt } ?: 0) + 1)
        address.add("userId", user.get("userId"))
        address.addProperty("name", request.need("receiver"))
        address.addProperty("receiver", request.need("receiver"))
        address.addProperty("phone", phone)
        listOf("province", "city", "area", "address").forEach { address.addProperty(it, request.need(it)) }
        addresses.add(address)
        null
    }
    on("getTotalWordsList") { request ->
        user(request)
        val version = request.need("questionnaireForm.version")
        val grade = request.int("questionnaireForm.grade")
        val unitLevel = request.need("questionnaireForm.unitLevel")
        val units = list("words").filter {
            it.get("version").asString == version && it.get("grade").asInt == grade && it.get("unitLevel").asString == unitLevel
        }.groupBy { it.get("lesson").asString }.map { (lesson, words) ->
            JsonObject().also { unit ->
                listOf("version", "grade", "unitLevel", "unit").forEach { unit.add(it, words[0].get(it)) }
                unit.addProperty("lesson", lesson)
                unit.add("chineseLibraryList", json(words))
            }
        }
        JsonObject().also { it.add("unitList", json(units)) }
    }
    on("getWordsDetail") { request ->
        val text = request.need("words")
        val word = list("words").firstOrNull { it.get("words").asString == text } ?: throw StandInServer.Refusal("没有找到“$text”")
        JsonObject().also { it.add("wordsInfo", word) }
    }
    on("wordsFeedback") { request ->
        val user = user(request)
        val dataId = request.int("dataId")
        if (request.need("dataType") != "chinese_library" || list("words").none { it.get("wordsId").asInt == dataId }) {
            throw StandInServer.Refusal("反馈的内容不存在")
        }
        mine.feedback.add(JsonObject().also {
            it.add("userId", user.get("userId"))
            it.addProperty("dataId", dataId)
            it.addProperty("dataType", "chinese_library")
            it.addProperty("description", request.need("description"))
        })
        null
    }
    on("signUpCheck") { request -> gson.toJson(signInfo(user(request, "queryForm.userId"))) }
    on("signUp") { request ->
        val user = user(request, "queryForm.userId")
        val info = signInfo(user)
        if (info.get("signMaxDate").asString == LocalDate.now().toString()) {
            StandInServer.Answer(null, "1001", "今日已签到")
        } else {
            // the day of the week's row this sign-in takes: one after the streak, a new week after seven days
            val coins = seed.get("signCoinRule").asString.split(",")[info.get("signSize").asInt].toInt()
            addCoins(user, coins, "signIn")
            mine.signIns.add(JsonObject().also {
                it.add("userId", user.get("userId"))
                it.addProperty("date", LocalDate.now().toString())
                it.addProperty("coins", coins)
            })
            StandInServer.Answer(null, "0000", "签到成功，获得${coins}金币")
        }
    }
}

/**
 * The user's sign state: signSize is the run of days signed in a row up to today or yesterday, counted in weeks of
 * seven (a full week is 0); signMaxDate the last day signed; coinRule the coins of days 1 to 7.
 */
private fun StandInServer.signInfo(user: JsonObject): JsonObject {
    val days = mine.signIns.filter { it.get("userId") == user.get("userId") }.map { LocalDate.parse(it.get("date").asString) }.toSet()
    val last = days.maxOrNull()
    var run = 0
    if (last != null && !last.isBefore(LocalDate.now().minusDays(1))) {
        while (days.contains(last.minusDays(run.toLong()))) run++
    }
    return JsonObject().also {
        it.addProperty("signSize", run % 7)
        it.addProperty("signTotalCount", days.size)
        it.addProperty("signMaxDate", last?.toString() ?: "")
        it.add("coinRule", seed.get("signCoinRule"))
    }
}
