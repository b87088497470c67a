/*
 * Navigation entry; as a data class, its equality compares icon, description and key together.
 */
package com.evvotec.models

data class Navigation(var icon: Int, var description: String, var key: Int)
