/*
 * Stand-in server (see StandInServer): listen tab and album player.
 */
package com.solnevia.readperson.server

fun StandInServer.listenEndpoints() {
}
