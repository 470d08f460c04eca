/*
 * Stand-in server (see StandInServer): home subject pages, headlines, stories, modules.
 * The seed's "modules" (story modules have groupid 2; a child module names its parentModuleId),
 * "specialColumns" (a column belongs to a moduleId) and "columnUnits" (a unit belongs to a column sId)
 * feed the story and module screens; the headlines are the rows of "tweetsList" (as getTweetsList's).
 */
package com.solnevia.readperson.server

import com.google.gson.JsonObject

fun StandInServer.homeEndpoints() {
    fun JsonObject.int(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asInt
    val modules = list("modules")
    val columns = list("specialColumns")
    val units = list("columnUnits")

    fun module(id: Int) = modules.firstOrNull { it.int("moduleId") == id } ?: throw StandInServer.Refusal("模块不存在")
    fun column(sId: Int) = columns.firstOrNull { it.int("sId") == sId } ?: throw StandInServer.Refusal("专栏不存在")
    fun columnsOf(moduleId: Int?) = columns.filter { it.int("moduleId") == moduleId }
    fun unitsOf(sId: Int?) = units.filter { it.int("sId") == sId }.sortedBy { it.int("sort") }
    fun childrenOf(moduleId: Int?) = modules.filter { it.int("parentModuleId") == moduleId }.sortedBy { it.int("sort") }
    // a column with its units, as the column pages read it
    fun columnWithUnits(sId: Int) = column(sId).let { mapOf("specialColumn" to it, "columnUnitList" to unitsOf(sId)) }

    // at most sizeCount headlines of one tweetsKey and tag (all tags when tweetsType2 is empty), newest first,
    // in groups by day
    on("getTweetsList2") { request ->
        val key = request.need("tweetsKey")
        val tag = request.params["tweetsType2"] ?: ""
        val rows = list("tweetsList").filter { it.get("tweetsKey").asString == key && (tag.isEmpty() || it.get("tweetsType2").asString == tag) }
        val time = { row: JsonObject -> row.get("startTime")?.asString ?: "" }
        val days = rows.sortedByDescending(time).take(request.int("sizeCount")).groupBy { time(it).substringBefore(' ') }
        mapOf("modellist" to days.map { (day, list) -> mapOf("tweetsDate" to day, "tweetsList" to list) })
    }

    on("getStoryMenu") { request ->
        val groupid = request.int("groupid")
        mapOf("moduleInfoList" to modules.filter { it.int("groupid") == groupid }.sortedBy { it.int("sort") })
    }
    on("getStoryDetail") { request ->
        val module = module(request.int("moduleId"))
        mapOf("moduleInfo" to module, "childModuleInfoList" to childrenOf(module.int("moduleId")),
            "specialColumnList" to columnsOf(module.int("moduleId")))
    }
    on("unit!loadColumnUnit.do") { request -> columnWithUnits(request.int("sId")) }

    // a module, its columns, and its child modules each with its columns and whether it has children
    on("getModuleInfo") { request ->
        val module = module(request.int("moduleId"))
        val children = childrenOf(module.int("moduleId")).map { child ->
            child.deepCopy().also {
                it.addProperty("hasChildModule", childrenOf(child.int("moduleId")).isNotEmpty())
                it.add("specialColumnList", json(columnsOf(child.int("moduleId"))))
            }
        }
        mapOf("moduleInfo" to module, "specialColumnList" to columnsOf(module.int("moduleId")), "childModuleInfoList" to children)
    }
    on("getModuleUnitInfo") { request -> columnWithUnits(request.int("sId")) }
    on("getModuleSubUnitInfo") { request ->
        val suId = request.int("suId")
        val unit = units.firstOrNull { it.int("suId") == suId } ?: throw StandInServer.Refusal("课程不存在")
        mapOf("columnUnit" to unit, "specialColumn" to column(unit.int("sId")!!))
    }
}
