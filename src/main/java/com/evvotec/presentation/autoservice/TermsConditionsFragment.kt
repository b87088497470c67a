/*
 * Shows the autoservice terms as a fixed list in a RecyclerView and lets the user accept them to
 * move on. When the view is created, it sets the toolbar title through a BaseMainViewModel shared
 * with the host activity, then fills the list. Pressing the start button first logs an accept
 * event to Firebase Analytics. It then navigates to the autoservice screen using the action from
 * TermsConditionsFragmentDirections.
 */
package com.evvotec.presentation.autoservice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.adapters.AgreementsAdapter
import com.evvotec.presentation.autoservice.adapters.AgreementsItem
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.TrackApp

class TermsConditionsFragment : RxBaseFragment() {

    /**
     * This is nullable because it is only set when the fragment is attached to an activity in
     * onViewCreated.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    private lateinit var agreementsAdapter: AgreementsAdapter

    /**
     * Builds a new list on each call: five items with ids 0 to 4, in the order they are displayed.
     */
    private fun setupAgreements(): MutableList<AgreementsItem> {
        return mutableListOf<AgreementsItem>().apply {
            add(
                AgreementsItem(
                    0,
                    "El sistema de Autoservicio Repsol solo permite pagos con Tarjeta de Crédito y Débito"
                )
            )
            add(
                AgreementsItem(
                    1,
                    "Si forma parte de la alianza Repsol - LATAM Pass tus millas se acumularán al finalizar el proceso de pago"
                )
            )
            add(
                AgreementsItem(
                    2,
                    "Si usted es un cliente Promocard (no empresas) se le aplicará el descuento respectivo"
                )
            )
            // The full-tank rule is shown to users only as text; nothing in this fragment enforces
            // it.
            add(
                AgreementsItem(
                    3,
                    "La opción de Tanque Lleno solo acepta tarjetas de crédito . Se emitirá el comprobante y cobro al final por la cantidad de combustible efectivamente despachado."
                )
            )
            // This item is made from two string literals joined at compile time.
            add(
                AgreementsItem(
                    4,
                    "Tenga en cuenta las recomendaciones de seguridad al momento de suministrar combustible en su vehículo." +
                            "En caso tenga inconvenientes puede consultar al personal de la estación en la que se encuentra."
                )
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_terms_conditions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        activity?.let {
            // The provider is scoped to the activity, so this fragment gets the same
            // BaseMainViewModel instance the activity and its other fragments use. That shared
            // instance is what lets the toolbar title change here.
            baseMainViewModel = ViewModelProvider(
                it, ViewModelLoadFactory(
                    it
                )
            )[BaseMainViewModel::class.java]
            baseMainViewModel?.setToolbarState(ToolbarStateSealed.Text("Términos y condiciones"))
        }

        // The list is rebuilt each time the view is created, so it does not depend on any saved
        // state.
        requireView().findViewById<RecyclerView>(R.id.rvAgreements).let {
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            val items = setupAgreements()
            agreementsAdapter = AgreementsAdapter(items) {
            }
            it.adapter = agreementsAdapter
        }

        // The analytics event is logged before navigating, so each accept press is recorded even
        // if navigation then fails.
        requireView().findViewById<AppCompatButton>(R.id.btn_start).setOnClickListener {

            // The event is sent with a single parameter whose content type is MENU.
            TrackApp.registerEvent(
                Firebase.analytics,
                TrackApp.NameEvents.CLICK_ACCEPT_TERMS_AUTOSERVICE,
                mapOf(
                    TrackApp.ParamTrack.CONTENT_TYPE.toString() to TrackApp.ContentTypeTrack.MENU.toString()
                )
            )

            val action =
                TermsConditionsFragmentDirections.actionTermsConditionsFragmentToAutoserviceFragment()
            // Navigation uses the current NavController, so this fragment must be hosted in a
            // navigation graph that defines this action.
            findNavController().navigate(action)
        }
    }
}
