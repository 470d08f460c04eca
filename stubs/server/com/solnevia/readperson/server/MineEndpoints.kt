/*
 * Stand-in server (see StandInServer): profile, settings, addresses, customer service, guides, words, sign-in.
 */
package com.solnevia.readperson.server

fun StandInServer.mineEndpoints() {
}
