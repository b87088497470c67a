/*
 * Registers the signed-in user for one raffle passed in through navigation arguments. When the
 * view is created, both view models are taken from the activity scope, the click handlers are
 * wired, and the form is prefilled from the stored user. Pressing register validates the form
 * first. The uid, email and phone are then sent to RaffleViewModel, whose uiDetailRaffle states
 * are rendered as a loading dialog, a confirmation dialog or an error message. Dismissing the
 * confirmation with its negative action pops this screen.
 */
package com.evvotec.presentation.raffles.repsol_raffle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.components.customdialog.RepsolConfirmationDialog
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.raffles.RaffleResult
import com.evvotec.presentation.raffles.RaffleViewModel
import com.evvotec.util.Validate
import kotlinx.android.synthetic.main.rx_fragment_register_raffle.*
import kotlinx.android.synthetic.main.rx_fragment_register_raffle.view.*

class RepsolRegisterRaffleFragment : RxBaseFragment(), RepsolConfirmationDialog.ConfirmationDialogListener {

    // Holds the raffle being registered; every handler reads its uid, terms, policy, name and
    // image.
    private val args: RepsolRegisterRaffleFragmentArgs by navArgs()

    // Both stay null until onViewCreated assigns them, so every call is null-safe and calls made
    // before that point are silent no-ops.
    private var viewModel: RaffleViewModel? = null
    private var baseMainViewModel: BaseMainViewModel? = null

    private fun setupUI() {
        // The request uses the current email and phone field text, which may differ from the
        // prefilled values; the outcome arrives only through the uiDetailRaffle observer.
        requireView().btn_register.setOnClickListener {
            if (validateForm()) {
                viewModel?.registerRaffle(
                    args.raffle.uid,
                    et_email.text.toString(),
                    et_phone_number.text.toString()
                )
            }
        }

        requireView().tv_terms_and_conditions.setOnClickListener {
            // A raffle without terms still navigates, passing an empty string; the policy link
            // below does the same.
            val terms = args.raffle.terms ?: ""
            val direction = RepsolRegisterRaffleFragmentDirections.actionRaffleFragmentToAgreements(
                terms,
                "Términos y Condiciones"
            )
            findNavController().navigate(direction)
        }

        requireView().tv_polytics.setOnClickListener {
            val policy_privacy = args.raffle.policy_privacy ?: ""
            val direction = RepsolRegisterRaffleFragmentDirections.actionRaffleFragmentToAgreements(
                policy_privacy,
                "Políticas de Uso"
            )
            findNavController().navigate(direction)
        }

    }

    private fun setupViewModel() {

        val user = baseMainViewModel?.userBederr

        // Without a stored user the fields stay empty and the title and cover are never set, but
        // the observer below is still registered.
        if (user != null) {

            requireView().et_first_name.setText(user?.fullName)

            val documentsTypes = resources.getStringArray(R.array.type_docs)
            // Maps the document type to the localized type_docs array: NATIONAL_ID takes index 0,
            // FOREIGNER_ID takes index 1, and any other value, null included, shows the literal
            // "Otro".
            when {
                user?.document_type == "NATIONAL_ID" -> {
                    requireView().et_document_type?.setText(documentsTypes[0])
                }
                user?.document_type == "FOREIGNER_ID" -> {
                    requireView().et_document_type?.setText(documentsTypes[1])
                }
                else -> {
                    requireView().et_document_type?.setText("Otro")
                }
            }

            requireView().et_document_number.setText(user?.document_number)
            requireView().et_email.setText(user?.email)
            requireView().et_phone_number.setText(user?.mobile_number)

            requireView().tv_title.text = args.raffle.name

            Glide.with(requireView().img_cover.context)
                .load(args.raffle.image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(requireView().img_cover)
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed; null values
        // are skipped.
        viewModel?.uiDetailRaffle?.observe(viewLifecycleOwner, { it ->
            it?.let { renderer(it) }
        })

    }

    private fun renderer(uiState: RaffleResult) {
        when (uiState) {
            is RaffleResult.Loading -> showLoadingDialog()
            is RaffleResult.RafflesSend -> {
                dismissLoadingDialog()
                val dialog = RepsolConfirmationDialog.newInstance("¡Hemos recibido\ntus datos!", "Ya estȧs participando")
                requireActivity().supportFragmentManager.beginTransaction()
                    .remove(dialog).commit()
                // The target is this fragment, which implements the dialog's listener, so its
                // button clicks come back to onDialogNegativeClick or onDialogPositiveClick.
                dialog.setTargetFragment(this,0)
                dialog.show(parentFragmentManager, "confirmDialog")

            }
            is RaffleResult.Error -> {
                dismissLoadingDialog()
                showDialogMessage(
                    "Lo sentimos",
                    "Ocurrió un error, por favor inténtalo nuevamente"
                )
            }
            else ->{
                // Any other state only closes a loading dialog that may be open.
                dismissLoadingDialog()
            }
        }
    }

    // Old errors are cleared first, then checks run in a fixed order: terms box, policy box, empty
    // email, empty phone, email format. The first failure returns false. For example, with both
    // boxes ticked, a filled phone and the email "abc", only the format check fails and only the
    // email field shows an error.
    private fun validateForm(): Boolean {

        requireView().input_layout_email?.error = null
        requireView().input_layout_phone_number?.error = null

        if (!requireView().cb_terms.isChecked) {
            val snack = Snackbar.make(
                requireView().container,
                "Debe aceptar los términos y condiciones",
                Snackbar.LENGTH_LONG
            )
            snack.show()
            return false
        }

        if (!requireView().cb_polytics.isChecked) {
            val snack = Snackbar.make(
                requireView().container,
                "Debe aceptar las políticas de uso de datos personales",
                Snackbar.LENGTH_LONG
            )
            snack.show()
            return false
        }

        if (et_email?.text.isNullOrEmpty()) {
            requireView().input_layout_email?.error = "Por favor ingrese un email"
            return false
        }


        if (et_phone_number?.text.isNullOrEmpty()) {
            requireView().input_layout_phone_number?.error = "Por favor ingrese un número de celular"
            return false
        }

        if (!Validate.isValidEmailAddress(et_email?.text.toString())) {
            requireView().input_layout_email?.error = "Por favor ingrese un email válido"
            return false
        }

        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_register_raffle, container, false)
    }

    // Leaves the registration screen after the confirmation dialog's negative action.
    override fun onDialogNegativeClick(dialog: DialogFragment) {
        findNavController().popBackStack()
    }

    // The positive action deliberately does nothing and leaves the user on this screen.
    override fun onDialogPositiveClick(dialog: DialogFragment) {
    }

    override fun onResume() {
        super.onResume()
        // The toolbar is shown again on each resume, because another screen may have hidden it
        // through the shared view model.
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both view models are scoped to the activity, so other screens of that activity share
        // their state. setupUI runs before setupViewModel, so handlers exist before the prefill
        // and the observer.
        activity?.let { act ->
            baseMainViewModel = ViewModelProvider(act, ViewModelLoadFactory(act))
                .get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()

            viewModel = ViewModelProvider(act, ViewModelLoadFactory(act))
                .get(RaffleViewModel::class.java)
            setupUI()
            setupViewModel()
        }
    }
}
