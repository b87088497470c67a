/*
 * Pairs a general state and a cancel state with a Subscription; every field is mutable and starts
 * null.
 */
package com.evvotec.presentation.subscriptions.handler

import com.evvotec.data.handlers.Subscription
import com.evvotec.util.GeneralState

data class SubscriptionDetail(
    var state: GeneralState? = null,
    var cancelState: GeneralState? = null,
    var subscription: Subscription? = null
)
