/*
 * Stand-in for the app's own server, which cannot be had here. One HTTP server on a free port of this
 * machine, started in-process by the tests and by the start class; start() points Api's base (the system
 * property "readperson.server") at it. Each endpoint is the last path segment of the request URL. Answers
 * come in the envelope Network parses (checkResult: allowed, resultCode, resultMessage, resultObject), each
 * computed from the request and the data: seed.json beside this file holds what the screens show, and what
 * users do lives in memory for the run. A wrong code, an unknown id or a missing param is refused
 * (allowed: false with a message). An image path the seed names (/img/...) is answered with a placeholder
 * drawn here, and an uploaded path with the bytes uploaded.
 */
package com.solnevia.readperson.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import javax.imageio.ImageIO

class StandInServer {
    /** A refusal: answered with allowed false, or allowed true and [code] where the app reads the code. */
    class Refusal(message: String, val code: String = "9999", val allowed: Boolean = false) : Exception(message)

    /** An answer with a result code of its own. */
    class Answer(val result: Any?, val code: String, val message: String)

    /** A body sent as it is, without the envelope (the endpoints the app reads with getNormal). */
    class Bare(val body: Any?)

    class Request(val params: Map<String, String>, val files: Map<String, ByteArray>) {
        /** The param, or a refusal when it is missing. */
        fun need(name: String): String = params[name]?.takeIf { it.isNotEmpty() } ?: throw Refusal("缺少参数$name")
        fun int(name: String): Int = need(name).toIntOrNull() ?: throw Refusal("参数${name}错误")
    }

    val gson = Gson()
    /** seed.json and each area's seed file, merged: objects key by key, lists one after the other. */
    val seed: JsonObject = JsonObject().also { seed ->
        listOf("seed", "seed-main", "seed-listen", "seed-home", "seed-book", "seed-read", "seed-mine", "seed-earnings", "seed-exchange")
            .forEach { merge(seed, javaClass.getResourceAsStream("/$it.json")!!.reader(Charsets.UTF_8).use { r -> JsonParser().parse(r).asJsonObject }) }
    }
    private val endpoints = HashMap<String, (Request) -> Any?>()
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val base: String get() = "http://127.0.0.1:${http.address.port}"

    /** Everything a user does in this run. */
    val users: MutableList<JsonObject> = seed.getAsJsonArray("users").map { it.asJsonObject.deepCopy() }.toMutableList()
    val codes = HashMap<String, String>()

    /** Orders made in the run (exchanges, claims), read back by the order lists; and the users' addresses. */
    val orders = mutableListOf<JsonObject>()
    val addresses = mutableListOf<JsonObject>()

    /** Coin and money changes of the run, newest last: {userId, amount, changeType, time}. */
    val coinChanges = mutableListOf<JsonObject>()
    val moneyChanges = mutableListOf<JsonObject>()

    init {
        launchEndpoints()
        mainEndpoints()
        listenEndpoints()
        homeEndpoints()
        bookEndpoints()
        readEndpoints()
        mineEndpoints()
        earningsEndpoints()
        exchangeEndpoints()
        http.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
    }

    fun on(name: String, handler: (Request) -> Any?) {
        endpoints[name] = handler
    }

    fun start(): StandInServer {
        http.start()
        System.setProperty("readperson.server", base)
        return this
    }

    fun stop() = http.stop(0)

    fun user(request: Request, param: String = "userId"): JsonObject {
        val id = request.int(param)
        return users.firstOrNull { it.get("userId").asInt == id } ?: throw Refusal("用户不存在")
    }

    /** Adds [amount] coins to the user (a negative amount takes them) and records the change. */
    fun addCoins(user: JsonObject, amount: Int, changeType: String) {
        user.addProperty("starCoin", user.get("starCoin").asInt + amount)
        coinChanges.add(change(user, amount, changeType))
    }

    /** Adds [amount] money to the user (a negative amount takes it) and records the change. */
    fun addMoney(user: JsonObject, amount: Double, changeType: String) {
        user.addProperty("money", user.get("money").asDouble + amount)
        moneyChanges.add(change(user, amount, changeType))
    }

    private fun change(user: JsonObject, amount: Number, changeType: String) = JsonObject().also {
        it.add("userId", user.get("userId"))
        it.addProperty("amount", amount)
        it.addProperty("changeType", changeType)
        it.addProperty("time", java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(java.util.Date()))
    }

