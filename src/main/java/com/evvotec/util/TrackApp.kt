/*
 * Sends analytics data to Firebase through three entry points: named events with up to three item
 * parameters, screen views, and user properties. Callers pass plain maps keyed by the ParamTrack
 * or ScreenEvents strings, or by UserProperties cases, and enum case names become event or
 * property names. Every entry point catches and drops any exception, so tracking never breaks the
 * calling flow.
 */
package com.evvotec.util

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder

object TrackApp {

    object ScreenEvents {
        val SCREEN_NAME = "screen_name"
        val SCREEN_CLASS = "screen_class"
    }

    object ParamTrack {
        val ITEM_ID = "item_id"
        val ITEM_NAME = "item_name"
        val CONTENT_TYPE = "content_type"
    }

    enum class NameEvents {
        CLICK_ACCEPT_TERMS_AUTOSERVICE,
        CLICK_SECTION,
        CLICK_BANNER,
        HOME,
        PLACES,
        NOTIFICATIONS
    }

    enum class UserProperties {
        USER_FIRST_NAME,
        USER_LAST_NAME,
        USER_BIRTHDAY,
        USER_SEGMENT_NAMES,
        USER_SEGMENT_IDS,
        USER_AREA_ID,
        USER_AREA_NAME,
        USER_GENDER,
        USER_AGE,
        USER_LEVEL_NAME,
        USER_LEVEL_ID
    }

    enum class NameMenuTrack {
        PROFILE,
        HOME,
        PLACES,
        NOTIFICATIONS
    }

    enum class ContentTypeTrack {
        BANNER,
        PROGRAM_PROMOTION,
        NOTIFICATION,
        POLL,
        MENU
    }

    /**
     * Only the item_id, item_name and content_type keys are copied into the bundle. Other keys in
     * params are dropped, and a missing key just leaves that parameter out. The event is logged
     * under the enum constant's name, e.g. CLICK_BANNER.
     */
    fun registerEvent(firebaseAnalytics: FirebaseAnalytics, nameEvent: NameEvents, params: Map<String, String>) {
        try {
            val builder = ParametersBuilder()
            params[ParamTrack.ITEM_ID]?.let { builder.param(ParamTrack.ITEM_ID, it) }
            params[ParamTrack.ITEM_NAME]?.let { builder.param(ParamTrack.ITEM_NAME, it) }
            params[ParamTrack.CONTENT_TYPE]?.let { builder.param(ParamTrack.CONTENT_TYPE, it) }
            firebaseAnalytics.logEvent(nameEvent.toString(), builder.bundle)
        } catch (e: Exception) {
        }
    }

    fun registerScreen(firebaseAnalytics: FirebaseAnalytics, params: Map<String, String>) {
        try {
            val builder = ParametersBuilder()
            params[ScreenEvents.SCREEN_NAME]?.let { builder.param(ScreenEvents.SCREEN_NAME, it) }
            params[ScreenEvents.SCREEN_CLASS]?.let { builder.param(ScreenEvents.SCREEN_CLASS, it) }
            // Logged as the standard screen_view event, so screen_name and screen_class match
            // Firebase's own screen parameters.
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, builder.bundle)
        } catch (e: Exception) {
        }
    }

    fun registerUser(firebaseAnalytics: FirebaseAnalytics, params: Map<UserProperties, String>) {
        try {
            for (item in params) {
                // Property keys are the case names, e.g. USER_AREA_ID. An exception part-way ends
                // the loop, and properties set before it stay set.
                firebaseAnalytics.setUserProperty(item.key.toString(), item.value)
            }
        } catch (e: Exception) {
        }
    }
}
