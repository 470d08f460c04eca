/*
 * Stand-in server (see StandInServer): home subject pages, headlines, stories, modules.
 */
package com.solnevia.readperson.server

fun StandInServer.homeEndpoints() {
}
