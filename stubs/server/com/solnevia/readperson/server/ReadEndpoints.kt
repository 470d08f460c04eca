/*
 * Stand-in server (see StandInServer): riddles, general knowledge, reading check-in.
 */
package com.solnevia.readperson.server

fun StandInServer.readEndpoints() {
}
