/*
 * Backs the program promotions screen with a paged list of promotions and a list of sections.
 * Promotions come from one ProgramsDataSourceFactory, built once with an empty query and the
 * session token, and reach the UI through LivePagedListBuilder. The network state of that
 * factory's current source is exposed through switchMap. fetchPromotions, the query getter and
 * both refresh calls all act on that same factory. Sections are loaded on Dispatchers.IO and
 * published on the main thread with an extra entry placed in front.
 */
package com.evvotec.presentation.program_promotions

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.evvotec.data.datasources.ProgramsDataSourceFactory
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.data.repositories.SectionRepository
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.presentation.base.BaseViewModel
import com.evvotec.util.GeneralState
import com.evvotec.util.SessionManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgramPromotionsViewModel(val sectionRepository: SectionRepository,
                          private val sessionManager: SessionManager) : BaseViewModel() {

    // The last argument is the scope provided by BaseViewModel
    private val promotionsDataSourceFactory = ProgramsDataSourceFactory(mapOf(),
            sessionManager.userToken?: "",
            ProgramRepository(),
            ioScope)

    /**
     * Re-subscribes whenever the factory publishes a new source, so the state follows the source
     * now feeding the list, not one that a refresh replaced.
     */
    val networkStatePromotions: LiveData<GeneralState> = promotionsDataSourceFactory.sourceLiveData.switchMap(
    ) {
        it.networkState
    }

    /**
     * Placeholders are off, so the list holds only loaded items, and each page asks for 22 of
     * them.
     */
    private fun pagedListConfig(): PagedList.Config =
            PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setPageSize(22)
                    .build()

    val promotions: LiveData<PagedList<ProgramPromotionList>> = LivePagedListBuilder<Int, ProgramPromotionList>(
            promotionsDataSourceFactory, pagedListConfig()).build()

    fun fetchPromotions(filters: Map<String, String>? = null) {
        promotionsDataSourceFactory.updateQuery(filters)
    }

    private val _sections: MutableLiveData<List<Section>> = MutableLiveData<List<Section>>().apply { value = emptyList() }
    val sections: LiveData<List<Section>> = _sections

    fun fetchSections() {
        // Fetches only while the list is empty, so later calls do nothing after a success, while
        // an error leaves it empty and the next call tries again; with no token nothing is
        // requested.
        if (_sections.value.isNullOrEmpty()) {
            sessionManager.userToken?.let { token ->
                viewModelScope.launch {
                    val result = withContext(Dispatchers.IO) {
                        sectionRepository.getSections(token,
                                "j8DeEW",
                                mapOf())
                    }

                    when (result) {
                        is OperationResult.Success -> {
                            result.data?.let {
                                val sections = arrayListOf<Section>()
                                // Leading "all" entry before the fetched sections
                                sections.add(Section("TODOS",
                                        "",
                                        "",
                                        true))
                                sections.addAll(it)
                                // This runs on viewModelScope's main dispatcher once withContext
                                // returns, so setting value directly rather than posting it is
                                // valid here.
                                _sections.value = sections
                            }
                        }
                        is OperationResult.Error -> {
                        }
                    }
                }
            }
        }
    }

    fun getCurrentPromotionsQuery() = promotionsDataSourceFactory.getQuery()

    /**
     * These return null without acting when the factory has no source yet.
     */
    fun refreshAllPromotionsList() = promotionsDataSourceFactory.getSource()?.refresh()

    fun refreshFailedPromotionsRequest() = promotionsDataSourceFactory.getSource()?.retryFailedQuery()

}