    private fun merge(into: JsonObject, from: JsonObject) {
        for ((key, value) in from.entrySet()) {
            val old = into.get(key)
            when {
                old is JsonObject && value is JsonObject -> merge(old, value)
                old is com.google.gson.JsonArray && value is com.google.gson.JsonArray -> old.addAll(value)
                else -> into.add(key, value)
            }
        }
    }

    /** The seed's list under [name], as objects. */
    fun list(name: String): List<JsonObject> = seed.getAsJsonArray(name).map { it.asJsonObject }

    fun json(value: Any?): JsonElement = gson.toJsonTree(value)

    private fun answer(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfterLast('/')
        // the web pages the app shows (agreements and the like)
        if (exchange.requestURI.path.startsWith("/pages/")) return send(exchange, seed.getAsJsonObject("pages").get(name)?.asString ?: "", "text/html")
        if (exchange.requestURI.path.startsWith("/img/")) return send(exchange, placeholder(exchange.requestURI.path), "image/png")
        synchronized(this) { mine.uploads[exchange.requestURI.path] }?.let { return send(exchange, it, "image/jpeg") }
        val data = exchange.requestBody.readBytes()
        val request = Request(readParams(exchange, data), HashMap())
        val handler = endpoints[name]
        val body: String = synchronized(this) {
            try {
                if (handler == null) throw Refusal("接口不存在")
                when (val result = handler(readFiles(exchange, data, request))) {
                    is Bare -> if (result.body is String) result.body else gson.toJson(result.body)
                    is Answer -> envelope(true, result.code, result.message, result.result)
                    else -> envelope(true, "0000", "成功", result)
                }
            } catch (refusal: Refusal) {
                envelope(refusal.allowed, refusal.code, refusal.message ?: "", null)
            }
        }
        send(exchange, body, "application/json")
    }

    private fun send(exchange: HttpExchange, body: String, type: String) = send(exchange, body.toByteArray(Charsets.UTF_8), "$type; charset=utf-8")

    private fun send(exchange: HttpExchange, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A small PNG of one solid rounded square on a clear ground, its hue taken from [path]. */
    private fun placeholder(path: String): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB)
        val graphics = image.createGraphics()
        graphics.color = Color.getHSBColor((path.hashCode() * -1640531527 ushr 16) / 65536f, 0.55f, 0.85f)
        graphics.fillRoundRect(4, 4, 56, 56, 16, 16)
        graphics.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun envelope(allowed: Boolean, code: String, message: String, result: Any?): String {
        val check = JsonObject()
        check.addProperty("allowed", allowed)
        check.addProperty("resultCode", code)
        check.addProperty("resultMessage", message)
        check.add("resultObject", json(result))
        val root = JsonObject()
        root.add("checkResult", check)
        return gson.toJson(root)
    }

    private fun readParams(exchange: HttpExchange, body: ByteArray): Map<String, String> {
        val params = HashMap<String, String>()
        fun parse(text: String?) = text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            params[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        parse(exchange.requestURI.rawQuery)
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (type.startsWith("application/x-www-form-urlencoded")) parse(String(body, Charsets.UTF_8))
        if (type.startsWith("application/json") && body.isNotEmpty()) {
            JsonParser().parse(String(body, Charsets.UTF_8)).asJsonObject.entrySet().forEach { params[it.key] = it.value.asString }
        }
        return params
    }

    /** Multipart parts: a part with a filename is a file, the others are params. */
    private fun readFiles(exchange: HttpExchange, body: ByteArray, request: Request): Request {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        if (!type.startsWith("multipart/")) return request
        val boundary = ("--" + type.substringAfter("boundary=")).toByteArray()
        val params = HashMap(request.params)
        val files = HashMap<String, ByteArray>()
        var start = indexOf(body, boundary, 0)
        while (start >= 0) {
            val next = indexOf(body, boundary, start + boundary.size)
            if (next < 0) break
            val part = body.copyOfRange(start + boundary.size + 2, next - 2)
            val split = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            val head = String(part, 0, split, Charsets.UTF_8)
            val content = part.copyOfRange(split + 4, part.size)
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
            if (head.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
            start = next
        }
        return Request(params, files)
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
