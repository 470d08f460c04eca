package com.solnevia.readperson.main.tab_fragment.model

import com.google.gson.annotations.SerializedName

// 提现说明
data class YBRuleM(@SerializedName("withdrawProblemList") var list: List<Rule>? = null) {

    /**
     * Fields may all be null, so check before display. The key "partenCode" must
     * match the server's spelling exactly.
     */
    data class Rule(@SerializedName("content") var content: String? = null
                           ,@SerializedName("id") var id: Int? = null
                           ,@SerializedName("imgPath") var imgPath: String? = null
                           ,@SerializedName("partenCode") var partenCode: String? = null
                           ,@SerializedName("sort") var sort: Int? = null
                           ,@SerializedName("status") var status: Int? = null
                           ,@SerializedName("title") var title: String? = null )
}
