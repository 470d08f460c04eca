/*
 * Stand-in server (see StandInServer): textbook audio, dictation, pinyin.
 * The seed's "chineseBooks" and "englishBooks" are the textbooks: each has its version, grade and term
 * (unitLevel), its audio "modules" (lessons with their tracks) and its dictation "units" (lessons with their
 * words). "pinyin" lists the chart cells, grouped here by chart (wordsType) and group (wordsGroup).
 */
package com.solnevia.readperson.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StandInServer.bookEndpoints() {
    // textbook audio: the Chinese books as [grade, term] pairs (the app parses the string), the English versions
    on("getChineseBookSubVersion") {
        gson.toJson(list("chineseBooks").filter { it.get("version").asString == "部编版" }
            .map { listOf(it.get("grade").asInt, it.get("unitLevel").asString) })
    }
    on("getEnBookVersion") { versions(list("englishBooks"), "versionInfoList") }
    on("getEnBookSubVersion") { books(list("englishBooks"), it.need("version")) }
    on("getChineseBookSubVersionDetail") { detail(it, list("chineseBooks"), "chineseWordsList", "wordsList") }
    on("getEnBookSubVersionDetail") { detail(it, list("englishBooks"), "moduleList", "enghlishWordList") }
    // dictation: versions, the books of a version, the lessons of a book with their words
    on("getChineseVersion") { versions(list("chineseBooks"), "chineseVersionList") }
    on("getEnVersion") { versions(list("englishBooks"), "versionInfoList") }
    on("getChineseSubVersion") { books(list("chineseBooks"), it.need("version")) }
    on("getEnSubVersion") { books(list("englishBooks"), it.need("version")) }
    on("getChineseClassList") { classList(it, list("chineseBooks"), "lesson", "chineseLibraryList") }
    on("getEnClassList") { classList(it, list("englishBooks"), "unitName", "wordsLibraryList") }
    on("getPinyin") {
        val charts = LinkedHashMap<String, LinkedHashMap<String, JsonArray>>()
        list("pinyin").forEach { cell ->
            val groups = charts.getOrPut(cell.get("wordsType").asString) { LinkedHashMap() }
            groups.getOrPut(cell.get("wordsGroup").asString) { JsonArray() }.add(cell)
        }
        mapOf("wordsSpellList" to charts.map { (type, groups) ->
            mapOf("wordsType" to type, "spellModelList" to groups.map { (group, cells) ->
                mapOf("wordsType" to type, "wordsGroup" to group, "chineseSpellModel" to mapOf("chineseSpells" to cells))
            })
        })
    }
}

/** One entry per book, with the fields of its version (the app keeps the first of each version). */
private fun versions(books: List<JsonObject>, key: String) = mapOf(key to books.map {
    book(it, "version", "versionName1", "schoolLevel", "unitLevel")
})

/** The books of a version, with grade, term and cover. */
private fun books(books: List<JsonObject>, version: String): Any {
    val found = books.filter { it.get("version").asString == version }
    if (found.isEmpty()) throw StandInServer.Refusal("版本不存在")
    return mapOf("versionInfoList" to found.map { book(it, "version", "schoolLevel", "grade", "unitLevel", "textbookCoverName") })
}

private fun book(book: JsonObject, vararg keys: String) = JsonObject().also { o -> keys.forEach { k -> book.get(k)?.let { o.add(k, it) } } }

/** The book a request names by questionnaireForm.version (empty: the Chinese textbook edition), grade and term. */
private fun find(request: StandInServer.Request, books: List<JsonObject>): JsonObject {
    val version = request.params["questionnaireForm.version"].orEmpty().ifEmpty { "部编版" }
    val grade = request.int("questionnaireForm.grade")
    val level = request.need("questionnaireForm.unitLevel")
    return books.firstOrNull { it.get("version").asString == version && it.get("grade").asInt == grade && it.get("unitLevel").asString == level }
        ?: throw StandInServer.Refusal("课本不存在")
}

/** The audio lessons of the user's book, each track knowing its book and lesson. */
private fun StandInServer.detail(request: StandInServer.Request, books: List<JsonObject>, key: String, wordsKey: String): Any {
    user(request, "questionnaireForm.userId")
    val book = find(request, books)
    return mapOf(key to book.getAsJsonArray("modules").map { it.asJsonObject }.map { module ->
        mapOf("unit" to module.get("unit"), "unitName" to module.get("unitName"), wordsKey to module.getAsJsonArray("wordsList").map { words ->
            words.asJsonObject.deepCopy().also {
                it.add("moduleName", module.get("unitName"))
                it.add("unit", module.get("unit"))
                it.add("grade", book.get("grade"))
                it.add("unitLevel", book.get("unitLevel"))
                it.add("version", book.get("version"))
            }
        })
    })
}

/** The dictation lessons of a book; a wordsType (e.g. 词组) keeps only those words. */
private fun classList(request: StandInServer.Request, books: List<JsonObject>, nameKey: String, listKey: String): Any {
    val book = find(request, books)
    val type = request.params["wordsType"].orEmpty()
    return mapOf("unitList" to book.getAsJsonArray("units").map { it.asJsonObject }.map { unit ->
        mapOf("unit" to unit.get("unit"), nameKey to unit.get("unitName"), "grade" to book.get("grade"),
            "unitLevel" to book.get("unitLevel"), "version" to book.get("version"),
            listKey to unit.getAsJsonArray("words").map { it.asJsonObject }
                .filter { type.isEmpty() || it.get("wordsType")?.asString == type }
                .map { words ->
                    words.deepCopy().also {
                        it.add(nameKey, unit.get("unitName"))
                        it.add("grade", book.get("grade"))
                        it.add("unitLevel", book.get("unitLevel"))
                        it.add("version", book.get("version"))
                    }
                })
    })
}
