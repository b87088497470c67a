/*
 * Shows a list of places passed in as a JSON navigation argument and lets the user search for an
 * address with Places autocomplete, then reloads the list around the chosen address. onViewCreated
 * sets the shared toolbar state, gets both view models, initializes the Places client, decodes the
 * argument, builds the UI and wires the observers. setupPlacesApi must run before setupUI, because
 * the search listeners use placesClient. Picking a suggestion fetches its coordinates and asks
 * PlacesViewModel for filtered places; the result comes back through the uiMutable observer.
 * Adapter clicks and the navigation dialog both end in listenerButtons, which dispatches on an
 * integer code.
 */
package com.evvotec.presentation.places.places_list

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.models.AddressSuggested
import com.evvotec.models.Place
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.places.PlacesViewModel
import com.evvotec.presentation.places.adapter.PlaceAdapter
import com.evvotec.presentation.places.dialog.NavigationDialog
import com.evvotec.presentation.places.helper.FilterUtility
import com.evvotec.presentation.places.helper.PlaceResult
import com.evvotec.service.location.TrackingService

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ListPlacesFragment : RxBaseFragment() {

    lateinit var placesClient: PlacesClient
    private lateinit var viewModel: PlacesViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var placesAdapter: PlaceAdapter
    private var places : List <Place> = ArrayList()
    /**
     * Origin that biases every autocomplete request, and the starting value of currentPosition.
     */
    private var latLngDefault = LatLng(-12.073434, -77.055880)
    private val args : ListPlacesFragmentArgs by navArgs()
    /**
     * Replaced by each non-null position that TrackingService publishes.
     */
    private var currentPosition = latLngDefault
    /**
     * Last chosen suggestion, empty until one is picked. afterTextChanged compares the typed text
     * with its description so that a query is skipped when the text equals the chosen suggestion.
     */
    var addressSuggested = AddressSuggested("","")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_list_place, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity so the toolbar state is shared with the host; it is only set
        // while the fragment is attached.
        activity?.let {
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(requireActivity())
            ).get(BaseMainViewModel::class.java)
            baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed("Estaciones"))
        }
        // Scoped to this fragment, so the search results live and die with it.
        viewModel =
            ViewModelProvider(this, ViewModelLoadFactory(requireContext())).get(PlacesViewModel::class.java)
        setupPlacesApi()
        // args.places is a JSON array string. The TypeToken keeps the generic element type for
        // Gson. This must run before setupUI, which submits this list.
        this.places = Gson().fromJson(args.places, object: TypeToken<ArrayList<Place>>() {}.type)
        setupUI()
        setupObservers()
    }



    private fun setupObservers() {
        // Only PlaceResult.Places is handled; other results are ignored. An empty list hides the
        // RecyclerView and shows ll_empty. A non-empty list reverses that, replaces the items and
        // scrolls to the top, so new results start at the first entry.
        viewModel.uiMutable.observe(viewLifecycleOwner) { result ->
            if(result is PlaceResult.Places){
                if(result.places.isEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.rv_places).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<RecyclerView>(R.id.rv_places).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.ll_empty).visibility = View.GONE
                    placesAdapter.submitList(result.places)
                    requireView().findViewById<RecyclerView>(R.id.rv_places)?.smoothScrollToPosition(0)
                }
            }
        }
        // Observed with the view lifecycle, so updates stop when the view is destroyed; null
        // values are skipped.
        TrackingService.currentPosition.observe(
            viewLifecycleOwner,
            Observer { t ->
                t?.let {
                    currentPosition = LatLng(t.latitude, t.longitude)

                }
            }
        )
    }

    private fun setupPlacesApi(){

        // Places must be initialized before createClient is called.
        Places.initialize(requireContext(), getString(R.string.google_maps_apikey))

        placesClient = Places.createClient(requireContext())
    }

    private fun setupUI() {
        placesAdapter = PlaceAdapter()
        // The places from the navigation argument show until the first search result replaces
        // them.
        placesAdapter.submitList(places)
        // The adapter passes a code that listenerButtons dispatches on.
        placesAdapter.setOnItemClickListener { place, i -> listenerButtons(place, i) }
        requireView().findViewById<RecyclerView>(R.id.rv_places)?.also {
            it.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            it.adapter =  placesAdapter
        }
        // One session token is shared by every predictions request made from this view.
        val token = AutocompleteSessionToken.newInstance();

        // Kept as a builder so that each query only sets its text and builds. Results are limited
        // to the country code and the "address" type and biased toward latLngDefault.
        val builder = FindAutocompletePredictionsRequest.builder()
            .setOrigin(latLngDefault)
            .setCountries("PE")
            .setTypesFilter(listOf("address"))
            .setSessionToken(token)

        requireView().findViewById<AutoCompleteTextView>(R.id.auto_search).setOnItemClickListener { adapterView, view, i, l ->
            hideKeyboard()
            // The dropdown adapter holds AddressSuggested items, so this cast matches what the
            // text watcher installs.
            addressSuggested = adapterView.getItemAtPosition(i) as AddressSuggested
            val placeFields = listOf(
                com.google.android.libraries.places.api.model.Place.Field.ID,
                com.google.android.libraries.places.api.model.Place.Field.LAT_LNG
            )
            // Only the ID and coordinates are requested, which is all getPlaces needs.
            val request = FetchPlaceRequest.newInstance(addressSuggested.placeId, placeFields)
            // On success, the coordinates become a filter map for getPlaces, and the list updates
            // through the uiMutable observer. No failure listener is attached, so a failed fetch
            // leaves the list as it is.
            placesClient.fetchPlace(request).addOnSuccessListener { response ->
                viewModel.getPlaces(FilterUtility.getFiltersMap(com.google.android.gms.maps.model.LatLng(response.place.latLng.latitude, response.place.latLng.longitude)))
            }
        }
        // Debounces typing: each change cancels the pending lookup and waits before querying predictions
        var job: Job? = null
        requireView().findViewById<AutoCompleteTextView>(R.id.auto_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Example: typing "a" then "b" within 500 ms cancels the job started for "a", so
                // only "ab" is queried.
                job?.cancel()
                job = MainScope().launch {
                    delay(500)
                    editable?.let {
                        // Skips empty text and text identical to the last chosen suggestion, such
                        // as the text written into the field when a suggestion is picked.
                        if(it.toString().isNotEmpty() && addressSuggested.description != editable.toString()) {
                            val request = builder.setQuery(editable.toString())
                                .build()
                            val options = ArrayList<AddressSuggested>()
                            placesClient.findAutocompletePredictions(request).addOnSuccessListener { response ->
                                for (prediction in response.autocompletePredictions) {
                                     options.add(AddressSuggested(prediction.placeId, prediction.getFullText(null).toString()))
                                }
                                // The view may be gone by the time the response arrives; the
                                // callback then does nothing.
                                val root = view ?: return@addOnSuccessListener
                                // Each response installs a new adapter holding only the latest
                                // predictions, and then opens the dropdown.
                                root.findViewById<AutoCompleteTextView>(R.id.auto_search).setAdapter(ArrayAdapter(root.context,
                                    android.R.layout.simple_spinner_dropdown_item, options))
                                root.findViewById<AutoCompleteTextView>(R.id.auto_search).showDropDown()
                            }
                        }
                    }
                }

            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
        })
    }

    /**
     * The dialog returns one of the same codes, so its choices go through the same dispatch as
     * adapter clicks.
     */
    private fun showDialogArrive(b:Place){
        NavigationDialog.newInstance(object : NavigationDialog.INavigation{
            override fun onItemClick(key: Int) {
                listenerButtons(b, key)
            }

        }).show(parentFragmentManager, "NavigationDialog")
    }

    /**
     * GO_WAZE and GO_GOOGLE come from this class; GO_DETAIL and GO_DIALOG come from PlaceAdapter.
     * A code matching none of them does nothing, and a place without a location is ignored for
     * both map apps.
     */
    fun listenerButtons(place:Place, code: Int) {
        if (code == GO_WAZE){
            val location = place.location ?: return
            // Builds "lat,lng"; for example, latitude 1.5 and longitude 2.5 give "1.5,2.5".
            val latLng:String = location.latitude.toDouble().toString()+","+location.longitude.toDouble()
            try {
                val url = "waze://?ll=$latLng&navigate=yes"
                // If no app handles the waze scheme, startActivity throws, and the toast is shown
                // instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }catch (e:Exception){
                Toast.makeText(requireContext(), resources.getString(R.string.dont_open_waze), Toast.LENGTH_SHORT).show()
            }
        }else if(code == GO_GOOGLE){
            val location = place.location ?: return
            val latLng:String = location.latitude.toDouble().toString() +","+ location.longitude.toDouble()
            val markerLabel = place.name
            try {
                // The place name in parentheses follows the coordinates as the marker label.
                val url = "http://maps.google.com/maps?q=loc:$latLng ($markerLabel)"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

                // Restricts the intent to the Google Maps package; if that app is missing,
                // startActivity throws and the catch shows the toast.
                intent.setPackage("com.google.android.apps.maps")
                startActivity(intent)
            }catch (e:Exception){
                Toast.makeText(requireContext(), resources.getString(R.string.dont_open_google_maps), Toast.LENGTH_SHORT).show()
            }
        }else if(code == PlaceAdapter.GO_DETAIL){
            // Passes the place's uid and false as the detail screen's arguments.
            val action = ListPlacesFragmentDirections.actionListPlacesFragment2ToDetailPlaceFragment(place.uid, false)
            findNavController().navigate(action)
        }else if(code == PlaceAdapter.GO_DIALOG){
            showDialogArrive(place)
        }
    }

    /**
     * These values share one comparison chain with PlaceAdapter.GO_DETAIL and GO_DIALOG, so they
     * must differ from those codes.
     */
    companion object{
        const val GO_WAZE = 10
        const val GO_GOOGLE = 20
    }
}
