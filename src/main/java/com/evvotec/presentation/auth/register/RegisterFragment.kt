/*
 * Runs a sign-up form: onViewCreated creates a fragment-scoped RegisterViewModel, wires the form's
 * click listeners and asks the activity-scoped BaseMainViewModel to load segments. The register
 * button sends the typed fields and the picked segment to registerUser, but only while the terms
 * checkbox is checked. The view model's uiRegister state then flows back through manageState.
 * Loading locks the form, Success navigates to the load screen, and Error unlocks the form and
 * shows per-field messages through renderError. The dialogs store their picks in the document,
 * gender and segment fields, which the button listener reads at click time.
 */
package com.evvotec.presentation.auth.register

import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.models.Segment
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.InfoType
import com.evvotec.presentation.base.RegisterType
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.DatePicker

class RegisterFragment : RxBaseFragment() {

    /**
     * Set in setupViewModel and scoped to this fragment, so it survives configuration changes but
     * not leaving the fragment.
     */
    private lateinit var viewModel: RegisterViewModel
    /**
     * Code for the chosen document type, starting as "NATIONAL_ID"; showDialogDocumentType
     * replaces it according to the picked row index.
     */
    private var document = "NATIONAL_ID"
    /**
     * Stays null until a row is picked in showDialogSexType, which sets "M" or "F".
     */
    private var gender: String? = null
    /**
     * Activity-scoped model shared with other screens; it stays null if onViewCreated finds no
     * activity.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Picked in showDialogSegmentType; while null, the request gets a null segment list instead of
     * an empty one.
     */
    private var segment: Segment? = null

