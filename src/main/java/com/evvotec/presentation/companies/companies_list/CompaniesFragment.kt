/*
 * Shows the session's allowed companies in a two-column grid with a search box above it. Typed
 * text goes to CompaniesViewModel, and its companies LiveData refills the adapter through
 * manageCompanies. Tapping a card stores the company in the activity-scoped BaseMainViewModel and
 * then navigates to the company detail screen. The observer is registered before setupUI creates
 * the adapter. This works because LiveData only delivers values once the view lifecycle reaches
 * STARTED, which happens after onViewCreated returns.
 */
package com.evvotec.presentation.companies.companies_list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.models.Company
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.companies.companies_list.adapters.SquareCompanyAdapter
import com.evvotec.util.GridSpacingItemDecoration

class CompaniesFragment : RxBaseFragment() {

    private var baseMainViewModel: BaseMainViewModel? = null

    private var viewModel: CompaniesViewModel? = null


    private lateinit var viewAdapter: SquareCompanyAdapter
    /**
     * A null list is ignored. Null entries are dropped before the adapter's items are replaced.
     */
    private val manageCompanies = Observer<List<Company?>?> {
        it?.let {
            viewAdapter.setItemsList(it.filterNotNull().toMutableList())
        }
    }

    private lateinit var viewManager : RecyclerView.LayoutManager

    private fun openDetail(company: Company) {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        // Navigates only while still on the list destination. A second tap during the transition
        // would otherwise try this action from the detail destination, where it is not defined.
        if(currentDestination?.id == R.id.companiesListFragment){
            baseMainViewModel?.setCompany(company)
            // Null name or cover become empty strings, because the action takes non-null
            // arguments.
            val actionCompaniesListFragmentToCompanyDetailFragment = CompaniesFragmentDirections.actionCompaniesListFragmentToCompanyDetailFragment(
                company.name ?: "", company.cover ?: "", company.uid)
            navController.navigate(actionCompaniesListFragmentToCompanyDetailFragment)
        }
    }

    private fun setupUI() {
        // The two columns must match the span count passed to GridSpacingItemDecoration below.
        viewManager = GridLayoutManager(context, 2)
        viewAdapter = SquareCompanyAdapter(arrayListOf()) { openDetail(it) }
        view!!.findViewById<RecyclerView>(R.id.rv_list)?.apply {
            val padding = 18
            addItemDecoration(
                GridSpacingItemDecoration(
                    2,
                    padding,
                    true,
                    0
                )
            )
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
            isNestedScrollingEnabled = false
        }
        // Every text change triggers a search. Clearing the box sends an empty string, which
        // restores the full list.
        view!!.findViewById<EditText>(R.id.etSearch)?.doAfterTextChanged { viewModel?.search(it?.toString() ?: "") }
    }

    private fun setupViewModel() {
        val factory = ViewModelLoadFactory(activity as Context)
        // This view model is scoped to the fragment, so it is recreated with the fragment
        // instance.
        viewModel = ViewModelProvider(this, factory).get(CompaniesViewModel::class.java).apply {
            this.companies?.observe(viewLifecycleOwner, manageCompanies)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.rx_fragment_companies_list, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Shows the toolbar again each time the fragment resumes, for example when returning from
        // the detail screen.
        baseMainViewModel?.showToolbar()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        val fragmentActivity = activity
        // Without an activity nothing is set up, and viewModel and baseMainViewModel stay null.
        // Searches and setCompany then do nothing.
        if (fragmentActivity != null) {
            setupViewModel()
            setupUI()
            val factory = ViewModelLoadFactory(activity as Context)
            baseMainViewModel =
                ViewModelProvider(fragmentActivity, factory).get(BaseMainViewModel::class.java)
                    .apply {
                        this.showToolbar()
                    }
        }
    }
}
