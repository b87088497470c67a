/*
 * Gives the UI a paged list of subscription summaries, that list's network state, and the detail
 * of one subscription along with its cancel state. The paged list is built from a single data
 * source factory, and the network state follows whichever source the factory holds at the moment.
 * Detail loading and cancelling share one LiveData. A successful cancel reloads the detail through
 * retrieveSubscription. Repository calls run on the IO dispatcher, and their results are posted
 * back to the LiveData.
 */
package com.evvotec.presentation.subscriptions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.evvotec.data.datasources.SubscriptionDataSourceFactory
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.data.repositories.SubscriptionsRepository
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.presentation.subscriptions.handler.SubscriptionDetail
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

class SubscriptionsViewModel(private val repository: SubscriptionsRepository,
                             private val sessionManager: SessionManager) : BaseViewModel() {

    /**
     * The token is read once, at construction. A missing token becomes an empty string.
     */
    private val dataSourceFactory =
        SubscriptionDataSourceFactory(
            filters = null,
            token = sessionManager.getUserToken() ?: "",
            repository = repository,
            scope = ioScope
        )

    val subscriptions: LiveData<PagedList<SubscriptionResume>> =
        LivePagedListBuilder(dataSourceFactory, pagedListConfig()).build()
    val networkState: LiveData<GeneralState> =
        dataSourceFactory.sourceLiveData.switchMap {
            it.networkState
        }

    /**
     * Starting at null tells retrieveSubscription that it must create a new detail.
     */
    private val _subscription = MutableLiveData<SubscriptionDetail>().also { it.value = null }
    val subscription: LiveData<SubscriptionDetail> = _subscription

    private fun pagedListConfig(): PagedList.Config =
        PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(22)
            .build()

    fun cancelSubscription(idSubscription: String) {
        val subscription = subscription.value
        // A second call while a cancel is LOADING does nothing. If no detail exists, the check
        // still passes and the request is sent, but only null is ever posted.
        if (subscription?.cancelState != GeneralState.LOADING) {
            subscription?.cancelState = GeneralState.LOADING
            _subscription.value = subscription
            viewModelScope.launch {
                when (val result =
                    withContext(Dispatchers.IO) {
                        repository.cancelSubscription(
                            token = sessionManager.getUserToken() ?: "",
                            uidSubscription = idSubscription
                        )
                    }) {
                    is OperationResult.Success -> {
                        // Reads the current value again, because a reload may have replaced the
                        // detail while the request ran.
                        val detail = _subscription.value
                        detail?.cancelState = GeneralState.SUCCESS
                        _subscription.postValue(detail)
                        // The reload marks this same object LOADING. On success it posts a fresh
                        // detail with cancelState null, so the SUCCESS cancel state is visible
                        // only until the reload finishes.
                        retrieveSubscription(idSubscription)
                    }
                    is OperationResult.Error -> {
                        val detail = _subscription.value
                        detail?.cancelState = GeneralState.ERROR
                        _subscription.postValue(detail)
                    }
                }
            }
        }
    }

    fun fetchSubscriptions(filters: Map<String, String>? = null) {
        // Null filters become an empty map, so a call with no arguments clears the query.
        dataSourceFactory.updateQuery(filters?.toMutableMap() ?: LinkedHashMap())
    }
    fun getCurrentQuery(): Map<String, String>? {
        return dataSourceFactory.getQuery()
    }

    /**
     * Returns null and refreshes nothing when the factory has no current source.
     */
    fun refreshAllList(): Unit? {
        return dataSourceFactory.getSource()?.refresh()
    }

    fun refreshFailedRequest(): Unit? {
        return dataSourceFactory.getSource()?.retryFailedQuery()
    }

    fun retrieveSubscription(idSubscription: String){
        val currentDetail = _subscription.value
        // The first load creates a detail. Later loads mark the existing one LOADING in place,
        // which keeps its cancelState and its loaded subscription visible.
        if(currentDetail == null){
            _subscription.value =
                SubscriptionDetail(state = GeneralState.LOADING, cancelState = null)
        } else {
            currentDetail.state = GeneralState.LOADING
            _subscription.value = currentDetail
        }
        viewModelScope.launch {
            when (val result = withContext(Dispatchers.IO) {
                repository.getSubscription(
                    token = sessionManager.getUserToken() ?: "",
                    uidSubscription = idSubscription
                )
            }){
                is OperationResult.Success -> {
                    // A success with null data posts nothing, so the state stays LOADING.
                    if(result.data != null)
                        _subscription.postValue(
                            SubscriptionDetail(
                                state = GeneralState.SUCCESS,
                                cancelState = null,
                                subscription = result.data
                            )
                        )
                }
                is OperationResult.Error -> {
                    // On error the detail is replaced by one with no subscription, so any data
                    // loaded earlier is dropped.
                    _subscription.postValue(
                        SubscriptionDetail(
                            state = GeneralState.ERROR,
                            cancelState = null
                        )
                    )
                }
            }
        }
    }
}
