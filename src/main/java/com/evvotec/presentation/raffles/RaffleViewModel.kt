/*
 * Drives a raffle screen: a paged raffle list served by a single data source factory, and a
 * registration action for one raffle. The factory gets the session token and default benefit
 * program uid once, when the view model is created. Filtering, refresh and retry all go through
 * that same factory. Registration progress and outcome are published through uiDetailRaffle as
 * RaffleResult values.
 */
package com.evvotec.presentation.raffles

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.evvotec.data.datasources.RaffleDataSourceFactory
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.RaffleRepository
import com.evvotec.models.Raffle
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

class RaffleViewModel constructor(
    val repositoryRaffle: RaffleRepository,
    val sessionManager: SessionManager
) : BaseViewModel() {

    /**
     * A missing token or program falls back to an empty string rather than null.
     */
    private val dataSourceFactory = RaffleDataSourceFactory(
        null,
        sessionManager.userToken ?: "",
        sessionManager.defaultBenefitProgram?.uid.orEmpty(),
        repositoryRaffle,
        ioScope
    )

    val raffles: LiveData<PagedList<Raffle>> =
        LivePagedListBuilder(dataSourceFactory, getPagedListConfig()).build()
    /**
     * switchMap re-subscribes whenever the factory exposes a new data source, so state keeps
     * following the newest source after a refresh or filter change.
     */
    val networkState: LiveData<GeneralState> =
        dataSourceFactory.sourceLiveData.switchMap { it.networkState }


    private val _uiDetailRaffle = MutableLiveData<RaffleResult>()
    val uiDetailRaffle: LiveData<RaffleResult> = _uiDetailRaffle

    private fun getPagedListConfig(): PagedList.Config {
        return PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(25)
            .setPageSize(100)
            .setPrefetchDistance(20)
            .build()
    }

    fun fetchRaffle(filters: Map<String, String>?= null) {
        // Passing null (the default) hands the factory a null query.
        dataSourceFactory.updateQuery(filters = filters)
    }

    fun getCurrentQuery(): Map<String, String>? = dataSourceFactory.getQuery()

    /**
     * Both calls yield null and do nothing until the factory has created a source.
     */
    fun refreshAllList() = dataSourceFactory.getSource()?.refresh()

    fun refreshFailedRequest() = dataSourceFactory.getSource()?.retryFailedQuery()

    fun registerRaffle(uidRaffle: String, email: String, phoneNumber: String) {
        // Contact data is only sent when a user is logged in
        val params = LinkedHashMap<String, String>()
        val userBederr = sessionManager.userBederr
        userBederr?.let {
            params["email"] = email
            params["mobile_number"] = phoneNumber
            // area is only added when the user has an area with a non-null uid.
            it.area?.uid?.let { it1 -> params.put("area", it1) }
        }
        // Loading is posted before the request starts, so observers see it before any result.
        _uiDetailRaffle.postValue(RaffleResult.Loading)
        viewModelScope.launch {
            val operationResult = withContext(Dispatchers.IO) {
                repositoryRaffle.sendRaffleCode(
                    sessionManager.userToken ?: "",
                    sessionManager.defaultBenefitProgram?.uid.orEmpty(),
                    uidRaffle,
                    params
                )
            }

            if (operationResult is OperationResult.Success) {
                // A success with null data posts nothing further, so observers stay on Loading.
                operationResult.data?.let {
                    _uiDetailRaffle.postValue(RaffleResult.RafflesSend(
                            it.detail ?: "Se registró en el sorteo exitosamente"
                        ))
                }
            } else if (operationResult is OperationResult.Error) {
                _uiDetailRaffle.postValue(RaffleResult.Error)
            }
        }
    }
}
