/*
 * Wraps a nullable fansList JSON array, reusing YBMyFansTypeM's nested Fans type.
 */
package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

data class YBWxFansM(
        @SerializedName("fansList")
        var fansList:List<YBMyFansTypeM.Fans>?
)
