/*
 * Gson model for a response whose checkResult carries an allowed flag, a result code and message,
 * and one T object. It has the same keys as the list variant, but resultObject is nullable and
 * defaults to null.
 */
package com.solnevia.readperson.utils.network

import com.google.gson.annotations.SerializedName

@JvmSuppressWildcards
data class NetResult<T>(@SerializedName("checkResult")
                        var checkResult: CheckResult<T>? = null) {
    data class CheckResult<M>(@SerializedName("allowed")
                              var allowed: Boolean = false,
                              @SerializedName("resultCode")
                              var resultCode: String = "",
                              @SerializedName("resultMessage")
                              var resultMessage: String? = "",
                              @SerializedName("resultObject")
                              var resultObject: M? = null)
}
