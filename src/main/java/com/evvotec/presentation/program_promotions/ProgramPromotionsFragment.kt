/*
 * Shows a paged list of program promotions that can be narrowed by a row of section tags, a
 * debounced search box and filters returned from a filter screen. All three inputs write into the
 * shared params map, and every fetch passes the whole map to the view model, so a key set by one
 * path stays until another path removes it. onViewCreated gets both view models and then calls
 * setupUI, which builds the adapters and listeners, before setupViewModel, which starts the
 * section fetch and observes loading state, sections and promotion pages. Loading states switch
 * between the full-screen loader, the refresh layout and the footer spinner, while PagedList
 * callbacks switch between the list and the empty view.
 */
package com.evvotec.presentation.program_promotions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.annotation.CheckResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.components.view.DebounceEditText
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.program_promotions.adapters.ProgramPromotionAdapter
import com.evvotec.presentation.program_promotions.adapters.SectionsTagAdapter
import com.evvotec.util.GeneralState

import android.widget.EditText
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.onStart

class ProgramPromotionsFragment : RxBaseFragment() {

    /**
     * Assigned in setupUI, which onViewCreated calls before setupViewModel, so it exists before
     * the first PagedList reaches the observer that submits to it.
     */
    private lateinit var promotionsAdapter: ProgramPromotionAdapter
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Set by renderSections, by tag taps and by filter results; the filter icon's click handler
     * checks isInitialized because none of these may have run yet.
     */
    private lateinit var currentSection: Section
    /**
     * addWeakCallback keeps only a weak reference to the callback, so this field holds a strong
     * one and stops it from being collected while the fragment is alive.
     */
    private var promotionsCallback: PagedList.Callback? = null

