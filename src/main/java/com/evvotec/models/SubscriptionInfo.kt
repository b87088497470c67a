/*
 * Mutable holder for a SelectedDay list and an IntervalSubscription range, both null unless set.
 */
package com.evvotec.models

data class SubscriptionInfo(
    var frequency: List<SelectedDay>? = null,
    var range: IntervalSubscription? = null
)
