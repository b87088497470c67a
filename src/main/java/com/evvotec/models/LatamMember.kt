/*
 * Wraps one nullable member id string that defaults to empty.
 */
package com.evvotec.models

data class LatamMember(
    var latam_member_id: String? = ""
)
