/*
 * Gson fills both fields; List<Any> elements arrive as generic maps or primitives, not typed
 * objects.
 */
package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

data class YBMyFriendListM(@SerializedName("rowCount") var rowCount: Int? = null
						   ,@SerializedName("userChildList") var userChildList: List<Any>? = null 
)
