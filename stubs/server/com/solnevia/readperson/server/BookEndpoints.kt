/*
 * Stand-in server (see StandInServer): textbook audio, dictation, pinyin.
 */
package com.solnevia.readperson.server

fun StandInServer.bookEndpoints() {
}
