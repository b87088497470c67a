/*
 * Carries an optional area, which stays null when none is given.
 */
package com.evvotec.data.handlers

import com.evvotec.models.Area

data class LocationResponse (
      val area: Area? =null
)
