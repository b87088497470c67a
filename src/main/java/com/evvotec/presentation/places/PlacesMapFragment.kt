/*
 * Shows places as markers on a map and lets the user filter them, list them or open one, with data
 * fetched through PlacesViewModel. Once the map is ready, the first location fix centres the
 * camera and requests nearby places. Later camera moves of at least 5000 from the last queried
 * centre, as measured by TrackingUtility.distanceTo, request places for the new centre. Results
 * arrive through the uiMutable observer, which either replaces every marker or adds only unseen
 * places, and placesMap links each marker to its place so a tap can fill the bottom sheet, whose
 * buttons route through listenerButtons. Filters go to FilterActivity as JSON and come back in
 * onActivityResult, and each MapView lifecycle callback is forwarded from the matching fragment
 * callback.
 */
package com.evvotec.presentation.places

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.data.handlers.InnerProduct
import com.evvotec.models.Filter
import com.evvotec.models.Place
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.places.adapter.FilterChipAdapter
import com.evvotec.presentation.places.filter.FilterActivity
import com.evvotec.presentation.places.helper.FilterUtility
import com.evvotec.presentation.places.helper.PlaceResult
import com.evvotec.presentation.places.helper.getFiltersHeaders
import com.evvotec.presentation.places.helper.hasFiltersSelected
import com.evvotec.presentation.places.helper.toFormatDouble
import com.evvotec.service.location.TrackingService
import com.evvotec.util.TrackingUtility
import java.util.Locale

class PlacesMapFragment : RxBaseFragment() {

  private lateinit var viewModel: PlacesViewModel
  /**
   * Obtained from a ViewModelProvider on the host activity, so it is shared with that activity; it
   * supplies innerProducts and receives the toolbar state.
   */
  private lateinit var baseMainViewModel: BaseMainViewModel

  /**
   * Stays null until the getMapAsync callback runs; every use goes through a safe call, so map
   * calls made before then do nothing.
   */
  private var map: GoogleMap? = null
  /**
   * Starts as true so the my-location layer stays off until TrackingService reports that
   * permission is granted.
   */
  private var isDeniedPermission = true
  /**
   * Updated by the first my-location fix and by TrackingService.currentPosition; it is the centre
   * for filter queries and for the camera move in setActionButton.
   */
  private var currentPosition = TrackingUtility.LAT_LNG_DEFAULT
  /**
   * Centre of the last camera-idle query; each idle event measures its distance from here, so
   * small pans do not trigger new requests.
   */
  private var tempPosition = TrackingUtility.LAT_LNG_DEFAULT

  /**
   * Cleared together with map.clear() so that no entry outlives its marker; its values also serve
   * for uid de-duplication and for the list screen.
   */
  private var placesMap = mutableMapOf<Marker, Place>()
  /**
   * Compared by reference in showDetailPlace to skip rebinding the sheet for the same place.
   */
  private var shownPlace: Place? = null
  /**
   * Filters applied to camera-idle queries; an empty map means no filtering.
   */
  private var mapFilters: Map<String, MutableList<Filter>> = mutableMapOf()
  /**
   * Remains false until the first result that does not come from a camera-idle query, which keeps
   * idle events from fetching before the initial load.
   */
  private var isFirstTimeForIdle: Boolean = false;
  /**
   * Sections sent to FilterActivity; built from innerProducts at start and again when every chip
   * is removed, and replaced by the result FilterActivity returns.
   */
  private lateinit var filtersSection: Map<String, MutableList<Filter>>
  private lateinit var innerProducts: List<InnerProduct>
  private lateinit var sheetBehavior: BottomSheetBehavior<View>

  /**
   * The GO_ codes select the branch in listenerButtons, and CODE_FILTER identifies the
   * FilterActivity result in onActivityResult.
   */
  companion object {
    const val GO_GOOGLE = 0
    const val GO_WAZE = 1
    const val GO_CALL = 2
    const val GO_DETAIL = 3

    const val CODE_FILTER = 100
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.rx_fragment_places, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The MapView needs onCreate with the saved state before getMapAsync is called later in this
    // method.
    requireView().findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)

