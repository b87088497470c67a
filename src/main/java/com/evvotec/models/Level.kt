package com.evvotec.models

import java.io.Serializable

data class Level(
        val uid: String = "",
        val title: String? = null,
        val description: String? = null,
        val image: String? = null,
        val is_active: Boolean = false,
        val position: Int = 0,
        val max_points: Int = 0,
        val points: Int = 0,
        val color: String? = ""
): Serializable {
        fun getSafeColor(): String? {
                return if (!color.isNullOrEmpty()) color.replace("#","") else "FFFFFF"
        }
        // Property form read by the views (own JVM name, so it doesn't clash with the function)
        val safeColor: String? @JvmName("safeColorProperty") get() = getSafeColor()
}
