/*
 * Lets the user pick one plate from a list passed in as JSON. newInstance stores the JSON string
 * in the arguments. Once the view exists, setupUI parses it with Gson into plates and binds the
 * list to a vertical RecyclerView through PlateAdapter. A tap on an item sends that plate's
 * description back to the target fragment as a result, then dismisses the dialog.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.models.Plate
import com.evvotec.presentation.autoservice.adapters.PlateAdapter
import com.evvotec.presentation.base.RxDialogFragment

class SelectPlatesDialog : RxDialogFragment() {

    /**
     * Set in setupUI from the EXTRA_PLATES argument, which has to be present because the adapter
     * reads plates right after.
     */
    lateinit var plates: List<Plate>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog)
        // Back presses or outside taps close the dialog without sending any result to the target.
        isCancelable = true
    }

    private fun setupUI() {

        arguments?.getString(EXTRA_PLATES)?.let { extraPlateJson ->
            val type = object : TypeToken<List<Plate>>() {}.type
            plates = Gson().fromJson(extraPlateJson, type)
        }

        val plateAdapter = PlateAdapter(plates)

        requireView().findViewById<RecyclerView>(R.id.platesRecyclerview)
            ?.apply {
                layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                adapter = plateAdapter
            }

        plateAdapter.setOnItemClickListener { item, position ->
            val returnIntent = Intent().apply {
                putExtra("plateSelected", item.description)
            }
            // Request code 3 is passed as a literal rather than targetRequestCode, and the intent
            // carries the chosen description under the plateSelected key.
            targetFragment?.onActivityResult(3, Activity.RESULT_OK, returnIntent)
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_dialog_select_plates, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
    }

    companion object {
        const val EXTRA_PLATES = "plates"

        fun newInstance(platesJson: String) = SelectPlatesDialog().apply {
            arguments = Bundle().apply {
                putString(EXTRA_PLATES, platesJson)
            }
        }
    }
}
