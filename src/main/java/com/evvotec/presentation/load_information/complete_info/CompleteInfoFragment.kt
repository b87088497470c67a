/*
 * Collects the user's missing profile data (names, birthdate, gender, document type and number,
 * phone) and sends it through CompleteInfoViewModel.updateUser. It then moves on to a screen
 * chosen by the `from` navigation argument. The activity-scoped BaseMainViewModel supplies the
 * current user and receives the updated user status. The fragment's own view model publishes
 * UserCompleteSealed states, and manageState reacts to them by switching between the form and the
 * message panel, enabling or disabling inputs, showing field errors or calling nextFragment. The
 * gender and document fields are set by the picker dialogs and read whenever the form is
 * submitted, and onViewCreated must create both view models before setupUI wires the listeners
 * that use them.
 */
package com.evvotec.presentation.load_information.complete_info

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.application.BederrApp
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.models.UserBederr
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.DatePicker
import com.evvotec.util.getDateFormat_DD_MM_YYYY
import java.util.Calendar

class CompleteInfoFragment : RxBaseFragment() {

    /**
     * Navigation arguments: `from` selects the destination in nextFragment and ErrorRepsol
     * handling, and `allRequired` is passed to updateUser only on the ValidateDocument path.
     */
    private val args by navArgs<CompleteInfoFragmentArgs>()
    /**
     * Scoped to the activity, so the user and status it holds are shared with the activity's other
     * screens. It is nullable because it is assigned only when an activity is attached in
     * onViewCreated.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    /**
     * Scoped to this fragment. It must be assigned before setupUI runs, because the click
     * listeners and manageState call it.
     */
    private lateinit var viewModel: CompleteInfoViewModel
    private var datePicker: DatePickerDialog? = null

    /**
     * Kept so onDestroyView can dismiss it. It is shown with LENGTH_INDEFINITE and would otherwise
     * stay on screen after this view is gone.
     */
    private var snackBarVerifyNumber: Snackbar? = null