    /**
     * Single observer for uiRegister, mapping each state to the form: Loading and Error toggle the
     * same set of inputs in opposite directions.
     */
    private val manageState = Observer<RegisterUserSealed?> {
        when (it) {
            // A null state leaves the form exactly as it is.
            null -> {}
            is RegisterUserSealed.Loading -> {
                // Every input is disabled so the values cannot change while the request is
                // pending; the Error branch re-enables the same set.
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.isEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.isEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                    false
                requireView().findViewById<MaterialCardView>(R.id.cv_select_type)?.isEnabled = false
                requireView().findViewById<MaterialCardView>(R.id.cv_select_segment)?.isEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled =
                    false
                requireView().findViewById<MaterialCardView>(R.id.cv_select_gender)?.isEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.isEnabled =
                    false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.isEnabled =
                    false
                requireView().findViewById<CheckBox>(R.id.cb_terms)?.isEnabled = false
                requireView().findViewById<Button>(R.id.btn_register)?.isEnabled = false
                // The button label switches to the loading text here and returns to the register
                // text only in the Error branch.
                requireView().findViewById<Button>(R.id.btn_register)?.text =
                    context?.getText(R.string.text_load)
                // Clears messages from an earlier failed attempt so they do not show during the
                // new request.
                renderError(null)
            }
            is RegisterUserSealed.Success -> {
                // The form is not re-enabled on success because the screen is left.
                val direction = RegisterFragmentDirections.actionRegisterFragmentToLoadFragment()
                findNavController().navigate(direction)
            }
            is RegisterUserSealed.Error -> {
                // Mirrors the Loading branch so the user can correct fields and retry.
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.isEnabled =
                    true
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.isEnabled =
                    true
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled =
                    true
                requireView().findViewById<MaterialCardView>(R.id.cv_select_type)?.isEnabled = true
                requireView().findViewById<MaterialCardView>(R.id.cv_select_segment)?.isEnabled =
                    true
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled =
                    true
                requireView().findViewById<MaterialCardView>(R.id.cv_select_gender)?.isEnabled = true
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.isEnabled =
                    true
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.isEnabled =
                    true
                requireView().findViewById<CheckBox>(R.id.cb_terms)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btn_register)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btn_register)?.text =
                    context?.getText(R.string.btn_register)
                // Field messages are drawn after the inputs are re-enabled.
                renderError(it.error)
            }
        }
    }

    /**
     * With null, every field error and both error labels are cleared. Otherwise each field shows
     * only the first message of its list, or is cleared when its list is null or empty. For
     * example, email = ["taken", "invalid"] shows "taken", and a null password list removes any
     * old password error.
     */
    private fun renderError(it: ErrorAccount?) {
        if (it == null) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error =
                null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error = null
            requireView().findViewById<TextView>(R.id.tv_error_gender)?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_error_segment)?.visibility = View.GONE
        } else {
            // `size ?: 0` treats a null list like an empty one, so get(0) is only reached when at
            // least one message exists.
            if ((it.document_number?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error =
                    it.document_number?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error =
                    null
            }
            if ((it.first_name?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error =
                    it.first_name?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error =
                    null
            }
            if ((it.last_name?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error =
                    it.last_name?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error =
                    null
            }
            if ((it.email?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error =
                    it.email?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            }
            // The segment error is a plain TextView rather than an input layout, so it must be
            // shown or hidden together with setting its text.
            if ((it.segments?.size ?: 0) > 0) {
                requireView().findViewById<TextView>(R.id.tv_error_segment)?.visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_error_segment)?.text =
                    it.segments?.get(0)
            } else {
                requireView().findViewById<TextView>(R.id.tv_error_segment)?.visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_error_segment)?.text = ""
            }

            if ((it.birthdate?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error =
                    it.birthdate?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error =
                    null
            }
            if ((it.password?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error =
                    it.password?.get(0)
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_password)?.error =
                    null
            }


            // The general message goes to a snackbar only when it is non-empty; an empty string
            // shows nothing.
            it.customError?.let { message ->
                if (message.isNotEmpty()) {
                    // The accept action has an empty body; tapping it only dismisses the snackbar.
                    val snackBar =
                        Snackbar.make(
                            requireView().findViewById<ConstraintLayout>((R.id.container)),
                            message ?: "",
                            Snackbar.LENGTH_LONG
                        )
                            .setAction(R.string.btn_accept) {}
                    snackBar.show()
                }

            }
        }

    }

    /**
     * Hides the document number, document type, gender and birthdate inputs; their click listeners
     * are still attached further down, even though those views start hidden.
     */
    private fun setupUI() {
        requireView().findViewById<TextInputLayout>((R.id.input_layout_document_number)).visibility =
            View.GONE
        requireView().findViewById<MaterialCardView>((R.id.cv_select_type)).visibility = View.GONE
        requireView().findViewById<MaterialCardView>((R.id.cv_select_gender)).visibility = View.GONE
        requireView().findViewById<TextInputLayout>((R.id.input_layout_birthdate)).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btn_register).setOnClickListener {
            // An unchecked or missing checkbox blocks the request and shows the terms snackbar
            // instead.
            if (requireView().findViewById<CheckBox>((R.id.cb_terms))?.isChecked == true) {
                // Field texts are read at click time rather than cached. The argument order is:
                // type, email, password, a null, first name, last name, four nulls, then the
                // segment list.
                viewModel.registerUser(
                    RegisterType.GENERAL
                    , requireView().findViewById<TextInputEditText>(R.id.et_email).text.toString()
                    , requireView().findViewById<TextInputEditText>(R.id.et_password).text.toString()
                    , null
                    , requireView().findViewById<TextInputEditText>(R.id.et_first_name).text.toString()
                    , requireView().findViewById<TextInputEditText>(R.id.et_last_name).text.toString()
                    , null
                    , null
                    , null
                    , null
                    , segment?.let { listOf(it.uid) }
                )
            } else {
                val snackBar =
                    Snackbar.make(
                        requireView().findViewById<ConstraintLayout>((R.id.container)),
                        R.string.error_terms,
                        Snackbar.LENGTH_LONG
                    )
                        .setAction(R.string.btn_accept) {}
                snackBar.show()
            }
        }
        requireView().findViewById<MaterialCardView>((R.id.cv_select_type)).setOnClickListener {
            showDialogDocumentType()
        }
        requireView().findViewById<MaterialCardView>((R.id.cv_select_gender)).setOnClickListener {
            showDialogSexType()
        }
        requireView().findViewById<MaterialCardView>((R.id.cv_select_segment)).setOnClickListener {
            showDialogSegmentType()
        }

        requireView().findViewById<TextInputEditText>((R.id.et_birthdate)).setOnClickListener {
            showDatePickerDialog()
        }

        // The two-argument fromHtml with a mode exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.tv_terms_and_conditions).text =
                Html.fromHtml(
                    "<p>Acepto los <strong>Términos y Condiciones</strong> y <strong>Acepto el uso de mis datos personales</strong></p>",
                    Html.FROM_HTML_MODE_LEGACY
                )
        } else {
            requireView().findViewById<TextView>(R.id.tv_terms_and_conditions).text =
                Html.fromHtml("<p>Acepto los <strong>Términos y Condiciones</strong> y <strong>Acepto el uso de mis datos personales</strong></p>")
        }
        // Tapping the terms text opens the info screen with a title and the terms type.
        requireView().findViewById<TextView>(R.id.tv_terms_and_conditions).setOnClickListener {
            val direction =
                RegisterFragmentDirections.actionRegisterFragmentToInfoSiteFragment(
                    "Terminos y condiciones",
                    InfoType.TERMS_AND_CONDITIONS
                )
            findNavController().navigate(direction)
        }

    }

    /**
     * Must run before anything reads viewModel, since it is lateinit.
     */
    private fun setupViewModel() {
        viewModel = ViewModelProvider(
            this,
            ViewModelLoadFactory(requireActivity())
        ).get(RegisterViewModel::class.java)
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // added again when the view is recreated.
        viewModel.uiRegister.observe(viewLifecycleOwner, manageState)
    }

    /**
     * The picked date is written into the field as zero-padded day/month/year.
     */
    private fun showDatePickerDialog() {
        val datePickerFragment = DatePicker.newInstance { _, year, month, dayOfMonth ->
            val newDay = if (dayOfMonth.toString().length < 2) "0$dayOfMonth" else "$dayOfMonth"
            // +1 because January is zero
            val newMonth =
                if ((month + 1).toString().length < 2) "0${month + 1}" else "${month + 1}"
            // For example, day 5, month index 2 and year 1990 give "05/03/1990".
            val selectedDate = "$newDay/$newMonth/$year"
            requireView().findViewById<TextInputEditText>((R.id.et_birthdate))
                .setText(selectedDate)
        }

        // Shown through the parent fragment manager under the "datePicker" tag.
        datePickerFragment.show(parentFragmentManager, "datePicker")
    }

    /**
     * The row index maps to a document code; a row beyond index 4 updates the label but leaves
     * document unchanged.
     */
    private fun showDialogDocumentType() {
        val item = resources.getStringArray(R.array.type_docs)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setItems(R.array.type_docs) { dialog, which ->
            requireView().findViewById<TextView>((R.id.tv_document_type)).text = item[which].toString()
            when (which) {
                0 -> {
                    this.document = "NATIONAL_ID"
                }
                1 -> {
                    this.document = "FOREIGNER_ID"
                }
                2 -> {
                    this.document = "PASSPORT"
                }
                3 -> {
                    this.document = "TAX_ID"
                }
                4 -> {
                    this.document = "OTHER"
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    private fun showDialogSegmentType() {
        // Reads the segments already loaded into the shared model; before they arrive, item is
        // null and the dialog lists no rows.
        val item = baseMainViewModel?.segments?.value?.toTypedArray()
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle("Elegir un segmento")
            .setItems(item?.map { it.name ?: "" }?.toTypedArray()?: arrayOf()) { dialog, which ->
                segment = item?.get(which)
                requireView().findViewById<TextView>((R.id.tv_segment)).text = segment?.name ?: ""
                dialog.dismiss()
            }
            .show()
    }

    private fun showDialogSexType() {
        // Index 0 maps to "M" and 1 to "F"; any other row only changes the label.
        val item = resources.getStringArray(R.array.sex)
        val builder = AlertDialog.Builder(requireActivity())
        builder.setItems(R.array.sex) { dialog, which ->
            requireView().findViewById<TextView>((R.id.tv_gender)).text = item[which].toString()
            when (which) {
                0 -> {
                    this.gender = "M"
                }
                1 -> {
                    this.gender = "F"
                }
            }
            dialog.dismiss()
        }
        builder.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_register, container, false)
    }

    /**
     * Shows the toolbar again on every resume, such as after returning from the terms screen.
     */
    override fun onResume() {
        super.onResume()
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an attached activity nothing is wired. baseMainViewModel is assigned after
        // setupUI, which is enough because the segment dialog reads it only when tapped.
        activity?.let {
            setupViewModel()
            setupUI()
            baseMainViewModel =
                ViewModelProvider(it, ViewModelLoadFactory(it)).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()
            // Starts loading the segments that showDialogSegmentType later reads from the shared
            // model's value.
            baseMainViewModel?.loadSegments()
        }
    }
}
