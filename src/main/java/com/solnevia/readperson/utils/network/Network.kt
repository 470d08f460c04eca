/*
 * Wraps OkGo HTTP requests into RxJava Single values whose items are parsed from the JSON response
 * body. The public entry points pick a transport code and delegate to one of three builders.
 * sendRequest handles an envelope holding one item, sendListRequest an envelope holding a list,
 * and sendNormalRequest a bare object; uploadData builds its own multipart request. Each builder
 * flattens the parameter map to strings, attaches headers and a cache policy made from that
 * request, and installs a Converter that passes the raw OkHttp response to one of the
 * responseToResult parsers. Those parsers throw on unparsable bodies or on a check result that is
 * missing or not allowed, so such failures reach subscribers as errors of the Single.
 */
package com.solnevia.readperson.utils.network

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.convert.Converter
import com.lzy.okgo.model.HttpHeaders
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.MediaType
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.util.HashMap

object Network {
    /**
     * Returns a new, empty HttpHeaders on every call, so no header object is shared between
     * requests.
     */
    private fun getHeaders(): HttpHeaders {
        return HttpHeaders()
    }

    /**
     * Transport codes compared by sendRequest and sendListRequest: 0 sends form parameters by
     * POST, 1 sends them as GET query parameters, and any other value, including 2, posts the map
     * as a JSON body.
     */
    var METHOD_POST = 0
    var METHOD_GET = 1
    var METHOD_POST_JSONSTRING = 2

    /**
     * Posts the map as form fields and expects a NetResult envelope around one item of clazz; a
     * null map sends no fields.
     */
    fun <T> post(url: String, param: Map<String, Any?>? = null, clazz: Class<T>): Single<NetResult<T>> {
        return sendRequest(url, param, METHOD_POST, clazz)
    }

    fun <T> get(url: String, param: Map<String, Any?>? = null, clazz: Class<T>): Single<NetResult<T>> {
        return sendRequest(url, param, METHOD_GET, clazz)
    }

    /**
     * Always issues a GET and parses the body straight into clazz, with no envelope and no
     * check-result test.
     */
    fun <T> getNormal(url: String, param: Map<String, Any?>? = null, clazz: Class<T>): Single<T> {
        return sendNormalRequest(url, param, METHOD_GET, clazz)
    }

