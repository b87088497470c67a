/*
 * Cancelable dialog listing navigation choices in a vertical RecyclerView; picking one reports its
 * key to an INavigation listener and closes the dialog. newInstance attaches the listener through
 * setListener, and the choices come from the fixed two-entry list built in getNavigations.
 */
package com.evvotec.presentation.places.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvotec.R
import com.evvotec.models.Navigation
import com.evvotec.presentation.base.RxDialogFragment
import com.evvotec.presentation.places.adapter.NavigationAdapter
import com.evvotec.presentation.places.places_list.ListPlacesFragment

class NavigationDialog : RxDialogFragment() {

    /**
     * Each entry pairs an icon, a label and a ListPlacesFragment key; the key is what the listener
     * receives.
     */
    private fun getNavigations(): List<Navigation> = listOf(
        Navigation(R.drawable.ic_google_maps, "Google Maps", ListPlacesFragment.GO_GOOGLE),
        Navigation(R.drawable.ic_waze, "Waze", ListPlacesFragment.GO_WAZE),
    )

    companion object {
        fun newInstance(listener: INavigation): NavigationDialog {
            val dialog = NavigationDialog()
            dialog.setListener(listener)
            return dialog
        }
    }

    /**
     * Public and nullable; when it is null, a pick still dismisses the dialog but reports nothing.
     */
    var navigationListener: INavigation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog)
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_dialog_navigation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val navigationAdapter = NavigationAdapter(getNavigations())

        val recycler = requireView().findViewById<RecyclerView>(R.id.navigationRecyclerview)

        recycler.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = navigationAdapter
        }

        // Reports the tapped entry's key first, then dismisses; for example, tapping the second
        // row passes ListPlacesFragment.GO_WAZE.
        navigationAdapter.setOnItemClickListener {
            navigationListener?.onItemClick(key = it.key)
            this.dismiss()
        }

    }

    fun setListener(navigationListener: INavigation?) {
        this.navigationListener = navigationListener
    }

    /**
     * Callback the host implements to receive the selected key.
     */
    interface INavigation {
        fun onItemClick(key: Int)
    }

}
