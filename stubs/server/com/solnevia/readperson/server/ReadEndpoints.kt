/*
 * Stand-in server (see StandInServer): riddles, general knowledge, reading check-in.
 * Riddles ("riddleClasses", "riddles") and general knowledge ("wsClasses", "wsList") are listed by class and paged
 * by a cursor, the id of the last entry the app holds. Reading check-in articles ("readArticles") carry in "scores"
 * the scores of those who answered; each submission adds its own. readDetail and readAnswerSubmit are read with
 * getNormal, so they answer bare bodies: an unknown article a body that reads as nothing, a refused submission
 * {code: 1, msg}.
 */
package com.solnevia.readperson.server

import com.google.gson.JsonObject

/** Riddles per answer: the riddle request names no page size. */
private const val RIDDLE_PAGE = 5

fun StandInServer.readEndpoints() {
    on("getRiddlesTypes") { classes("riddleClasses", it.int("commomForm.groupid"), "riddlesClassList", "yxRiddlesClassRows", "riddleClassRows") }
    on("getWSTypes") { classes("wsClasses", it.int("groupid"), "chineseWSGSClassList", "yxChineseWSGSClassRows", "wsClassRows") }
    on("getRiddles") { mapOf("riddlesList" to entries("riddleClasses", "riddles", it.int("commomForm.classid"), it.params["commomForm.id"], RIDDLE_PAGE)) }
    on("getWSList") { mapOf("chineseWSGSList" to entries("wsClasses", "wsList", it.int("classid"), it.params["id"], it.int("pagecount"))) }
    on("readGradle") { request ->
        val series = request.need("series")
        val grades = list("readArticles").filter { it.get("series").asString == series }.map { it.get("grade").asInt }.distinct().sorted()
        mapOf("questionnaireList" to grades.map { mapOf("grade" to it, "series" to series) })
    }
    on("readList") { request ->
        val series = request.need("series")
        val grade = request.int("grade")
        val pageNo = request.int("pageNo")
        val pageSize = request.int("pageSize")
        if (pageNo < 1 || pageSize < 1) throw StandInServer.Refusal("参数pageNo错误")
        val rows = list("readArticles").filter { it.get("series").asString == series && it.get("grade").asInt == grade }
        val page = rows.drop((pageNo - 1) * pageSize).take(pageSize).map { row ->
            JsonObject().also { item -> listOf("qId", "grade", "series", "title").forEach { item.add(it, row.get(it)) } }
        }
        mapOf("pageNo" to pageNo, "pageSize" to pageSize, "rowCount" to rows.size, "questionnaireList" to page)
    }
    on("readDetail") { request ->
        val article = list("readArticles").firstOrNull { it.get("qId").asString == request.params["questionnaireForm.qId"] }
        StandInServer.Bare(article?.deepCopy()?.also { it.addProperty("answerCount", it.remove("scores").asJsonArray.size()) })
    }
    on("readAnswerSubmit") { request ->
        StandInServer.Bare(try {
            val qId = request.int("questionnaireForm.questId")
            val score = request.int("questionnaireForm.score")
            val article = list("readArticles").firstOrNull { it.get("qId").asInt == qId } ?: throw StandInServer.Refusal("文章不存在")
            val total = article.getAsJsonArray("questionList").sumOf { it.asJsonObject.get("score").asInt }
            if (score !in 0..total) throw StandInServer.Refusal("参数questionnaireForm.score错误")
            val scores = article.getAsJsonArray("scores")
            scores.add(score)
            mapOf("code" to 0, "msg" to "打卡成功", "questId" to qId, "answerCount" to scores.size(), "ranking" to 1 + scores.count { it.asInt > score })
        } catch (refusal: StandInServer.Refusal) {
            mapOf("code" to 1, "msg" to refusal.message)
        })
    }
}

/** The classes of a group under [listKey], with the grid's column count that the seed holds under [seedRows]. */
private fun StandInServer.classes(name: String, groupid: Int, listKey: String, rowsKey: String, seedRows: String) =
    mapOf(listKey to list(name).filter { it.get("groupid").asInt == groupid }, rowsKey to seed.get(seedRows).asString)

/** Up to [count] entries of a class after the cursor id (from the first without one), each with its class's names. */
private fun StandInServer.entries(classes: String, name: String, classid: Int, cursor: String?, count: Int): List<JsonObject> {
    val type = list(classes).firstOrNull { it.get("classid").asInt == classid } ?: throw StandInServer.Refusal("分类不存在")
    val after = cursor?.let { it.toIntOrNull() ?: throw StandInServer.Refusal("参数id错误") } ?: 0
    return list(name).filter { it.get("classid").asInt == classid && it.get("id").asInt > after }.sortedBy { it.get("id").asInt }.take(count)
        .map { entry -> entry.deepCopy().also { it.add("classtitle", type.get("classtitle")); it.add("classname", type.get("classname")) } }
}
