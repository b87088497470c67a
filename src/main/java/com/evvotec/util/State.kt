/*
 * Three request states, each carrying its own name as a string.
 */
package com.evvotec.util

enum class State(val state: String) {
    LOADING("LOADING"),
    SUCCESS("SUCCESS"),
    ERROR("ERROR")
}