    private var viewAdapter: SectionsTagAdapter? = null
    private var viewModel: ProgramPromotionsViewModel? = null
    /**
     * Query parameters sent on every fetch. The keys used here are search, sections, categories,
     * services and localities, and LinkedHashMap keeps them in insertion order.
     */
    val params: MutableMap<String, String> = LinkedHashMap()
    /**
     * Stays true until the first promotions list arrives; until then search text changes only
     * update params and start no fetch.
     */
    var firstTime: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_program_promotions, container, false)
    }

    override fun onPause() {
        super.onPause()
        // The watcher is removed on pause and set again in onResume, so search text causes fetches
        // only while the fragment is resumed and no second watcher is stacked.
        requireView().findViewById<DebounceEditText>(R.id.etSearch).removeOnDebounceTextWatcher()
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel?.hideToolbar()
        requireView().findViewById<DebounceEditText>(R.id.etSearch).setOnDebounceTextWatcher(lifecycle) {
            // The text is stored first and the key is dropped if it is empty, so a cleared box
            // sends no search key at all rather than an empty one. For example, text "" briefly
            // gives search="" and is then removed.
            params["search"] = "$it"
            if (it.isEmpty() && params.containsKey("search")) {
                params.remove("search")
            }
            // Once the first page has loaded, a new search is fetched together with whatever
            // section and filter keys are already in params.
            if(!firstTime)
                viewModel?.fetchPromotions(params)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Inside run, this is the Activity, so both view models are scoped to the activity. If
        // activity is null, neither view model is set and the UI is never set up.
        activity?.run {
            baseMainViewModel = ViewModelProvider(
                this,
                ViewModelLoadFactory(activity as Context)
            ).get(BaseMainViewModel::class.java)
            baseMainViewModel?.hideToolbar()

            viewModel = ViewModelProvider(
                this,
                ViewModelLoadFactory(requireContext())
            ).get(ProgramPromotionsViewModel::class.java)

            setupUI()
            setupViewModel()
        }
    }

    /**
     * Does nothing for a null section. It clears the three filter keys and then sets categories,
     * or services only when categories is empty, so both are never sent together. For example,
     * categoriesSelects "a" and servicesSelects "b" put only categories=a into params. Localities
     * are added on their own, and the sections and search keys are left as they are.
     */
    private fun fetchPromotionsWithFilter(section: Section?) {
        if (section != null) {
            val categoriesStr = section.categoriesSelects
            val localities = section.localitiesSelects

            var categoriesSelects = categoriesStr ?: ""
            var servicesSelects = section.servicesSelects ?: ""
            var localitiesSelects = localities ?: ""

            listOf("categories", "services", "localities").forEach { params.remove(it) }
            if (categoriesSelects.isNotEmpty()) {
                params["categories"] = categoriesSelects
            } else if (servicesSelects.isNotEmpty()) {
                params["services"] = servicesSelects
            }

            if (localitiesSelects.isNotEmpty()) {
                params["localities"] = localitiesSelects
            }
            viewModel?.fetchPromotions(params)
        }
    }

    private fun openPromotion(promotion: ProgramPromotionList) {
        // Title falls back to "" for the destination. locals and related are fixed for every
        // promotion opened from this list.
        promotion.uid.let {
            val dir =
                ProgramPromotionsFragmentDirections.actionProgramPromotionsFragmentToDetailPromotionFragment(
                    offerId = it,
                    name = promotion.title ?: "",
                    locals = true,
                    related = false
                )
            findNavController().navigate(dir)
        }
    }

    /**
     * For a non-empty list, one section must have isSelect set, because first throws
     * NoSuchElementException otherwise. The filter icon is tinted grey for a section without uid
     * and black otherwise. This matches the click handler, which opens the filter screen only for
     * a non-empty uid.
     */
    private val renderSections = Observer<List<Section>> {

        if (it.isNotEmpty()) {
            currentSection = it.first { section ->
                section.isSelect
            }
            val iconFilter: ImageView = requireView().findViewById(R.id.icFilter)
            if (currentSection.uid.isNullOrEmpty())
                iconFilter.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.grey_light_color2
                    ), PorterDuff.Mode.MULTIPLY
                )
            else
                iconFilter.setColorFilter(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.black_color
                    ), PorterDuff.Mode.MULTIPLY
                )


        }

        // Items are replaced and fully rebound on every emission, including an empty list, which
        // clears the tag row.
        viewAdapter?.items = it
        viewAdapter?.notifyDataSetChanged()
    }


    private fun setupUI() {
        // The usage flag is checked before the limit flag, and each shows a toast instead of
        // opening the promotion. Navigation happens only when both flags are false.
        promotionsAdapter = ProgramPromotionAdapter(
            listener = {
                if (it.askIfUsageProgram) {
                    Toast.makeText(
                        activity,
                        "Ya usaste este beneficio",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if(it.askLimitPromotion){
                    Toast.makeText(
                        activity,
                        "Ya has usado el limite de promociones",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                else
                    openPromotion(it)
            }
        )

        // Tapping a tag changes the isSelect flags in place on the view model's current list, so
        // only the tapped index stays selected. It then clears the search box and the promotions,
        // sets sections to the tag's uid and removes the filter and search keys. For example,
        // {sections=A, categories=x, search=q} becomes {sections=B} before the fetch.
        viewAdapter = SectionsTagAdapter(
            mutableListOf(),
            listener = { position, section ->
                currentSection = section
                viewModel?.sections?.value?.onEach {
                    it.isSelect = false
                }
                viewModel?.sections?.value?.get(position)?.isSelect = true
                val etSearch: DebounceEditText = requireView().findViewById(R.id.etSearch)
                etSearch.setText("")
                val iconFilter: ImageView = requireView().findViewById(R.id.icFilter)
                if (section.uid.isNullOrEmpty())
                    iconFilter.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.grey_light_color2
                        ), PorterDuff.Mode.MULTIPLY
                    )
                else
                    iconFilter.setColorFilter(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.black_color
                        ), PorterDuff.Mode.MULTIPLY
                    )
                promotionsAdapter.clear()
                params["sections"] = section.uid

                if (params.containsKey("categories"))
                    params.remove("categories")
                if (params.containsKey("services"))
                    params.remove("services")
                if (params.containsKey("localities"))
                    params.remove("localities")
                if (params.containsKey("search"))
                    params.remove("search")

                viewModel?.fetchPromotions(this.params)
            })

        val recyclerView1 = requireView().findViewById<RecyclerView>(R.id.rv_sections).apply {
            layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            adapter = viewAdapter
        }

        val recyclerView2 = requireView().findViewById<RecyclerView>(R.id.rv_promotions).apply {
            layoutManager =
                LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = promotionsAdapter
        }

        val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // A pull starts a refresh only while the full-screen loader is hidden, so it cannot start
        // a second load during an initial one. The spinner is stopped by the SUCCESS and ERROR
        // states.
        swipe.setOnRefreshListener {
            val loader = requireView().findViewById<LinearLayout>(R.id.ll_loader_data)
            if (loader == null || loader.visibility != View.VISIBLE) {
                viewModel?.refreshAllPromotionsList()
            }
        }

        val iconFilter = requireView().findViewById<ImageView>(R.id.icFilter)

        iconFilter.setOnClickListener {
            // The whole current section goes to the filter screen as JSON. Its result comes back
            // either through the savedStateHandle tag observer or through onActivityResult.
            if (::currentSection.isInitialized && currentSection.uid.isNotEmpty()) {
                val gson = Gson()
                val json = gson.toJson(currentSection)
                val dir = ProgramPromotionsFragmentDirections.actionDetailpromotionToFilter(json)
                findNavController().navigate(dir)
            }
        }

    }

    private fun setupViewModel() {

        // Sections are requested before the observers are attached. LiveData still hands the
        // latest value to renderSections once it starts observing.
        viewModel?.fetchSections()

        viewModel?.apply {
            networkStatePromotions?.observe(viewLifecycleOwner, Observer {
                it?.let {
                    when (it) {
                        // A first load hides the list area behind the full loader, while
                        // NEXT_LOADING only shows the footer spinner for the next page.
                        GeneralState.LOADING -> {
                            requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility =
                                View.GONE
                            requireView().findViewById<ProgressBar>(R.id.loader_more_data)?.visibility =
                                View.GONE

                        }
                        GeneralState.NEXT_LOADING -> {
                            requireView().findViewById<ProgressBar>(R.id.loader_more_data)?.visibility =
                                View.VISIBLE
                        }

                        GeneralState.SUCCESS -> {
                            requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility =
                                View.GONE
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<ProgressBar>(R.id.loader_more_data)?.visibility =
                                View.GONE

                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                                false
                        }

                        // ERROR restores the same views as SUCCESS and shows no message.
                        GeneralState.ERROR -> {
                            requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility =
                                View.GONE
                            requireView().findViewById<ProgressBar>(R.id.loader_more_data)?.visibility =
                                View.GONE
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.visibility =
                                View.VISIBLE
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing =
                                false
                        }
                    }

                }
            })

            sections?.observe(viewLifecycleOwner, renderSections)

            promotions?.observe(viewLifecycleOwner, Observer {
                // Each new PagedList ends the firstTime phase and gets its own callback; the field
                // then points to the newest callback.
                promotionsAdapter.submitList(it)
                firstTime = false
                it.addWeakCallback(null, object : PagedList.Callback() {

                    override fun onChanged(position: Int, count: Int) {
                        // it here is the PagedList captured by the observer, so the empty view
                        // follows that list's current size. Removals do not update the empty view.
                        updateViewEmpty(it.size)
                    }

                    override fun onInserted(position: Int, count: Int) {
                        updateViewEmpty(it.size)

                    }

                    override fun onRemoved(position: Int, count: Int) {
                    }
                }.also { callback -> promotionsCallback = callback })

            })
        }

        // The back stack entry of this screen; a String stored under tag in its savedStateHandle
        // is parsed as a Section.
        val navBackStackEntry = findNavController().currentBackStackEntry

        // Section with the filters chosen on the filter screen, as JSON
        navBackStackEntry?.savedStateHandle?.getLiveData<String>("tag")?.observe(
            viewLifecycleOwner
        ) { value ->
            val section = Gson().fromJson(value, Section::class.java)
            // Replacing currentSection makes later filter-icon taps send the sections chosen on
            // the filter screen.
            currentSection = section
            fetchPromotionsWithFilter(section)
        }
    }

    /**
     * A size of 0 shows the empty layout in place of the list, and any other size does the
     * reverse. The view? calls do nothing when the fragment has no view.
     */
    private fun updateViewEmpty(size: Int) {
        if (size == 0) {
            view?.findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.rv_promotions)?.visibility = View.GONE

        } else {
            view?.findViewById<RecyclerView>(R.id.rv_promotions)?.visibility = View.VISIBLE
            view?.findViewById<ConstraintLayout>(R.id.ll_empty)?.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the Activity result code and the request code constant from FiltersFragment must
        // match. The extra is then handled the same way as the savedStateHandle path.
        if (resultCode == Activity.RESULT_OK && requestCode == FiltersFragment.RESULT_OK) {
            val json = data?.getStringExtra("tag")
            val section = Gson().fromJson(json, Section::class.java)
            currentSection = section
            fetchPromotionsWithFilter(section)
        }
    }


    @ExperimentalCoroutinesApi
    @CheckResult
    fun EditText.textChanges(): Flow<CharSequence?> {
        return callbackFlow<CharSequence?>(ProgramPromotionsFragmentTextChanges(this))
            .onStart(ProgramPromotionsFragmentCurrentText(this))
    }
}
