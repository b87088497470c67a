/*
 * Builds a new ProgramPromotionsDataSource with the current filters whenever Paging asks for one,
 * and publishes it through sourceLiveData. updateQuery swaps the filters and invalidates the
 * current source, so Paging calls create again with them.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.models.ProgramPromotionList

import kotlinx.coroutines.CoroutineScope

class ProgramsDataSourceFactory(
    var filters: Map<String, String>? = null,
    private val token: String,
    private val repository: ProgramRepository,
    private val scope: CoroutineScope
) : DataSource.Factory<Int, ProgramPromotionList>() {

    val sourceLiveData = MutableLiveData<ProgramPromotionsDataSource>()

    override fun create(): DataSource<Int, ProgramPromotionList> {
        val source = ProgramPromotionsDataSource(filters, token, repository, scope)
        // postValue delivers later on the main thread, so getSource may still return the previous
        // source right after create.
        sourceLiveData.postValue(source)
        return source
    }

    fun getQuery() = filters

    fun getSource() = sourceLiveData.value

    fun updateQuery(updatedQueryFilters: Map<String, String>? = null) {
        filters = updatedQueryFilters
        getSource()?.refresh()
    }
}