    private fun <T> sendNormalRequest(url: String,
                                      params: Map<String, Any?>? = null,
                                      method: Int,
                                      clazz: Class<T>): Single<T> {
        // Flattens the caller's map to strings: null values are dropped and non-strings go through
        // toString, so mapOf("page" to 1, "q" to null) becomes {page="1"}.
        val realParams = HashMap<String, String>()
        if (params != null) {
            for (key in params.keys) {
                val value = params[key]
                if (value != null) {
                    if (value is String) {
                        realParams[key] = value
                    } else realParams[key] = value.toString()
                }
            }
        }

        // T is the converter's output type; MyObservableBody adapts the call into the Single
        // returned here, and subscription is placed on the Android main thread.
        val request = OkGo.get<T>(url)
        @Suppress("UNCHECKED_CAST")
        return request.headers(getHeaders())
                .cachePolicy(MyBaseCachePolicy(request))
                .params(realParams)
                .converter(object : Converter<T> {
                    @Throws(Throwable::class)
                    override fun convertResponse(response: Response): T {
                        return responseToResultNormal(response,
                                clazz)
                    }
                })
                .adapt(MyObservableBody<T>())
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends the map as a JSON body rather than form fields, using the branch of sendRequest that
     * serializes params directly, so the string flattening is not applied.
     */
    fun <T> postJson(url: String,
                           param: Map<String, Any?>? = null,
                           clazz: Class<T>): Single<NetResult<T>> {
        return sendRequest(url, param, METHOD_POST_JSONSTRING, clazz)
    }

    /**
     * List counterparts of post, get and postJson use the same transports, but
     * responseToResultList parses the response into a NetListResult.
     */
    fun <T> postList(url: String,
                     param: Map<String, Any?>? = null,
                     clazz: Class<T>): Single<NetListResult<T>> {
        return sendListRequest(url, param, METHOD_POST, clazz)
    }

    /**
     * Unlike the other entry points, param has no default and must be non-null.
     */
    fun <T> getList(url: String,
                    param: Map<String, Any?>,
                    clazz: Class<T>): Single<NetListResult<T>> {
        return sendListRequest(url, param, METHOD_GET, clazz)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> postJsonList(url: String,
                     param: Map<String, Any?>? = null,
                     clazz: Class<T>): Single<NetListResult<T>> {
        return sendListRequest(url, param, METHOD_POST_JSONSTRING, clazz)
    }

    /**
     * Chooses one of three request shapes from method; all three convert through responseToResult,
     * so the parsing and error rules are the same whatever the transport.
     */
    private fun <T> sendRequest(url: String, params: Map<String, Any?>? = null, method: Int, clazz: Class<T>): Single<NetResult<T>> {
        // Same flattening as in sendNormalRequest; realParams is used by the form POST and GET
        // branches only.
        val realParams = HashMap<String, String>()
        if (params != null) {
            for (key in params.keys) {
                val value = params[key]
                if (value != null) {
                    if (value is String) {
                        realParams[key] = value
                    } else realParams[key] = value.toString()
                }
            }
        }
        if (method == METHOD_POST) {
            val request = OkGo.post<NetResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .params(realParams)
                    .converter(object : Converter<NetResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetResult<T> {
                            return responseToResult(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        } else if (method == METHOD_GET) {
            // For a GET, OkGo appends realParams to the URL as query parameters.
            val request = OkGo.get<NetResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .params(realParams)
                    .converter(object : Converter<NetResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetResult<T> {
                            return responseToResult(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        } else {
            // Fallback for any other method code: GsonUtils.toJson(params) serializes the original
            // map, not realParams, so values keep their JSON types, e.g. a number 1 stays 1 rather
            // than "1".
            val request = OkGo.post<NetResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .upJson(GsonUtils.toJson(params))
                    .converter(object : Converter<NetResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetResult<T> {
                            return responseToResult(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Mirror of sendRequest for list envelopes, differing only in the NetListResult type and the
     * call to responseToResultList.
     */
    private fun <T> sendListRequest(url: String,
                                    params: Map<String, Any?>? = null,
                                    method: Int,
                                    clazz: Class<T>): Single<NetListResult<T>> {
        val realParams = HashMap<String, String>()
        if (params != null) {
            for (key in params.keys) {
                val value = params[key]
                if (value != null) {
                    if (value is String) {
                        realParams[key] = value
                    } else realParams[key] = value.toString()
                }
            }
        }
        if (method == METHOD_POST) {
            val request = OkGo.post<NetListResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .params(realParams)
                    .cachePolicy(MyBaseCachePolicy(request))
                    .converter(object : Converter<NetListResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetListResult<T> {
                            return responseToResultList(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetListResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        } else if (method == METHOD_GET) {
            val request = OkGo.get<NetListResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .params(realParams)
                    .cachePolicy(MyBaseCachePolicy(request))
                    .converter(object : Converter<NetListResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetListResult<T> {
                            return responseToResultList(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetListResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        } else {
            val request = OkGo.post<NetListResult<T>>(url)
            @Suppress("UNCHECKED_CAST")
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .upJson(GsonUtils.toJson(params))
                    .converter(object : Converter<NetListResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetListResult<T> {
                            return responseToResultList(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetListResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Posts to url with params in the query string; when file is given it is attached as a
     * multipart part named iconFile, otherwise the request carries no body parameters.
     */
    fun <T> uploadData(url: String,
                       params: Map<String, Any?>? = null,
                       file: File? = null,
                       clazz: Class<T>): Single<NetResult<T>> {

        val realParams = HashMap<String, String>()
        if (params != null) {
            for (key in params.keys) {
                val value = params[key]
                if (value != null) {
                    if (value is String) {
                        realParams[key] = value
                    } else realParams[key] = value.toString()
                }
            }
        }
        // Logs the file at error level, then builds the URL: "u" with params {id=5, name="a b"}
        // becomes u?id=5&name=a+b, in HashMap iteration order. Only values are URL-encoded, and an
        // empty map leaves a trailing "?".
        LogUtils.e(file)
        // The form parameters are sent in the query string; the body carries only the file
        val request = OkGo.post<NetResult<T>>(url + "?" + realParams.map { it.key + "=" + URLEncoder.encode(it.value, "utf-8") }.joinToString("&"))

        @Suppress("UNCHECKED_CAST")
        if (file == null) {
            // Without a file this is a plain POST whose parameters live only in the URL.
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .converter(object : Converter<NetResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetResult<T> {
                            return responseToResult(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())

        } else {
            // The part's file name is the MD5 hex string of the current time in milliseconds, so
            // it changes from call to call. Its content type is always image/jpeg, and
            // isMultipart(true) forces multipart encoding.
            return request.headers(getHeaders())
                    .cachePolicy(MyBaseCachePolicy(request))
                    .params("iconFile", file, EncryptUtils.encryptMD5ToString(System.currentTimeMillis().toString()), MediaType.parse("image/jpeg"))
                    .isMultipart(true)
                    .converter(object : Converter<NetResult<T>> {
                        @Throws(Throwable::class)
                        override fun convertResponse(response: Response): NetResult<T> {
                            return responseToResult(response,
                                    clazz)
                        }
                    })
                    .adapt(MyObservableBody<NetResult<T>>())
                    .subscribeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Reads the body as a string (empty when there is none) and lets Gson build clazz from it. An
     * empty or null-valued body makes fromJson return null, which is turned into an exception.
     * That and any parse error are caught and replaced by the one format-error message, so callers
     * never see the inner message.
     */
    @Throws(Throwable::class)
    internal fun <T> responseToResultNormal(response: Response, clazz: Class<T>): T {
        val value = if (response.body() == null) "" else response.body()!!.string()
        return try {
            GsonUtils.getGson().fromJson(value, clazz) ?: throw Exception("网络请求错误")
        } catch (e: Exception) {
            e.printStackTrace()
            throw Exception("数据格式返回错误")
        }

    }

    @Throws(Throwable::class)
    internal fun <T> responseToResult(response: Response,
                                      clazz: Class<T>): NetResult<T> {
        // string() consumes the body, so it is read once and kept in value for both parsing and
        // the error path.
        val value = if (response.body() == null) "" else response.body()!!.string()
        try {
            // GsonUtils.getType builds the parameterized type NetResult<clazz>, so the item field
            // is parsed as clazz rather than as a generic map.
            val result = GsonUtils.getGson().fromJson<NetResult<T>>(value, GsonUtils
                    .getType(NetResult::class.java, clazz))

            val checkResult = result.checkResult
            // A missing check result counts as a refused one. The exception thrown here is caught
            // by this method's own catch, which rebuilds the message.
            if (checkResult == null || !checkResult.allowed) {
                throw Exception(result.checkResult?.resultMessage)
            }

            return result
        } catch (e: Exception) {
            e.printStackTrace()
            // When the body looks like a JSON object, the server's checkResult.resultMessage
            // becomes the message, so {"checkResult":{"allowed":false,"resultMessage":"denied"}}
            // fails with "denied". If checkResult exists but lacks resultMessage, optString gives
            // an empty message. An object without checkResult, or a non-object body such as an
            // empty string (where Gson returns null and reading checkResult fails), falls back to
            // the format-error message.
            val msg = if (value.startsWith("{")) {
                JSONObject(value).optJSONObject("checkResult")
                        ?.optString("resultMessage") ?: "数据格式返回错误"
            } else "数据格式返回错误"
            throw Exception(msg)
        }

    }

    /**
     * Same steps and message recovery as responseToResult, with the parameterized type
     * NetListResult<clazz> instead.
     */
    @Throws(Throwable::class)
    internal fun <T> responseToResultList(response: Response,
                                          clazz: Class<T>): NetListResult<T> {
        val value = if (response.body() == null) "" else response.body()!!.string()
        try {
            val result = GsonUtils.getGson().fromJson<NetListResult<T>>(value, GsonUtils
                    .getType(NetListResult::class.java, clazz))

            val checkResult = result.checkResult
            if (checkResult == null || !checkResult.allowed) {
                throw Exception(result.checkResult?.resultMessage)
            }

            return result
        } catch (e: Exception) {
            e.printStackTrace()
            val msg = if (value.startsWith("{")) {
                JSONObject(value).optJSONObject("checkResult")
                        ?.optString("resultMessage") ?: "数据格式返回错误"
            } else "数据格式返回错误"
            throw Exception(msg)
        }

    }

    private fun gotoLogin(msg: String) {
    }
}
