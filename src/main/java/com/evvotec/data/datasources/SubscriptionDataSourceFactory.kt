/*
 * Creates subscription data sources for the Paging library and publishes each new one in
 * sourceLiveData. create reads filters each time it is called, so after updateQuery stores new
 * filters and calls refresh on the newest source, any source created later uses them.
 */
package com.evvotec.data.datasources

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.data.repositories.SubscriptionsRepository
import kotlinx.coroutines.CoroutineScope

class SubscriptionDataSourceFactory(
    var filters: Map<String, String>? = null,
    private val token: String,
    private val repository: SubscriptionsRepository,
    private val scope: CoroutineScope
) : DataSource.Factory<Int, SubscriptionResume>() {
    val sourceLiveData = MutableLiveData<SubscriptionsDataSource>()

    override fun create(): DataSource<Int, SubscriptionResume> {
        val latestSource = SubscriptionsDataSource(filters, token, repository, scope)
        sourceLiveData.postValue(latestSource)
        return latestSource
    }

    fun getQuery() = filters

    fun getSource() = sourceLiveData.value

    /**
     * Calling it without an argument clears the filters, since the default is null.
     */
    fun updateQuery(filters: Map<String, String>? = null) {
        this.filters = filters
        getSource()?.refresh()
    }
}
