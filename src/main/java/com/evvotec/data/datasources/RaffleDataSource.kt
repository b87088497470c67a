/*
 * Pages raffles from the repository for the Paging library. loadInitial and loadAfter post a
 * loading state, build a query map and pass a result callback to executeQuery. executeQuery runs
 * getRaffles in the given scope under one shared SupervisorJob and posts SUCCESS or ERROR to
 * networkState. invalidate cancels in-flight requests through that job, and retryFailedQuery
 * replays the last recorded initial load.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.RaffleRepository
import com.evvotec.models.Raffle
import com.evvotec.util.GeneralState
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class RaffleDataSource(
    private val filters: Map<String, String>? = null,
    private val token: String,
    private val uidProgram: String,
    private val repository: RaffleRepository,
    private val scope: CoroutineScope
) : PageKeyedDataSource<Int, Raffle>() {

    private fun executeQuery(
        params: Map<String, String>?,
        uidProgram: String,
        onResult: DataHandler<ListResponse<Raffle>>
    ) {
        // Each request is a child of supervisorJob, so invalidate can cancel it, and one failure
        // does not cancel the others; an uncaught exception posts ERROR through jobErrorHandler.
        scope.launch(jobErrorHandler + supervisorJob) {
            when (val response = repository.getRaffles(token, uidProgram, params.orEmpty())) {
                is OperationResult.Success -> {
                    // The callback runs only when the success carries data.
                    response.data?.let(onResult)
                    mutableNetworkState.postValue(GeneralState.SUCCESS)
                }
                is OperationResult.Error ->
                    mutableNetworkState.postValue(GeneralState.ERROR)
            }
        }
    }


    private var retryQuery: (() -> Any)? = null

    private val mutableNetworkState = MutableLiveData<GeneralState>()
    val networkState: LiveData<GeneralState> get() = mutableNetworkState


    private var supervisorJob = SupervisorJob()

    /**
     * This is a getter, so each access builds a new handler.
     */
    private val jobErrorHandler
        get() =
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(
                    context: CoroutineContext,
                    exception: Throwable
                ) {
                    mutableNetworkState.postValue(GeneralState.ERROR)
                }
            }

    override fun invalidate() {
        super.invalidate()
        // Only the children are cancelled, so supervisorJob stays active and later launches on it
        // still run.
        supervisorJob.cancelChildren()
    }


    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, Raffle>) {
        val nextPage = params.key

        // Copies filters so the page entry never changes the shared map.
        val queryMap = filters?.toMutableMap() ?: mutableMapOf()

        // A key of -1 sends no page entry; key 3 sends page=3 and, if the response has a next
        // link, asks for key 4 next.
        if (nextPage != -1) {
            queryMap["page"] = nextPage.toString()

        }

        mutableNetworkState.postValue(GeneralState.NEXT_LOADING)

        executeQuery(
            queryMap,
            uidProgram
        ) { pagedResponse ->

            val nextKey = when (pagedResponse.next) {
                null -> null
                else -> nextPage + 1
            }

            callback.onResult(pagedResponse.results?.toList() ?: listOf(), nextKey)
        }
    }

    /**
     * Left empty, so pages are only appended.
     */
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, Raffle>) {
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, Raffle>
    ) {
        retryQuery = { loadInitial(params, callback) }

        mutableNetworkState.postValue(GeneralState.LOADING)

        // The first request sends no page entry, so a next link makes the following key 2.
        executeQuery(
            filters,
            uidProgram
        ) { pagedResponse ->
            val nextKey = when (pagedResponse.next) {
                null -> null
                else -> 2
            }

            callback.onResult(pagedResponse.results?.toList() ?: listOf(), null, nextKey)
        }
    }


    fun refresh() {
        invalidate()
    }

    /**
     * The stored query is cleared before it runs, because loadInitial stores a fresh one.
     */
    fun retryFailedQuery() {
        val prevQuery = retryQuery
        retryQuery = null
        prevQuery?.invoke()
    }
}
