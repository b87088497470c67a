/*
 * Shows a full-screen, non-cancelable dialog that lists fixed fueling instructions in a vertical
 * RecyclerView and reports completion back to the target fragment. onCreate sets the style and
 * blocks cancellation, onCreateView inflates the layout, and onViewCreated fills the list through
 * initIndicators and wires the start button. That button is the only way out: it logs an event,
 * sends RESULT_OK with the target request code, then dismisses the dialog.
 */
package com.evvotec.presentation.autoservice.dialogs

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvotec.R
import com.evvotec.presentation.autoservice.adapters.IndicationAdapter
import com.evvotec.presentation.autoservice.helper.IndicatorItem
import com.evvotec.presentation.base.RxDialogFragment

class IndicationsDialog : RxDialogFragment() {

    /**
     * This is a getter, not a stored list. Each read builds a fresh list of four items, each
     * pairing a drawable with its instruction text, so nothing is kept between reads.
     */
    private val indications: MutableList<IndicatorItem>
        get() = mutableListOf<IndicatorItem>().apply {
            add(
                IndicatorItem(
                    R.drawable.ic_slide_1,
                    "No utilices el celular durante la carga del combustible."
                )
            )
            add(
                IndicatorItem(
                    R.drawable.ic_slide_2,
                    "Usa los guantes descartables y désechalos en el tacho rojo."
                )
            )
            add(
                IndicatorItem(
                    R.drawable.ic_slide_3,
                    "Desactiva el gatillo de la pistola después de finalizar la carga de combustible."
                )
            )
            add(
                IndicatorItem(
                    R.drawable.ic_slide_4,
                    "Al terminar la carga, retira la pistola del tanque del vehículo."
                )
            )
        }

    /**
     * Must run only after the view exists, because requireView throws before onCreateView has
     * returned a view; onViewCreated is where it is called.
     */
    private fun initIndicators() {
        val indicatorRecyclerView = requireView().findViewById<RecyclerView>(R.id.rv_indicator)
        indicatorRecyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)

        indicatorRecyclerView.adapter = IndicationAdapter(indications)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialog)
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_indications, container, false)
    }

    companion object {
        fun newInstance() = IndicationsDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIndicators()
        requireView().findViewById<AppCompatButton>(R.id.btn_start).setOnClickListener {
            // The event name and the "autoservice" category are passed to firebaseLogEvent before
            // the result is sent.
            firebaseLogEvent("CLICK_FINISH_INDICATION_AUTOSERVICE", "autoservice")
            // If no target fragment was set, the ?. call skips the result and the dialog still
            // closes. The result is delivered before dismiss.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
            this.dismiss()
        }
    }
}
