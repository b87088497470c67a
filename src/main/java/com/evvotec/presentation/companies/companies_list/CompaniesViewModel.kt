/*
 * Exposes the session's app and its allowed companies as LiveData, and narrows the companies by
 * name when search is called.
 */
package com.evvotec.presentation.companies.companies_list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvotec.models.App
import com.evvotec.models.Company
import com.evvotec.util.SessionManager

class CompaniesViewModel(private val sessionManager: SessionManager): ViewModel() {

    private val _app = MutableLiveData<App>()
    val app : LiveData<App> = _app

    private val _companies = MutableLiveData<List<Company?>?>()
    val companies : LiveData<List<Company?>?> = _companies

    /**
     * Values are read from sessionManager once here. Later changes to its app are only picked up
     * by search.
     */
    init {
        _app.value = sessionManager.app
        _companies.value = sessionManager.app?.allowed_companies
    }

    fun search(name : String) {
        sessionManager.viewTutorial()
        // Blank or whitespace-only input restores the full list. Otherwise a company is kept when
        // its name contains the text, ignoring case, so "ac" matches "Acme". Null names never
        // match.
        if ((name.isBlank())){
            _companies.value = sessionManager.app?.allowed_companies
        } else {
            val companies_search = sessionManager.app?.allowed_companies?.filter {
                it?.name?.contains(name, ignoreCase = true) ?: false
            }
            _companies.value = companies_search
        }
    }
}