    /**
     * Empty until the user picks an option in showDialogSexType, and submitted as it stands. An
     * empty value therefore reaches updateUser when no gender was chosen.
     */
    private var gender: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_complete_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the phone-verification snackbar together with the view that anchors it.
        snackBarVerifyNumber?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Requests the toolbar again on every resume, not only when the view is first created.
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Nothing is wired if no activity is attached. Both view models are created first and
        // setupUI runs last, because its listeners dereference the lateinit viewModel.
        activity?.let { activity ->
            baseMainViewModel = ViewModelProvider(
                activity,
                ViewModelLoadFactory(activity)
            )[BaseMainViewModel::class.java]

            baseMainViewModel?.showToolbar()

            viewModel = ViewModelProvider(
                this,
                ViewModelLoadFactory(requireContext())
            )[CompleteInfoViewModel::class.java]

            // The observer is bound to viewLifecycleOwner, so states stop arriving after
            // onDestroyView, while manageState itself calls requireView().
            viewModel.user.observe(viewLifecycleOwner, manageState)

            setupUI()
        }
    }

    private fun setupUI() {
        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Each field is read at click time, so the values submitted are whatever is on screen
            // when the save button is pressed.
            val name = requireView().findViewById<TextInputEditText>(R.id.et_first_name).text.toString()
            val lastName = requireView().findViewById<TextInputEditText>(R.id.et_last_name).text.toString()
            val dateOfBirth = requireView().findViewById<TextInputEditText>(R.id.et_birthdate).text.toString()
            val numDocument = requireView().findViewById<TextInputEditText>(R.id.et_document_number).text.toString()
            // Spaces are stripped before sending. The 9-character LengthFilter added below limits
            // only what can be typed.
            val phoneNumber = requireView().findViewById<TextInputEditText>(R.id.et_phone_number).text.toString().replace(" ", "")

            // The document type is sent only when a number was typed. For example, an empty number
            // field sends "" for both the type and the number, even if a type had been picked. The
            // last argument is false here, while the ValidateDocument resubmission passes
            // args.allRequired instead.
            viewModel.updateUser(
                name,
                lastName,
                dateOfBirth,
                gender,
                if (numDocument.isNotEmpty()) document else "",
                numDocument,
                phoneNumber,
                false
            )
        }

        // The close button is forced visible; pressing it asks the view model to close the form
        // rather than save.
        requireView().findViewById<Button>(R.id.btn_close).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            viewModel.closeForm()
        }

        requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setOnClickListener {
            showDatePickerDialog()
        }
        requireView().findViewById<MaterialCardView>(R.id.cv_select_type).setOnClickListener {
            showDialogDocumentType()
        }
        requireView().findViewById<MaterialCardView>(R.id.cv_select_gender).setOnClickListener {
            showDialogSexType()
        }

        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        datePicker = DatePickerDialog(requireActivity(),
            { view, year, monthOfYear, dayOfMonth ->
                val date = "${if (dayOfMonth <= 9) "0" else ""}$dayOfMonth/${if (monthOfYear + 1 > 9) "" else "0"}${monthOfYear + 1}/$year"
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setText(date)
            },
            year,
            month,
            day
        )

        // Appends to the existing filters instead of replacing them, so any filters set in the
        // layout are kept.
        requireView().findViewById<TextInputEditText>(R.id.et_phone_number).filters += InputFilter.LengthFilter(9)

        baseMainViewModel?.let { base ->
            base.userBederr?.let {
                // The prompt appears only when a phone number is stored and marked unverified; a
                // blank number shows nothing.
                if(!it.mobile_number.isNullOrBlank() && !it.verified_mobile_number){
                    snackBarVerifyNumber = Snackbar.make(
                        requireView().findViewById(R.id.container),
                        getString(R.string.txt_phone_not_verified),
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction(R.string.btn_validate) { view ->
                        view?.post {
                            // Navigation is posted to the view so it runs after the click has
                            // finished. popUpTo the verification destination (non-inclusive) with
                            // launchSingleTop keeps repeated taps from stacking several copies of
                            // that screen.
                            val options = NavOptions.Builder()
                                .setPopUpTo(R.id.verifyPhoneUserFragment, false)
                                .setLaunchSingleTop(true)
                                .build()

                            findNavController().navigate(R.id.verifyPhoneUserFragment, null, options)
                        }
                    }.also { snackBar -> snackBar.show() }
                }
            }
        }
    }

    private fun showDatePickerDialog(){
        // The callback's month is zero-based, so one is added before padding. For example, day 5
        // with month index 2 becomes "05/03/" followed by the year, which is the same DD/MM/YYYY
        // text the save handler reads back.
        DatePicker.newInstance { view, year, month, day ->
            val monthFixed = if ((month + 1).toString().length < 2) "0${(month + 1)}" else "${(month + 1)}"
            val dayFixed = if (day.toString().length < 2) "0${day}" else "${day}"
            val date = "${dayFixed}/${monthFixed}/${year}"
            requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setText(date)
        }.show(parentFragmentManager, "datePicker")
    }

    private fun showDialogDocumentType() {
        // The labels come from the same array resource the dialog lists, so the index `which`
        // lines up with the label written to tv_document_type.
        val items = resources.getStringArray(R.array.type_docs)
        AlertDialog.Builder(requireActivity()).setItems(R.array.type_docs) { dialog: DialogInterface, which: Int ->
            requireView().findViewById<TextView>(R.id.tv_document_type).text = items[which]
            // Maps the list position to the document code sent to the server. A position outside 0
            // to 4 updates the label but keeps the previous code.
            when (which) {
                0 -> {
                    document = "NATIONAL_ID"
                }
                1 -> {
                    document = "FOREIGNER_ID"
                }
                2 -> {
                    document = "PASSPORT"
                }
                3 -> {
                    document = "TAX_ID"
                }
                4 -> {
                    document = "OTHER"
                }
            }
            dialog.dismiss()
        }.show()
    }

    private fun showDialogSexType() {
        val items = resources.getStringArray(R.array.sex)
        // Uses the same array resource as the labels, so the index matches the text shown in
        // tv_gender.
        AlertDialog.Builder(requireActivity()).setItems(R.array.sex) { dialog: DialogInterface, which: Int ->
            requireView().findViewById<TextView>(R.id.tv_gender).text = items[which]
            // Only positions 0 and 1 set a code. Any other position changes the label but leaves
            // gender as it was.
            when (which) {
                0 -> {
                    gender = "M"
                }
                1 -> {
                    gender = "F"
                }
            }
            dialog.dismiss()
        }.show()
    }

    /**
     * The value a caller passes as the `from` argument. nextFragment maps each value to a
     * destination, and AUTO_SERVICE falls into its default branch, which goes to the load screen
     * like LOADING.
     */
    enum class CompleteInfoFrom {
        LOADING,
        PAYMENT_OPTIONS,
        AUTO_SERVICE,
        PROGRAMS_REPSOL,
        TERMS_CONDITIONS,
        ID_CLIENT,
        PAY_QR
    }

    /**
     * The default code used when the user types a document number without ever opening the type
     * dialog.
     */
    private var document: String = "NATIONAL_ID"

    /**
     * A property holding one observer instance, registered in onViewCreated. Every branch starts
     * by dismissing or showing the loading dialog, so that dialog always matches the latest state.
     */
    private val manageState = Observer<UserCompleteSealed> {
        when {
            // While a request is running, every input and both buttons are disabled and the save
            // button shows the loading text, which blocks a second submission.
            it is UserCompleteSealed.Loading -> {
                dismissLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.GONE
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_first_name)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_last_name)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_phone_number)?.isEnabled = false
                requireView().findViewById<Button>(R.id.btn_save)?.text = this.getString(R.string.text_load)
                requireView().findViewById<Button>(R.id.btn_save)?.isEnabled = false
                requireView().findViewById<Button>(R.id.btn_close)?.isEnabled = false
            }

            // The status is pushed to the shared view model first. If the update went through, the
            // flow continues; otherwise renderUser hides the inputs for data the user already has.
            it is UserCompleteSealed.UserNotComplete -> {
                dismissLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.GONE
                baseMainViewModel?.setUserStatus(it.user)
                if (it.updated) {
                    nextFragment()
                } else renderUser(it.user)
            }

            // Locks the form and records the status. For the app variant matched by
            // BederrApp.from, a further verifyUserRepsol call runs with the shared repsolUser
            // value before moving on; every other variant goes straight to nextFragment.
            it is UserCompleteSealed.UserComplete -> {
                dismissLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.GONE
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_first_name)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_last_name)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = false
                requireView().findViewById<TextInputEditText>(R.id.et_phone_number)?.isEnabled = false
                requireView().findViewById<Button>(R.id.btn_save)?.text = this.getString(R.string.btn_save)
                requireView().findViewById<Button>(R.id.btn_save)?.isEnabled = false
                requireView().findViewById<Button>(R.id.btn_close)?.isEnabled = false
                baseMainViewModel?.setUserStatus(it.user)
                if (BederrApp.from("com.repsol.repsolyou") == BederrApp.REPSOL) {
                    val user = baseMainViewModel?.repsolUser?.value
                    viewModel.verifyUserRepsol(user)
                } else {
                    nextFragment()
                }
            }

            // Re-enables every input and both buttons so the user can correct the data, then shows
            // the server's messages through renderError.
            it is UserCompleteSealed.Error -> {
                dismissLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.GONE
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate)?.isEnabled = true
                requireView().findViewById<TextInputEditText>(R.id.et_first_name)?.isEnabled = true
                requireView().findViewById<TextInputEditText>(R.id.et_last_name)?.isEnabled = true
                requireView().findViewById<TextInputEditText>(R.id.et_document_number)?.isEnabled = true
                requireView().findViewById<TextInputEditText>(R.id.et_phone_number)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btn_save)?.text = this.getString(R.string.btn_save)
                requireView().findViewById<Button>(R.id.btn_save)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btn_close)?.isEnabled = true
                renderError(it.error)
            }
            // A failure when the user arrived from LOADING does not block the flow, which simply
            // continues. From any other entry point, the form is replaced by the message panel,
            // and its back button navigates up.
            it is UserCompleteSealed.ErrorRepsol -> {
                dismissLoadingDialog()
                if (args.from == CompleteInfoFrom.LOADING) nextFragment()
                else {
                    requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_message)?.text = it.error

                    requireView().findViewById<Button>(R.id.btn_back)?.setOnClickListener {
                        findNavController().navigateUp()
                    }
                }
            }

            // Hides both the form and the message panel, so only the loading dialog is visible
            // until a later state arrives.
            it is UserCompleteSealed.LoadingRepsol -> {
                showLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.ll_message)?.visibility = View.GONE
            }

            // The verified user is stored in the shared view model before navigating, so the next
            // screen can read it.
            it is UserCompleteSealed.SuccessRepsol -> {
                dismissLoadingDialog()
                baseMainViewModel?.setRepsolUserStatus(it.user)
                nextFragment()
            }

            // Continues to the next screen without submitting anything.
            it is UserCompleteSealed.CloseForm -> {
                dismissLoadingDialog()
                nextFragment()
            }
            // The form is made visible again. A valid document leads to a second updateUser call
            // that uses args.allRequired, while an invalid one only marks the document field.
            it is UserCompleteSealed.ValidateDocument -> {
                dismissLoadingDialog()
                requireView().findViewById<NestedScrollView>(R.id.ll_content_data)?.visibility = View.VISIBLE
                if (it.isValid) {
                    // Prefer the names returned by the document check, falling back to what was typed
                    val name = if (!it.user.first_name.isNullOrEmpty() && !it.user.first_name.equals("None")) {
                        it.user.first_name ?: requireView().findViewById<TextInputEditText>(R.id.et_first_name).text.toString()
                    } else requireView().findViewById<TextInputEditText>(R.id.et_first_name).text.toString()

                    val lastName = if (!it.user.last_name.isNullOrEmpty() && !it.user.last_name.equals("None None")) {
                        it.user.last_name ?: requireView().findViewById<TextInputEditText>(R.id.et_last_name).text.toString()
                    } else requireView().findViewById<TextInputEditText>(R.id.et_last_name).text.toString()

                    // Only the names can come from the document check; birthdate, number and phone
                    // are always taken from the fields, with spaces removed from the phone.
                    val birthdate = requireView().findViewById<TextInputEditText>(R.id.et_birthdate).text.toString()
                    val numDocument = requireView().findViewById<TextInputEditText>(R.id.et_document_number).text.toString()
                    val numPhone = requireView().findViewById<TextInputEditText>(R.id.et_phone_number).text.toString().replace(" ", "")

                    viewModel.updateUser(
                        name,
                        lastName,
                        birthdate,
                        gender,
                        if (numDocument.isNotEmpty()) document else "",
                        numDocument,
                        numPhone,
                        args.allRequired
                    )
                } else {
                    // Only the document field error is set; the inputs are left in whatever
                    // enabled state the previous state produced.
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = "El DNI no existe"
                }
            }
        }
    }

    /**
     * Chooses the next step from args.from. PAYMENT_OPTIONS and PAY_QR start CardsActivity with a
     * "from" extra ("menu" or "pago_qr") and pop this fragment, so pressing back from the cards
     * screen does not return to the form. The remaining values navigate with the generated
     * directions, and LOADING, AUTO_SERVICE and any other value go to the load screen.
     */
    private fun nextFragment() {
        when (args.from) {
            CompleteInfoFrom.LOADING -> {
                val action = CompleteInfoFragmentDirections.actionCompleteInfoFragmentToLoadFragment()
                findNavController().navigate(action)
            }
            CompleteInfoFrom.PAYMENT_OPTIONS -> {
                val intent = Intent(context, CardsActivity::class.java)
                intent.putExtra("from", "menu")
                startActivity(intent)
                findNavController().popBackStack()
            }
            CompleteInfoFrom.PROGRAMS_REPSOL -> {
                val action = CompleteInfoFragmentDirections.actionCompleteInfoFragmentToRepsolProgramsFragment()
                findNavController().navigate(action)
            }
            CompleteInfoFrom.ID_CLIENT -> {
                val action = CompleteInfoFragmentDirections.actionCompleteInfoFragmentToIdUserFragment()
                findNavController().navigate(action)
            }
            CompleteInfoFrom.TERMS_CONDITIONS -> {
                val action = CompleteInfoFragmentDirections.actionCompleteInfoFragmentToTermsConditionsFragment()
                findNavController().navigate(action)
            }
            CompleteInfoFrom.PAY_QR -> {
                val intent = Intent(context, CardsActivity::class.java)
                intent.putExtra("from", "pago_qr")
                startActivity(intent)
                findNavController().popBackStack()
            }
            else -> {
                val action = CompleteInfoFragmentDirections.actionCompleteInfoFragmentToLoadFragment()
                findNavController().navigate(action)
            }
        }
    }

    /**
     * A null error object clears only the document-number error and leaves the other field errors
     * as they were.
     */
    private fun renderError(it: ErrorAccount?) {
        if(it == null) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null
        } else {
            // Each field shows the first message of its list. An empty or null list clears that
            // field's error, so errors from an earlier submission disappear once the field passes.
            if ((it.document_number?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = it.document_number?.get(0)
            } else requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null

            if ((it.first_name?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = it.first_name?.get(0)
            } else requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = null

            if ((it.last_name?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = it.last_name?.get(0)
            } else requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = null

            if ((it.mobile_number?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.error = it.mobile_number?.get(0)
            } else requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.error = null

            if ((it.birthdate?.size ?: 0) > 0) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = it.birthdate?.get(0)
            } else requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = null

            // The gender selector is a card, not an input layout, so its error goes on a separate
            // TextView that is shown or hidden with it.
            if ((it.gender?.size ?: 0) > 0) {
                requireView().findViewById<TextView>(R.id.tv_error_gender)?.error = it.gender?.get(0)
                requireView().findViewById<TextView>(R.id.tv_error_gender).visibility = View.VISIBLE
            } else requireView().findViewById<TextView>(R.id.tv_error_gender).visibility = View.GONE

            // General errors not tied to a field appear in a long snackbar; its action has an
            // empty body, so tapping it only dismisses the snackbar.
            if (it.customError.isNotEmpty()) {
                Snackbar.make(
                    requireView().findViewById(R.id.container),
                    it.customError,
                    Snackbar.LENGTH_LONG
                ).setAction(R.string.btn_accept) {}.let { snack ->
                    snack.show()
                }
            }
        }
    }

    // Hides the inputs for data the user already has
    private fun renderUser(user: UserBederr?) {
        // A null user leaves every input visible.
        user?.let { userBederr ->
            if(!userBederr.document_type.isNullOrEmpty() && !userBederr.document_number.isNullOrEmpty() && userBederr.document_number?.contains("DOC-") != true) {
                requireView().findViewById<MaterialCardView>(R.id.cv_select_type).visibility = View.GONE
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number).visibility = View.GONE
            }

            val genders = resources.getStringArray(R.array.sex)
            // First name, last name and phone inputs are hidden when a value is already stored, so
            // only the missing fields stay on the form.
            if(!userBederr.first_name.isNullOrEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.visibility = View.GONE
            }
            if(!userBederr.last_name.isNullOrEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.visibility = View.GONE
            }
            if(!userBederr.mobile_number.isNullOrEmpty()) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.visibility = View.GONE
            }

            if(userBederr.birthdate.isNullOrEmpty()) {
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setText(getDateFormat_DD_MM_YYYY(userBederr.birthdate))
            } else {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_indications_date)?.visibility = View.GONE
            }

            if(userBederr.gender.isNullOrEmpty()) {
                if(userBederr.gender == "M") {
                    requireView().findViewById<TextView>(R.id.tv_gender).text = genders[0].toString()
                    gender = "M"
                } else if(userBederr.gender == "F") {
                    requireView().findViewById<TextView>(R.id.tv_gender).text =  genders[1].toString()
                    gender = "F"
                }
            } else {
                requireView().findViewById<MaterialCardView>(R.id.cv_select_gender).visibility = View.GONE
            }
        }
    }
}
