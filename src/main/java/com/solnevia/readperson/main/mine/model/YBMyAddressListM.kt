package com.solnevia.readperson.main.mine.model

import com.google.gson.annotations.SerializedName

/**
 * A delivery address of the user; name is the receiver shown in the list.
 */
data class YBMyAddressListM(
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("area")
    var area: String? = null,
    @SerializedName("city")
    var city: String? = null,
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("province")
    var province: String? = null
)
