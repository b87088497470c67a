/*
 * Maps a package-name string to its constant, and from throws NoSuchElementException when nothing
 * matches.
 */
package com.evvotec.application

enum class BederrApp(val value: String) {
    REPSOL("com.repsol.repsolyou");

    companion object {
        fun from(findValue: String): BederrApp = BederrApp.values().first { it.value == findValue }
    }
}
