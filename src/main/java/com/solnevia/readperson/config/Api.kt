/*
 * Gathers the server addresses the app calls, builds image URLs from server paths and holds one
 * callback slot that screens share. Every endpoint getter joins the base to a fixed path each time
 * it is read, so nothing is cached here. Setting the system property at any point changes every
 * URL read after that. A caller that keeps a URL string keeps the base that was in force when it
 * read it. nextReadBlock is shared mutable state that stays null until a screen assigns it.
 */
package com.solnevia.readperson.config

/**
 * Server addresses. Every URL rests on [base], which is read from the system property
 * "readperson.server" each time a URL is read; an endpoint's URL is the base plus "/" and its name.
 */
object Api {

    /**
     * The endpoint getters add "/" themselves, so a property value that ends in "/" gives a double
     * slash in every URL. When the property is unset, the local default is used.
     */
    val base: String
        get() = System.getProperty("readperson.server", "http://localhost:8080")

    /**
     * This is a compile-time constant, so its value is inlined where it is used. Unlike the URLs,
     * it does not follow the server property.
     */
    const val partenCode = "readperson"

    /**
     * Set by the read list screen: hands the qid after the given one to the callback, -1 when
     * there is none.
     */
    var nextReadBlock: ((qid: Int, callback: (Int) -> Unit) -> Unit)? = null

    /**
     * A server path ("/upload/a.png" or "upload/a.png") becomes a full URL on the base; a full
     * http(s) URL comes back as it is; null or blank gives "".
     */
    fun imageUrl(path: String?): String {
        // The null check smart-casts path to non-null for the lines below. A path of spaces only
        // also gives "".
        if (path.isNullOrBlank()) return ""
        if (path.startsWith("http://") || path.startsWith("https://")) return path
        return "$base/${path.removePrefix("/")}"
    }

    /**
     * Each of the getters below builds its string on every read. A new endpoint follows the same
     * pattern: the base, then "/", then the endpoint name.
     */
    val actionRecord: String get() = "$base/actionRecord"
    val addAddress: String get() = "$base/addAddress"
    val appSettingInfo: String get() = "$base/appSettingInfo"
    val bottomConfig: String get() = "$base/bottomConfig"
    val checkLoginScore: String get() = "$base/checkLoginScore"
    val checkVersion: String get() = "$base/checkVersion"
    val createActivity: String get() = "$base/createActivity"
    val customerService: String get() = "$base/customerService"
    val dataDownloadDetail: String get() = "$base/dataDownloadDetail"
    val dataDownloadList: String get() = "$base/dataDownloadList"
    val defaultPopularList: String get() = "$base/defaultPopularList"
    val exchange: String get() = "$base/exchange"
    val getActGoods: String get() = "$base/getActGoods"
    val getActivityDetail: String get() = "$base/getActivityDetail"
    val getActivityGoodsList: String get() = "$base/getActivityGoodsList"
    val getActivityList: String get() = "$base/getActivityList"
    val getAddressList: String get() = "$base/getAddressList"
    val getAppsMsg: String get() = "$base/getAppsMsg"
    val getBannerList: String get() = "$base/getBannerList"
    val getChineseBookSubVersion: String get() = "$base/getChineseBookSubVersion"
    val getChineseBookSubVersionDetail: String get() = "$base/getChineseBookSubVersionDetail"
    val getChineseClassList: String get() = "$base/getChineseClassList"
    val getChineseSubVersion: String get() = "$base/getChineseSubVersion"
    val getChineseVersion: String get() = "$base/getChineseVersion"
    val getEnBookSubVersion: String get() = "$base/getEnBookSubVersion"
    val getEnBookSubVersionDetail: String get() = "$base/getEnBookSubVersionDetail"
    val getEnBookVersion: String get() = "$base/getEnBookVersion"
    val getEnClassList: String get() = "$base/getEnClassList"
    val getEnSubVersion: String get() = "$base/getEnSubVersion"
    val getEnVersion: String get() = "$base/getEnVersion"
    val getFansTotalList: String get() = "$base/getFansTotalList"
    val getKeyMap: String get() = "$base/getKeyMap"
    val getModuleInfo: String get() = "$base/getModuleInfo"
    val getModuleSubUnitInfo: String get() = "$base/getModuleSubUnitInfo"
    val getModuleUnitInfo: String get() = "$base/getModuleUnitInfo"
    val getMyFriendList: String get() = "$base/getMyFriendList"
    val getMyOrders: String get() = "$base/getMyOrders"
    val getPinyin: String get() = "$base/getPinyin"
    val getRiddles: String get() = "$base/getRiddles"
    val getRiddlesTypes: String get() = "$base/getRiddlesTypes"
    val getRule: String get() = "$base/getRule"
    val getShareBg: String get() = "$base/getShareBg"
    val getStoryDetail: String get() = "$base/getStoryDetail"
    val getStoryMenu: String get() = "$base/getStoryMenu"
    val getTotalWordsList: String get() = "$base/getTotalWordsList"
    val getTweets: String get() = "$base/getTweets"
    val getTweetsList: String get() = "$base/getTweetsList"
    val getTweetsList2: String get() = "$base/getTweetsList2"
    val getUserInfo: String get() = "$base/getUserInfo"
    val getVerifyCode: String get() = "$base/getVerifyCode"
    val getWSList: String get() = "$base/getWSList"
    val getWSTypes: String get() = "$base/getWSTypes"
    val getWordsDetail: String get() = "$base/getWordsDetail"
    val goodsDetail: String get() = "$base/goodsDetail"
    val gotoWithdraw: String get() = "$base/gotoWithdraw"
    val login: String get() = "$base/login"
    val loginConfirmScore: String get() = "$base/loginConfirmScore"
    val moneyChange: String get() = "$base/moneyChange"
    val myActivityList: String get() = "$base/myActivityList"
    val popularList: String get() = "$base/popularList"
    val readAnswerSubmit: String get() = "$base/readAnswerSubmit"
    val readDetail: String get() = "$base/readDetail"
    val readGradle: String get() = "$base/readGradle"
    val readList: String get() = "$base/readList"
    val scoreChange: String get() = "$base/scoreChange"
    val signUp: String get() = "$base/signUp"
    val signUpCheck: String get() = "$base/signUpCheck"
    val uploadInfo: String get() = "$base/uploadInfo"
    val withdrawList: String get() = "$base/withdrawList"
    val wordsFeedback: String get() = "$base/wordsFeedback"
    val wxActivityDetail: String get() = "$base/wxActivityDetail"
    val wxActivityFansList: String get() = "$base/wxActivityFansList"
    val wxPickup: String get() = "$base/wxPickup"
}
