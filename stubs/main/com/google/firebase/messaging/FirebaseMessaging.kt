// Stands in for Firebase Cloud Messaging's client (firebase-messaging), a host service that can't run here: the
// device's registration token comes from a setting (system property "fcm.token"), and topic (un)subscriptions are
// accepted at once. Only the members the app calls.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    /** The registration token FCM gave this device. */
    val token: Task<String>
        get() = Tasks.forResult(System.getProperty("fcm.token") ?: DEFAULT_TOKEN)

    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        const val DEFAULT_TOKEN = "fcm-device-token-0001"
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
