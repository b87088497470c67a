/*
 * Feeds program promotions from the repository into the Paging library, one repository call per
 * page. loadInitial fetches with the base filters, and loadAfter fetches with a copy of them that
 * carries the page key. Every request runs in the given scope under one supervisor job, and its
 * outcome is posted through networkState as LOADING, NEXT_LOADING, SUCCESS or ERROR.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.models.ProgramPromotionList
import com.evvotec.util.GeneralState

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ProgramPromotionsDataSource(
    private val filters: Map<String, String>? = null,
    private val token: String,
    private val repository: ProgramRepository,
    private val scope: CoroutineScope
) : PageKeyedDataSource<Int, ProgramPromotionList>() {

    /**
     * Parent of every query coroutine, so invalidate can cancel requests still in flight, while
     * one failing child leaves the others running.
     */
    private var supervisorJob: CompletableJob = SupervisorJob()
    /**
     * Only loadInitial sets this, so retryFailedQuery can repeat the first page load.
     */
    private var retryQuery: (() -> Any)? = null
    private val mutableNetworkState = MutableLiveData<GeneralState>()

    val networkState: LiveData<GeneralState>
        get() = mutableNetworkState


    private fun executeQuery(
        filters: Map<String, String>?,
        callback: (ListResponse<ProgramPromotionList>) -> Unit
    ) {
        val prjSlug = "j8DeEW"
        // The handler turns an uncaught exception into ERROR; a Success with null data posts
        // SUCCESS without calling the callback.
        scope.launch(getJobErrorHandler() + supervisorJob) {
            when (val response = repository.getProgramPromotions(token, prjSlug, filters)) {
                is OperationResult.Success -> {
                    response.data?.let {
                        callback(it)
                    }
                    mutableNetworkState.postValue(GeneralState.SUCCESS)
                }
                is OperationResult.Error -> {
                    mutableNetworkState.postValue(GeneralState.ERROR)
                }
            }
        }
    }

    private fun getJobErrorHandler() = CoroutineExceptionHandler { _, _ ->
        mutableNetworkState.postValue(GeneralState.ERROR)
    }

    override fun invalidate() {
        super.invalidate()
        supervisorJob.cancelChildren()
    }

    override fun loadAfter(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, ProgramPromotionList>
    ) {
        val page = params.key
        val updatedQueryFilters = filters?.toMutableMap()
        // Example: key 3 with filters {q=a} requests {q=a, page=3}, and the shared filters map
        // gets no page entry because this is a copy.
        if (page != -1 && updatedQueryFilters != null) {
            updatedQueryFilters["page"] = page.toString()
        }
        mutableNetworkState.postValue(GeneralState.NEXT_LOADING)
        executeQuery(updatedQueryFilters) {
            // The next key is page + 1 only while the response reports a next page, and null stops
            // forward loading.
            val nextPage = if (it.next == null) {
                null
            } else {
                page + 1
            }

            val list =
                it.results?.toList() ?: emptyList()

            callback.onResult(list, nextPage)
        }
    }

    override fun loadBefore(
        params: LoadParams<Int>,
        callback: LoadCallback<Int, ProgramPromotionList>
    ) {
    }

    override fun loadInitial(
        params: LoadInitialParams<Int>,
        callback: LoadInitialCallback<Int, ProgramPromotionList>
    ) {
        retryQuery = { this.loadInitial(params, callback) }
        mutableNetworkState.postValue(GeneralState.LOADING)
        executeQuery(filters) {
            val list = it.results?.toList() ?: emptyList()
            // The first page counts as page 1, so the next key is 2 when more results exist, and
            // no previous key is given.
            callback.onResult(list, null, if (it.next != null) 2 else null)
        }
    }

    fun refresh() {
        this.invalidate()
    }

    fun retryFailedQuery() {
        // The stored query is cleared before it runs, so each stored load is retried once, and the
        // rerun loadInitial stores itself again.
        val prevQuery = retryQuery
        retryQuery = null
        prevQuery?.invoke()
    }

}
