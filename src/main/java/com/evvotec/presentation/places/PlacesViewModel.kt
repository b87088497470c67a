/*
 * Loads places and raffles from the repositories on the IO dispatcher and publishes every outcome
 * through one LiveData of PlaceResult, setting Loading first for place requests. getPlacesV2
 * builds filters from an optional position. If a positioned search returns nothing, it retries
 * once with no position and autoservices only. Otherwise it publishes the list and, when a
 * position was given, picks the nearest autoservice place within 50 meters. Raffle calls post
 * filtered raffles or a dismissal to the same stream, so observers tell results apart by
 * PlaceResult subtype.
 */
package com.evvotec.presentation.places

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.PlaceRepository
import com.evvotec.data.repositories.RaffleRepository
import com.evvotec.models.Place
import com.evvotec.models.Raffle
import com.evvotec.presentation.places.helper.FilterUtility
import com.evvotec.presentation.places.helper.PlaceResult
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PlacesViewModel(
    internal val repository: PlaceRepository,
    internal val repositoryRaffle: RaffleRepository,
    internal val sessionManager: SessionManager
) : ViewModel() {

    // Places list

    private val _uiMutable = MutableLiveData<PlaceResult>()
    /**
     * This single stream is shared by every load below, and each emission replaces the last, so a
     * later NearbyPlace or Raffles value supersedes a Places value for observers reading only the
     * latest.
     */
    val uiMutable: LiveData<PlaceResult> = _uiMutable



    fun getPlaces(
        filters: Map<String, String>,
        fromSearch: Boolean = false,
        hubsEmpty: Boolean = false,
        autoservices: Boolean = false,
        carWashes: Boolean = false
    ) {
        viewModelScope.launch {
            _uiMutable.value = PlaceResult.Loading

            val response = withContext(Dispatchers.IO) {
                // A missing token or company becomes an empty string; the request is still made.
                val token = sessionManager.userToken ?: ""
                val company = sessionManager.app?.company?.uid ?: ""
                repository.getPlaces(token, company, filters)
            }

            when (response) {
                is OperationResult.Success -> {
                    // The four flags are not used here and are carried into the result unchanged.
                    _uiMutable.value = PlaceResult.Places(response.data?.results!!, fromSearch, hubsEmpty, autoservices, carWashes)
                }
                is OperationResult.Error -> _uiMutable.value = PlaceResult.Error
            }
        }
    }

    fun getPlacesV2(currentPosition: LatLng? = null , isAutoservice: Boolean? = null) {
        val filters = FilterUtility.getFiltersMap(currentPosition, isAutoservice)

        viewModelScope.launch {
            _uiMutable.value = PlaceResult.Loading

            // PlacesViewModelGetPlacesV2Request is the block run on the IO dispatcher, given this
            // view model and the built filters.
            val response = withContext(
                Dispatchers.IO,
                PlacesViewModelGetPlacesV2Request(this@PlacesViewModel, filters)
            )
            when (response) {
                is OperationResult.Error -> _uiMutable.value = PlaceResult.Error
                is OperationResult.Success -> {
                    // Nothing matched the filters: reload without position, autoservices only
                    if (response.data?.results.isNullOrEmpty() && currentPosition != null) getPlacesV2(isAutoservice = true)
                    else {
                        _uiMutable.value = PlaceResult.Places(response.data?.results!!)
                        // The nearby lookup runs only after the list is set, so observers see
                        // Places and then NearbyPlace. The retry above cannot loop: a position
                        // plus zero results calls getPlacesV2(isAutoservice = true), which has no
                        // position, so it cannot retry again.
                        if (currentPosition != null) getNearbyPlace(
                            currentPosition,
                            response.data?.results!!
                        )
                    }
                }
            }
        }
    }


    /**
     * Distances are straight-line meters from Location.distanceTo. For example, an autoservice
     * place A at 30 m, an autoservice place B at 45 m and a non-autoservice place C at 10 m make A
     * and B candidates, and A is published. With no candidates the result is NearbyPlace(null).
     */
    fun getNearbyPlace(currentPosition: LatLng, places: ArrayList<Place>) {
        val lc1 = Location("locFrom")
        lc1.longitude = currentPosition.longitude
        lc1.latitude = currentPosition.latitude

        val closestList = LinkedHashMap<Place, Float>()

        for (place in places) {
            val lc2 = Location("locTo")
            if (place.location != null) {
                lc2.longitude = place.location!!.longitude.toDouble()
                lc2.latitude = place.location!!.latitude.toDouble()
            }

            val distanceInMeters: Float = lc1.distanceTo(lc2)

            // Only autoservice places within 50 meters are candidates
            if (distanceInMeters <= 50.0f && place.autoservice)
                closestList[place] = distanceInMeters
        }

        if (closestList.isEmpty()) _uiMutable.value = PlaceResult.NearbyPlace(null)
        else {
            // minByOrNull returns the first minimum, and the LinkedHashMap keeps input order, so
            // on equal distances the earlier place in the list wins.
            val minEntry = closestList.minByOrNull { it.value }
            _uiMutable.value = PlaceResult.NearbyPlace(minEntry?.key)
        }
    }

    // Raffles

    private val _raffles = MutableLiveData<MutableList<Raffle>?>().apply { value = null }

    fun getRaffles() {
        viewModelScope.launch {
            val response = withContext(
                Dispatchers.IO,
                PlacesViewModelGetRafflesRequest(this@PlacesViewModel)
            )
            when (response) {
                is OperationResult.Success -> {
                    // Raffles the user already participates in are dropped. A null result list
                    // becomes an empty list in the UI result.
                    val data = response.data?.results?.filter { !it.is_participating }
                    // postValue delivers on the main thread later, so a quick second post can
                    // replace this value before observers see it.
                    _uiMutable.postValue(PlaceResult.Raffles(raffles = data ?: emptyList()))
                    _raffles.postValue(data as MutableList<Raffle>?)
                }

                is OperationResult.Error -> _uiMutable.postValue(PlaceResult.Error)
            }
        }
    }

    fun dismissRaffle(raffle: Raffle) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val token = sessionManager.userToken ?: ""
                val programId = sessionManager.defaultBenefitProgram?.uid ?: ""
                repositoryRaffle.dismissRaffleCode(token, programId, raffle.uid)
            }
            when (response) {
                is OperationResult.Success -> response.data?.let { _uiMutable.postValue(PlaceResult.RafflesDismiss(raffle)) }
                is OperationResult.Error -> {}
            }
        }
    }

}
