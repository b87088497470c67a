/*
 * Holds a nullable token string, which stays null until it is set.
 */
package com.evvotec.models

class UserToken {

    var token: String? = null
}
