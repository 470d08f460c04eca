/*
 * Gson model for a response whose checkResult carries an allowed flag, a result code and message,
 * and a list of T items. Each property reads the JSON key named in its SerializedName.
 */
package com.solnevia.readperson.utils.network

import com.google.gson.annotations.SerializedName

@JvmSuppressWildcards
data class NetListResult<T>(@SerializedName("checkResult")
                            var checkResult: CheckResult<T>? = null) {
    data class CheckResult<M>(@SerializedName("allowed")
                              var allowed: Boolean = false,
                              @SerializedName("resultCode")
                              var resultCode: String = "",
                              @SerializedName("resultMessage")
                              var resultMessage: String? = "",
                              @SerializedName("resultObject")
                              var resultObject: List<M>? = emptyList())
}
