/*
 * Pages subscription summaries into an Android paging list by fetching them from a repository
 * inside a coroutine scope the caller supplies. loadInitial queries with the base filters, and
 * loadAfter queries with a copy of them that carries a page number. Both post loading, success or
 * error states to a LiveData for observers. Every query runs under one shared supervisor job so
 * that invalidate can cancel them together. The latest initial load is kept as a lambda for
 * retryFailedQuery to rerun.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.data.repositories.SubscriptionsRepository
import com.evvotec.util.GeneralState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class SubscriptionsDataSource(private val filters: Map<String, String>? = null,
                              private val token: String,
                              private val repository: SubscriptionsRepository,
                              private val scope: CoroutineScope) :
    PageKeyedDataSource<Int, SubscriptionResume>() {

    /**
     * Set only by loadInitial, so a failed later page cannot be rerun through it.
     */
    private var retryQuery: (() -> Any)? = null
    /**
     * Parent of every query coroutine, so one failing query does not cancel its siblings.
     */
    private var supervisorJob = SupervisorJob()
    private val _networkState = MutableLiveData<GeneralState>()
    val networkState: LiveData<GeneralState> get() = _networkState

    private fun executeQuery(
        filters: Map<String, String>?,
        onResult: (ListResponse<SubscriptionResume>) -> Unit,
    ) {

        // Exceptions from the repository call reach the handler, which posts ERROR. A Success with
        // null data skips onResult but still posts SUCCESS.
        scope.launch(getJobErrorHandler() + supervisorJob) {
            repository.getSubscriptions(token, filters).let {
                if (it is OperationResult.Success) {
                    it.data?.let { onResult(it) }
                    _networkState.postValue(GeneralState.SUCCESS)
                } else if (it is OperationResult.Error) {
                    _networkState.postValue(GeneralState.ERROR)
                }
            }
        }
    }

    private fun getJobErrorHandler() = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            _networkState.postValue(GeneralState.ERROR)
        }
    }


    override fun invalidate() {
        super.invalidate()
        // Cancels queries still in flight without cancelling the job itself, so later launches
        // still run.
        supervisorJob.cancelChildren()
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, SubscriptionResume>
    ) {
        val key = params.key
        val newFilters = filters?.toMutableMap() ?: mutableMapOf()
        // A key of -1 sends no page entry. For example, key 3 sends page=3 and, when next is
        // present, passes 4 as the following key.
        if (key != -1) {
            newFilters.put("page", key.toString())
        }
        _networkState.postValue(GeneralState.NEXT_LOADING)
        executeQuery(newFilters) {
            // PageKey logic
            val nextKey = if (it.next == null) {
                null
            } else {
                key + 1
            }

            callback.onResult(it.results?.toList() ?: emptyList(), nextKey)
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, SubscriptionResume>
    ) {

    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, SubscriptionResume>
    ) {
        retryQuery = {
            loadInitial(params, callback)
        }
        _networkState.postValue(GeneralState.LOADING)
        executeQuery(filters) {
            // PageKey logic
            val nextKey = if (it.next == null) {
                null
            } else {
                // The first request carries no page entry, so the page after it has key 2.
                2
            }

            callback.onResult(it.results?.toList() ?: emptyList(), null, nextKey)
        }
    }

    fun refresh() {
        invalidate()
    }

    fun retryFailedQuery() {
        val prevRetry = retryQuery
        // Cleared before running so each stored load is retried at most once; loadInitial stores
        // itself again.
        retryQuery = null
        prevRetry?.let {
            it()
        }
    }

}
