/*
 * Shorter aliases for the five drawer click-log callbacks; each alias is the same class, so
 * constructing one still needs a BaseMainActivity.
 */
package com.evvotec.presentation

// Analytics events of the navigation drawer items
internal typealias NavMyProfileEvent = BaseMainActivityMyProfileClickLog
internal typealias NavRaffleEvent = BaseMainActivityRaffleListClickLog
internal typealias NavCouponsEvent = BaseMainActivityMyCouponsClickLog
internal typealias NavStationsEvent = BaseMainActivityPlacesClickLog
internal typealias NavTransactionsEvent = BaseMainActivityTransactionsClickLog
