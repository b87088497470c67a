/*
 * Shows a cancelable dialog that lists stations and reports the user's choice to its parent under
 * the fragment result key "stations_dialog". Once the view exists, the two buttons are wired. The
 * list then arrives either from the host calling setPlaces or from the see-stations button reading
 * HomeFragment.places. updatePlacesSection picks one of three states: null shows the inherited
 * loading indicator, an empty list shows the first content panel plus a warning, and a filled list
 * swaps in the RecyclerView. Picking a row sends the place as Gson JSON and dismisses, while
 * closing sends an empty bundle on the same key.
 */
package com.evvotec.presentation.home.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.models.Place
import com.evvotec.presentation.base.RxDialogFragment
import com.evvotec.presentation.home.HomeFragment
import com.evvotec.presentation.home.adapters.StationAdapter

class StationsDialog : RxDialogFragment() {

    private lateinit var stationAdapter: StationAdapter
    /**
     * Holds the warning now on screen, or null; showWarning and the warning's positive button keep
     * this in step with what is displayed.
     */
    private var alertDialog: AlertDialog? = null

    companion object {
        fun newInstance() = StationsDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog)
        isCancelable = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_stations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    private fun setupUI() {
        // Dismisses first, then posts an empty result, so a listener on "stations_dialog" gets no
        // "place_selected" entry and can tell a close from a choice.
        requireView().findViewById<AppCompatButton>(R.id.closeButton)?.setOnClickListener {
            dismiss()
            setFragmentResult("stations_dialog", bundleOf())
        }

        requireView().findViewById<AppCompatButton>(R.id.seeStationsButton)?.setOnClickListener {
            updatePlacesSection(HomeFragment.places)
        }
    }

    /**
     * Entry point for the host; it must run after the view exists, because updatePlacesSection
     * looks views up with requireView.
     */
    fun setPlaces(list: ArrayList<Place>?) {
        updatePlacesSection(list)
    }

    private fun updatePlacesSection(placeList: ArrayList<Place>?) {
        // Null means the list has not arrived yet, so only the loading indicator is shown and both
        // panels keep their current visibility.
        if (placeList == null) {
            val message = getString(R.string.message_getting_places)
            showLoadingDialog(message)
        } else if (placeList.isEmpty()) {
            dismissLoadingDialog()
            requireView().findViewById<ConstraintLayout>(R.id.firstContent).isVisible = true
            requireView().findViewById<RecyclerView>(R.id.stationsRecyclerview).isGone = true
            val message = getString(R.string.message_empty_places)
            showWarning(message)
        } else {
            dismissLoadingDialog()
            // Also closes a warning left from an earlier empty result, since data may arrive on a
            // later call.
            alertDialog?.dismiss()
            alertDialog = null
            stationAdapter = StationAdapter(placeList)
            requireView().findViewById<ConstraintLayout>(R.id.firstContent).isGone = true
            requireView().findViewById<RecyclerView>(R.id.stationsRecyclerview).apply {
                isVisible = true
                adapter = stationAdapter
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                if (itemDecorationCount == 0) {
                    addItemDecoration(
                        DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
                    )
                }
            }

            // A new adapter replaces the old one on every non-empty update, so the click listener
            // is attached again each time.
            stationAdapter.setOnItemClickListener { place ->
                val result = bundleOf("place_selected" to Gson().toJson(place))
                setFragmentResult("stations_dialog", result)
                dismiss()
            }
        }
    }

    // A warning already on screen is closed instead of showing a second one.
    private fun showWarning(message: String) {
        val builder = AlertDialog.Builder(requireActivity())
            .setMessage(message)
            .setPositiveButton("Aceptar") { dialog, _ ->
                dialog.dismiss()
                alertDialog = null
            }
            .setCancelable(false)

        if (alertDialog != null) {
            alertDialog?.dismiss()
            alertDialog = null
        } else {
            alertDialog = builder.create()
            alertDialog?.show()
        }
    }
}
