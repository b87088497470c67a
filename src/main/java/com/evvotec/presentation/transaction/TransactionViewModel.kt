/*
 * Loads transaction pages from the repository using the session's user token and exposes them to
 * the view as ResultViewState values. getTransactions emits Loading, runs the repository call on
 * the IO dispatcher, then posts either the accumulated list or the error message.
 * transactionsResponse keeps the first stored response, and later pages are appended to its
 * results list. Callers set it to null to start a new list.
 */
package com.evvotec.presentation.transaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evvotec.base.ResultViewState
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.AutoserviceRepository
import com.evvotec.models.Transaction
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TransactionViewModel(
    private val repository: AutoserviceRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    private val _uiMutable = MutableLiveData<ResultViewState<List<Transaction>?>>()
    val uiMutable: LiveData<ResultViewState<List<Transaction>?>> = _uiMutable

    var transactionsResponse: ListResponse<Transaction>? = null
    var isLastPage: Boolean = false

    // Appends the results of a newly loaded page to the ones already loaded
    private fun handleTransactionsResponse(response: ListResponse<Transaction>?): ResultViewState.Success<List<Transaction>?> {
        // A response with no next page, or a null response, marks the end of paging.
        isLastPage = response?.next == null

        if (transactionsResponse == null) {
            // The first response after a reset is stored as is, so its results list becomes the
            // one later pages grow.
            transactionsResponse = response
        } else {
            val oldTransactions = transactionsResponse?.results
            val newTransactions = response?.results
            if (newTransactions != null) {
                // New rows are appended to the stored list in place. For example, two pages of 20
                // give one list of 40.
                oldTransactions?.addAll(newTransactions)
            }
        }

        // If the stored response had no results list, the new page's results are returned instead.
        return ResultViewState.Success(transactionsResponse?.results ?: response?.results)
    }

    fun getTransactions(page: Int) {
        viewModelScope.launch {
            // Loading is set directly because the coroutine starts on the main thread. The results
            // that follow are delivered with postValue.
            _uiMutable.value = ResultViewState.Loading

            val transactions = withContext(Dispatchers.IO) {
                repository.getTransactions(sessionManager.getUserToken() ?: "", page)
            }

            when (transactions) {
                is OperationResult.Success -> {
                    _uiMutable.postValue(handleTransactionsResponse(transactions.data))
                }
                is OperationResult.Error -> {
                    _uiMutable.postValue(
                        ResultViewState.Error(transactions.message.orEmpty())
                    )
                }
            }
        }
    }

}
