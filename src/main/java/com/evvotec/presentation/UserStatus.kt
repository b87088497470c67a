/*
 * Mutable pairing of a nullable user with a nullable general state.
 */
package com.evvotec.presentation

import com.evvotec.models.UserBederr
import com.evvotec.util.GeneralState

data class UserStatus(
    var user: UserBederr?,
    var status: GeneralState?
)
