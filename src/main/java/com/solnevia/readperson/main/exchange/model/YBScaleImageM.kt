/*
 * Pairs a nullable image string with a width and height that default to zero.
 */
package com.solnevia.readperson.main.exchange.model

data class YBScaleImageM(
        var width: Int = 0,
        var height: Int = 0,
        var image: String?
)
