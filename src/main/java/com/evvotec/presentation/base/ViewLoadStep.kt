/*
 * One stage of the loading sequence. It pairs the step being checked with its outcome, and
 * optionally carries error or message text for the view to show.
 */
package com.evvotec.presentation.base

class ViewLoadStep(
    val step: Step,
    val status: Status?,
    val error: String? = null,
    val message: String? = null
) {
    enum class Step {
        VERIFY_APP, VERIFY_UPDATE,
        VERIFY_LOGIN, VERIFY_PROGRAM,
        VERIFY_USER, VERIFY_CITY,
        VERIFY_TUTORIAL, VERIFY_PHONE
    }

    enum class Status {
        LOADING, SUCCESS, ERROR, NEED_UPDATE,
        CHOOSE_COUNTRY, CHOOSE_CITY,
        NEED_COMPLETE_USER_INFO, SEE_TUTORIAL,
        SHOW_LOGIN_DOCUMENT, SHOW_LANDING,
        SHOW_VERIFY_PHONE
    }
}