    // The host must be a BaseMainActivity; it is asked for location permissions first, and its
    // view model provides the products the initial filter sections are built from.
    activity?.let {
      (it as BaseMainActivity).askForPermissions()

      baseMainViewModel =
          ViewModelProvider(it, ViewModelLoadFactory(activity as Context)).get(BaseMainViewModel::class.java)
      innerProducts = baseMainViewModel.innerProducts

      // The result is cast unchecked to the mutable-list map type that FilterActivity and
      // setFilterView use.
      filtersSection = FilterUtility.getFiltersSection(innerProducts) as Map<String, MutableList<Filter>>
      requireView().findViewById<MaterialCardView>(R.id.filterCardview).visibility = View.VISIBLE
      baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed("Estaciones"))
    }
    //Configuración ViewMode y map
    viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireContext())).get(
        PlacesViewModel::class.java)

    // Called before the map is ready, so the search and filter cards respond at once; search then
    // sends whatever placesMap holds, possibly nothing.
    setupUI()
    requireView().findViewById<MapView>(R.id.mapView)?.getMapAsync { m ->
      map = m

      map?.let {
        // Permission may not be known yet at this point; the TrackingService observer registered
        // in setupViewModel turns the layer on when it is granted later.
        if (!isDeniedPermission) {
          map?.isMyLocationEnabled = true
        }
        it.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style))

        // A one-shot listener: it unregisters itself after the first fix, so later location
        // updates neither recentre the camera nor fetch again, and tempPosition starts from that
        // fix.
        it.setOnMyLocationChangeListener { location ->
          currentPosition = LatLng(location.latitude, location.longitude)
          tempPosition = currentPosition

          moveCamera(currentPosition)

          map?.setOnMyLocationChangeListener(null)
          //getPlaces
          viewModel.getPlaces(FilterUtility.getFiltersMap(currentPosition))
        }

        // This also fires after programmatic camera moves. Example: with tempPosition at A,
        // panning to a point 3000 from A does nothing, while a target 6000 from A requests places
        // there with mapFilters and becomes the new tempPosition.
        it.setOnCameraIdleListener {
          if (isFirstTimeForIdle) {
            val position = it.cameraPosition.target

            if (TrackingUtility.distanceTo(tempPosition, position) >= 5000f) {
              tempPosition = position
              viewModel.getPlaces(FilterUtility.getFiltersByMap(mapFilters, position), false, false,
                  true)
            }
          }
        }
        // Returning false keeps the map's default marker behaviour, centring on the marker, in
        // addition to opening the sheet.
        it.setOnMarkerClickListener { marker ->
          val place = placesMap[marker]
          if (place != null) showDetailPlace(place)
          false
        }

        // Observers are registered only inside the map callback, so any result they handle can
        // draw markers.
        setupViewModel()

        configAttributesMap()
      }
    }
  }

  /**
   * Adds one marker per place that has a location; places without one are skipped, and the marker
   * icon bitmap is decoded again for each place.
   */
  private fun bindMarkers(places: List<Place>) {
    for (itPlace in places) {
      map?.let {
        itPlace.location?.let { c ->
          val m = it.addMarker(
              MarkerOptions()
                  .position(
                      LatLng(
                          c.latitude.toFormatDouble(),
                          c.longitude.toFormatDouble()
                      )
                  )
                  .anchor(0.5f, 1f)
                  .icon(
                      BitmapDescriptorFactory.fromBitmap(
                          BitmapFactory.decodeResource(
                              resources,
                              R.drawable.ic_marker_place
                          )
                      )
                  )
          )

          // addMarker can return null, and only markers that were actually added are recorded.
          m?.let { nM ->
            placesMap[nM] = itPlace
          }
        }
      }
    }
  }

  override fun onLowMemory() {
    super.onLowMemory()
    requireView().findViewById<MapView>(R.id.mapView)?.onLowMemory()
  }

  override fun onPause() {
    super.onPause()
    requireView().findViewById<MapView>(R.id.mapView)?.onPause()
  }

  override fun onResume() {
    super.onResume()
    // Resets the bottom sheet to hidden every time the fragment resumes, for example after
    // returning from the detail screen or FilterActivity; sheetBehavior is assigned only here.
    initBottomSheetDetailPlace()
    requireView().findViewById<MapView>(R.id.mapView)?.onResume()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    // Uses view? because this callback can run when the view no longer exists.
    view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
  }

  override fun onStart() {
    super.onStart()
    requireView().findViewById<MapView>(R.id.mapView)?.onStart()
  }

  override fun onStop() {
    super.onStop()
    requireView().findViewById<MapView>(R.id.mapView)?.onStop()
  }

  override fun onDestroyView() {
    // The MapView is destroyed while the view still exists, before the superclass tears it down.
    view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
    super.onDestroyView()
  }

  // Change my location button.
  private fun configAttributesMap() {
    // location button
    val view = requireView().findViewById<MapView>(R.id.mapView)?.findViewById<View>(
            Integer.parseInt("1"))?.parent as View?

    view?.findViewById<View>(Integer.parseInt("2"))?.let { location ->
      val locationCompass = location.layoutParams as RelativeLayout.LayoutParams

      // position on right bottom
      locationCompass.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0)
      // Anchors the found child to the bottom of its parent, with 30-pixel right and bottom
      // margins.
      locationCompass.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
      locationCompass.setMargins(0, 0, 30, 30)
    }
  }

  private fun initBottomSheetDetailPlace() {
    sheetBehavior = BottomSheetBehavior.from(requireView().findViewById<MaterialCardView>(R.id.card_detail_place))
    sheetBehavior.isHideable = true
    sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
  }

  private fun showDetailPlace(place: Place) {
    // Rebinding is skipped only when the sheet is collapsed and already shows this same place; in
    // every case the sheet ends expanded.
    if (sheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED || shownPlace !== place) {
      shownPlace = place
      requireView().findViewById<AppCompatTextView>(R.id.tv_name)?.text = place.name
      // Capitalises only the first character, so "calle 5" becomes "Calle 5"; an empty address
      // stays empty and a null address leaves the text null.
      requireView().findViewById<AppCompatTextView>(R.id.tv_address)?.text = place.address?.let {
        if (it.isNotEmpty()) {
          it.replaceFirstChar { fc ->
            if (fc.isLowerCase()) fc.titlecase(
                Locale.getDefault()
            ) else fc.toString()
          }
        } else ""
      }
      // The schedule title is hidden or shown together with the schedule text.
      if (place.scheduleText.isEmpty()) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule_title)?.visibility =
            View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule)?.visibility = View.GONE
      } else {
        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule_title)?.visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule)?.visibility = View.VISIBLE

        requireView().findViewById<AppCompatTextView>(R.id.tv_schedule)?.text =
            place.scheduleText
      }

      // The call listener is set only when a number exists; when there is none the button is
      // hidden.
      if (place.tel.isEmpty()) {
        requireView().findViewById<AppCompatImageView>(R.id.btn_call)?.visibility = View.GONE
      } else {
        requireView().findViewById<AppCompatImageView>(R.id.btn_call).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.btn_call).setOnClickListener {
          listenerButtons(
              place,
              GO_CALL
          )
        }
      }

      // Listeners are set again on every rebind so that each one captures the place now shown.
      requireView().findViewById<AppCompatImageView>(R.id.btn_google)?.setOnClickListener {
        listenerButtons(
            place,
            GO_GOOGLE
        )
      }
      requireView().findViewById<AppCompatImageView>(R.id.btn_waze)?.setOnClickListener {
        listenerButtons(
            place,
            GO_WAZE
        )
      }
      requireView().findViewById<MaterialCardView>(R.id.card_detail_place)?.setOnClickListener {
        listenerButtons(
            place,
            GO_DETAIL
        )
      }
    }
    sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
  }

  private fun listenerButtons(place: Place, code: Int) {
    when (code) {
      GO_GOOGLE -> {
        val l = place.location
        if (l != null) {
          // Builds a "latitude,longitude" pair from the values formatted by toFormatDouble.
          val lat = "${l.latitude.toFormatDouble()},${l.longitude.toFormatDouble()}"
          val name = place.name
          try {
            val gmmIntentUri =
              Uri.parse("http://maps.google.com/maps?q=loc:$lat ($name)")
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricting the intent to the Maps app package makes startActivity throw when that
            // app is missing, and the catch then shows the toast.
            mapIntent.setPackage("com.google.android.apps.maps")
            startActivity(mapIntent)
          } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                resources.getString(R.string.dont_open_google_maps),
                Toast.LENGTH_SHORT
            ).show()
          }
        }
      }
        GO_WAZE -> {
          val location = place.location
          if (location != null) {
            val latLng =
              "${location.latitude.toFormatDouble()},${location.longitude.toFormatDouble()}"
            try {
              // No package is set, so any app that handles the waze scheme may open it; if none
              // can, the exception leads to the toast.
              val uri = "waze://?ll=$latLng&navigate=yes"
              startActivity(
                  Intent(
                      Intent.ACTION_VIEW,
                      Uri.parse(uri)
                  )
              )
            } catch (e: Exception) {
              Toast.makeText(
                  requireContext(),
                  resources.getString(R.string.dont_open_waze),
                  Toast.LENGTH_SHORT
              ).show()
            }
          }
        }
        GO_CALL -> {
          if (place.tel.isNotEmpty()) {
            val tel = place.tel
            // ACTION_DIAL only opens the dialer with the number filled in and places no call.
            startActivity(
                Intent(
                    Intent.ACTION_DIAL, Uri.fromParts("tel", tel, null)
                )
            )
          }
        }
        GO_DETAIL -> {
          // Passes the place uid and false as the navigation arguments.
          findNavController().navigate(
              PlacesMapFragmentDirections
                  .actionPlacesmapFragmentToDetailPlaceFragment(
                      place.uid,
                      false
                  )
          )
        }
    }
  }

  /**
   * Without an explicit zoom the camera uses level 16.
   */
  private fun moveCamera(position: LatLng, zoom: Float = 16f) {
    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom))
  }

  /**
   * Recentres the camera on currentPosition, then shows the action button with this text and
   * action.
   */
  private fun setActionButton(text: String, action: () -> Unit) {
    moveCamera(currentPosition)
    requireView().findViewById<AppCompatButton>(R.id.btn_action).text = text
    requireView().findViewById<AppCompatButton>(R.id.btn_action).visibility = View.VISIBLE
    requireView().findViewById<AppCompatButton>(R.id.btn_action).setOnClickListener { action() }
  }

  private fun setFilterView(
    b: Map<String, MutableList<Filter>>
  ) {
    if (b.hasFiltersSelected()) {
      // One chip is created for each header of the selected sections.
      val chips = b.getFiltersHeaders().toMutableList()

      val filtersAdapter = FilterChipAdapter(chips)

      requireView().findViewById<AppCompatTextView>(R.id.filterTextview).visibility = View.GONE
      requireView().findViewById<RecyclerView>(R.id.filterRecyclerview).apply {
        visibility = View.VISIBLE
        adapter = filtersAdapter
        layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)

      }
      filtersAdapter.setOnItemClickListener { list ->
        //Validation if we dont have filters on list
        if (list.isEmpty()) {
          requireView().findViewById<AppCompatTextView>(R.id.filterTextview).visibility =
              View.VISIBLE
          requireView().findViewById<RecyclerView>(R.id.filterRecyclerview).visibility = View.GONE

          filtersSection = FilterUtility.getFiltersSection(innerProducts) as Map<String, MutableList<Filter>>

          mapFilters = mutableMapOf()

          viewModel.getPlaces(FilterUtility.getFiltersMap(currentPosition), false, true)
        } else {
          // Keeps only the sections whose keys are in the remaining chips. Example: if b has keys
          // X, Y and Z and the list is [X, Z], then filters holds X and Z. Here b is the map
          // captured when the chips were built.
          val filters = mutableMapOf<String, MutableList<Filter>>()
          for (chip in list) {
            if (b.keys.contains(chip)) filters[chip] = b.getValue(chip)
          }

          mapFilters = filters
          viewModel.getPlaces(FilterUtility.getFiltersByMap(filters, currentPosition), true)
        }
      }
      // At first every selected section applies, for both this request and later camera-idle
      // queries.
      mapFilters = b
      viewModel.getPlaces(FilterUtility.getFiltersByMap(b, currentPosition), true)
    } else {
      // With nothing selected only the placeholder text is shown; mapFilters keeps its previous
      // value here.
      requireView().findViewById<AppCompatTextView>(R.id.filterTextview).visibility = View.VISIBLE
      requireView().findViewById<RecyclerView>(R.id.filterRecyclerview).visibility = View.GONE
    }
  }

  /**
   * The suppression covers isMyLocationEnabled, which this method sets only after the observed
   * value reports permission as granted.
   */
  @SuppressLint("MissingPermission")
  private fun setupViewModel() {
    viewModel.uiMutable.observe(viewLifecycleOwner) {
      when (it) {
        is PlaceResult.Places -> {
          var placeslist : MutableList<Place>
          // Camera-idle results keep the existing markers and add only places whose uid is not
          // already in placesMap. Example: with uids 1 and 2 shown and a result of 2 and 3, only 3
          // is added.
          if (it.fromCameraIdle){
            placeslist = mutableListOf()
            for (place in it.places){
              val quote = placesMap.values.find { place.uid == it.uid }
              if (quote==null)
                placeslist.add(place)
            }
          }else{
            // Other results replace every marker and enable camera-idle fetching from then on.
            isFirstTimeForIdle = true
            placeslist = it.places.toMutableList()
            map?.clear()
            placesMap.clear()
          }

          bindMarkers(placeslist)
//          Zoom al marcador.
          if (it.zoomMarkers && it.places.isNotEmpty()) moveCamera(
              LatLng(
                  it.places[0].location?.latitude?.let { lat -> lat.toFormatDouble() } ?: 0.0,
                  it.places[0].location?.longitude?.let { lng -> lng.toFormatDouble() } ?: 0.0
              )
          )
          // Runs after any zoom to the first place, so when both flags are set the camera ends on
          // the user's position.
          if (it.zoomCurrentPosition) {
            moveCamera(currentPosition)
          }
        }
        else -> {}
      }
    }

    // Each change either enables the location layer and hides the action button, or shows a button
    // that asks for permission again.
    TrackingService.isDeniedPermission.observe(viewLifecycleOwner) {
      isDeniedPermission = it

      if (!isDeniedPermission) {
        requireView().findViewById<AppCompatButton>(R.id.btn_action).visibility = View.GONE
        map?.isMyLocationEnabled = true
      } else {
        setActionButton(getString(R.string.go_settings)) {
          (activity as BaseMainActivity).askForPermissions()
        }
      }
    }

    // Null positions are ignored, so the last known value is kept.
    TrackingService.currentPosition.observe(viewLifecycleOwner) {
      it?.let { position ->
        currentPosition = position
      }
    }

    // Requests unfiltered places around each position this source emits.
    TrackingService.getPlaces.observe(viewLifecycleOwner) { position ->
      viewModel.getPlaces(FilterUtility.getFiltersMap(position))
    }

    // Hides the action button when GPS is on and otherwise offers to open the location settings;
    // it shares that button with the permission observer.
    TrackingService.isGpsEnabled.observe(viewLifecycleOwner) {
      if (it) {
        requireView().findViewById<AppCompatButton>(R.id.btn_action).visibility = View.GONE
      } else {
        setActionButton(getString(R.string.go_location)) {
          (activity as BaseMainActivity).showOpenLocationSettings()
        }
      }
    }
  }

  private fun setupUI() {
    requireView().findViewById<MaterialCardView>(R.id.searchCardview).setOnClickListener {
      // Serialises the places now on the map as JSON for the list screen's navigation argument.
      val places = Gson().toJson(placesMap.values)
      findNavController().navigate(
          PlacesMapFragmentDirections
              .actionPlacesmapFragmentToListPlacesFragment2(places)
      )
    }

    requireView().findViewById<MaterialCardView>(R.id.filterCardview).setOnClickListener {
      val filterIntent = Intent(requireContext(), FilterActivity::class.java)

      // Sends the current sections as JSON so that FilterActivity can show the existing selection.
      filterIntent.putExtra("filters", Gson().toJson(filtersSection))

      startActivityForResult(filterIntent, CODE_FILTER)
    }
  }

  //Filter respond, get "gson" object direct
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Only an OK result for CODE_FILTER that carries a "filters" extra changes anything; other
    // results are ignored.
    super.onActivityResult(requestCode, resultCode, data)

    when (requestCode) {
      CODE_FILTER -> {
        when (resultCode) {
          Activity.RESULT_OK -> {
            data?.extras?.let { extras ->
              extras.getString("filters")?.let {
                // The TypeToken keeps the generic map and list types that Gson needs to rebuild
                // Filter objects.
                val obj = object : TypeToken<Map<String, MutableList<Filter>>>() {}.type
                filtersSection = Gson().fromJson(it, obj)
                // Rebuilds the chips and requests places with the returned selection.
                setFilterView(filtersSection)
              }
            }
          }
        }
      }
    }
  }
}
