/*
 * Keeps login, agreement, launch and history data in one private SharedPreferences file through
 * SPUtils. Plain values are stored directly, and model objects and maps are stored as Gson JSON
 * strings. Getters return the given default when a key is missing.
 */
package com.solnevia.readperson.utils

import android.content.Context

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.solnevia.readperson.launch.model.YBLaunchConfigM
import com.solnevia.readperson.launch.model.YBLoginUserM
import com.solnevia.readperson.main.tab_fragment.model.YBBannerListM

object YBStorage {

    /**
     * Held only in memory, so it is never persisted and is false again after the process restarts.
     */
    var isShowLoginOut = false

    private val prefs = SPUtils.getInstance("PN_YBXT_ANDROID", Context.MODE_PRIVATE)
    var mobile: String
        get() {
            return prefs.getString("yb_mobile", "")
        }
        set(value) {
            // The third argument asks SPUtils to commit synchronously, as every setter here does.
            prefs.put("yb_mobile", value, true)
        }
    var protocolWebsite: String
        get() {
            return prefs.getString("yb_protocolWebsite", "")
        }
        set(value) {
            prefs.put("yb_protocolWebsite", value, true)
        }
    var userId: Int
        get() {
            return prefs.getInt("yb_userId", 0)
        }
        set(value) {
            prefs.put("yb_userId", value, true)
        }
    var isAgree: Boolean
        get() {
            return prefs.getBoolean("yb_isAgree", false)
        }
        set(value) {
            prefs.put("yb_isAgree", value, true)
        }
    var loginUser: YBLoginUserM?
        get() {
            val json = prefs.getString("yb_login_user", "")
            // An empty stored string parses to null in Gson, so this is null until a user has been
            // saved.
            return GsonUtils.fromJson(json, YBLoginUserM::class.java)
        }
        set(value) {
            // A null value serialises to the JSON literal null, which reads back as null.
            val json = GsonUtils.toJson(value)
            prefs.put("yb_login_user", json, true)
        }
    var banners: YBBannerListM?
        get() {
            val json = prefs.getString("yb_banner_s", "")
            return GsonUtils.fromJson(json, YBBannerListM::class.java)
        }
        set(value) {
            val json = GsonUtils.toJson(value)
            prefs.put("yb_banner_s", json, true)
        }
    var audioHistory: Map<String, String>
        get() {
            val json = prefs.getString("yb_audio_history", "")
            // The elvis fallback turns a missing or empty entry into an empty map instead of null.
            return GsonUtils.fromJson<Map<String, String>>(json, GsonUtils.getMapType(String::class.java, String::class.java)) ?: emptyMap()
        }
        set(value) {
            val json = GsonUtils.toJson(value)
            prefs.put("yb_audio_history", json, true)
        }
    var launchConfig: YBLaunchConfigM
        get() {
            // The default is an empty JSON object, so a never-saved config still parses to an
            // instance.
            val json = prefs.getString("yb_launch_config", "{}")
            return GsonUtils.fromJson(json, YBLaunchConfigM::class.java)
        }
        set(value) {
            val json = GsonUtils.toJson(value)
            prefs.put("yb_launch_config", json, true)
        }
    var searchHistory: String
        get() {
            return prefs.getString("yb_searchHistory", "")
        }
        set(value) {
            prefs.put("yb_searchHistory", value, true)
        }

    /**
     * Only the login user and user id are reset; mobile, agreement, launch config and both
     * histories stay stored.
     */
    fun clear() {
        loginUser = null
        userId = 0
    }
}
