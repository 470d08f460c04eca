/*
 * Stand-in server (see StandInServer): materials, goods, search, free-gift activities.
 */
package com.solnevia.readperson.server

fun StandInServer.exchangeEndpoints() {
}
