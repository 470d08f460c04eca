/*
 * Stand-in server (see StandInServer): earnings, withdrawal, posters, my activities, my exchanges, fans.
 */
package com.solnevia.readperson.server

fun StandInServer.earningsEndpoints() {
}
