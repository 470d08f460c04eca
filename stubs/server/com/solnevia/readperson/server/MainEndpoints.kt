/*
 * Stand-in server (see StandInServer): main shell, home/news/mine tabs, dialogs, web pages.
 * getAppsMsg, getShareBg and getRule answer from the seed's "appsMsg" (by locationLabel), "shareBg" (by pagename)
 * and "rules" (by dataType): each area's seed file adds its own entries there.
 */
package com.solnevia.readperson.server

fun StandInServer.mainEndpoints() {
    on("getAppsMsg") { seedEntry("appsMsg", it.need("locationLabel")) }
    on("getShareBg") { seedEntry("shareBg", it.need("pagename")) }
    on("getRule") { seedEntry("rules", it.need("dataType")) }
}

/** The seed's entry [key] of the object [name], or a refusal when there is none. */
fun StandInServer.seedEntry(name: String, key: String) =
    seed.getAsJsonObject(name)?.get(key) ?: throw StandInServer.Refusal("数据不存在")
