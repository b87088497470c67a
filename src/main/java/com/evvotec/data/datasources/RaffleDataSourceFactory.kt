/*
 * Creates raffle data sources for the Paging library and publishes each new one in sourceLiveData.
 * updateQuery swaps the filters and invalidates the newest source, so Paging calls create again
 * and the new source queries with the new filters.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.evvotec.data.repositories.RaffleRepository
import com.evvotec.models.Raffle
import kotlinx.coroutines.CoroutineScope

class RaffleDataSourceFactory(
    var filters: Map<String, String>? = null,
    private val token: String,
    private val uidProgram: String,
    private val repository: RaffleRepository,
    private val scope: CoroutineScope
) : DataSource.Factory<Int, Raffle>() {
    val sourceLiveData = MutableLiveData<RaffleDataSource>()

    override fun create(): DataSource<Int, Raffle> {
        val latestSource = RaffleDataSource(filters, token, uidProgram, repository, scope)
        // postValue delivers later on the main thread, so getSource may briefly still return the
        // previous source.
        sourceLiveData.postValue(latestSource)
        return latestSource
    }

    fun getQuery() = filters

    fun getSource() = sourceLiveData.value

    fun updateQuery(filters: Map<String, String>? = null) {
        this.filters = filters
        getSource()?.refresh()
    }
}
