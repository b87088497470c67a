/*
 * Sealed set of place results, so a `when` over PlaceResult can cover every case without an else
 * branch; Loading and Error are singletons carrying no data.
 */
package com.evvotec.presentation.places.helper

import com.evvotec.models.DetailPlace
import com.evvotec.models.Place
import com.evvotec.models.Raffle

sealed class PlaceResult {
    /**
     * Flags default to false, so callers set only the ones that apply.
     */
    data class Places(
        var places: ArrayList<Place>, var zoomMarkers: Boolean = false,
        var zoomCurrentPosition: Boolean = false, var fromCameraIdle:Boolean = false,
        val fromFilter:Boolean = false
    ) : PlaceResult()

    data class NearbyPlace(var place: Place?) : PlaceResult()
    data class Detail(var place: DetailPlace?) : PlaceResult()
    object Loading : PlaceResult()
    object Error: PlaceResult()
    data class Raffles(var raffles: List<Raffle>) : PlaceResult()
    data class RafflesDismiss(var raffle: Raffle) : PlaceResult()
}
