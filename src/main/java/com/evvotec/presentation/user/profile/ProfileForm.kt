/*
 * Shows and edits the profile of the user exposed by ProfileViewModel, inside a fragment.
 * onViewCreated first registers the view model observers and then wires the listeners. The user
 * LiveData fills the fields and locks the name, email and any existing document. Changes to
 * birthdate, phone or gender are checked against viewModel.getUser() to decide whether the update
 * button is enabled. The button sends the form through updateUser. uiProfile then drives three
 * things: it locks the form while loading, shows snackbars on success, and shows per-field
 * messages on error. The fields gender, document and snackBarVerifyNumber carry state between
 * these callbacks.
 */
package com.evvotec.presentation.user.profile

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.R
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.DatePicker
import com.evvotec.util.toDateFromSimpleDate
import java.util.Locale

class ProfileForm : RxBaseFragment() {

    /**
     * Obtained from the activity scope in onViewCreated, so the toolbar is driven through a view
     * model shared with the host activity; calls on it are null-safe until then.
     */
    private var baseMainViewModel: BaseMainViewModel? = null
    private lateinit var viewModel: ProfileViewModel
    /**
     * Only the most recently created indefinite verification snackbar is held here, so that
     * onDestroyView can dismiss it.
     */
    private var snackBarVerifyNumber: Snackbar? = null
    /**
     * Gender code sent with updates and compared in verifyDataChanges; seeded from the loaded user
     * and set to "m" or "f" by the gender dialog.
     */
    private var gender: String? = null
    /**
     * Document type code passed to updateUser; it starts as NATIONAL_ID and changes only through
     * showDialogDocumentType, never from the loaded user's document_type.
     */
    private var document: String = "NATIONAL_ID"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The verification snackbar is LENGTH_INDEFINITE, so it is dismissed explicitly rather
        // than left to time out.
        snackBarVerifyNumber?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just the first, so the toolbar is shown again whenever this
        // screen returns to the foreground.
        baseMainViewModel?.showToolbar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViewModel runs before setupUI, so the lateinit viewModel is assigned before any
        // listener that reads it can fire.
        this.activity?.let {
            setupViewModel()
            setupUI()
            baseMainViewModel = ViewModelProvider(it, ViewModelLoadFactory(requireActivity())).get(BaseMainViewModel::class.java)
            baseMainViewModel?.showToolbar()
        }
    }

    private fun setupUI() {
        requireView().findViewById<TextInputEditText>(R.id.et_phone_number).let {
            // The += appends a 9-character cap to the existing filters instead of replacing them.
            it.filters += InputFilter.LengthFilter(9)
        }

        // Spaces are stripped from the phone before sending. The document number is sent only
        // while the loaded user has no document; otherwise takeIf yields null.
        requireView().findViewById<Button>(R.id.btn_update_info)?.setOnClickListener {
            viewModel.updateUser(
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate).text.toString(),
                gender,
                requireView().findViewById<TextInputEditText>(R.id.et_phone_number).text.toString().replace(" ",""),
                document,
                requireView().findViewById<TextInputEditText>(R.id.et_document_number).text.toString().takeIf { viewModel.getUser()?.hasDocument() != true }
            )
        }

        requireView().findViewById<MaterialCardView>(R.id.cv_select_gender).setOnClickListener {
            showDialogGender()
        }

        requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setOnClickListener {
            showDatePickerDialog()
        }

        requireView().findViewById<Button>(R.id.btn_delete_account).setOnClickListener {
            // Popping up to profileFragment non-inclusively keeps the profile beneath the delete
            // screen, and singleTop avoids stacking a second copy of it.
            findNavController().navigate(R.id.deleteAccountFragment, null, NavOptions.Builder()
                .setPopUpTo(R.id.profileFragment, false)
                .setLaunchSingleTop(true)
                .build())

        }

        // Every edit to the phone re-evaluates whether the update button should be enabled.
        requireView().findViewById<TextInputEditText>(R.id.et_phone_number).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                verifyDataChanges()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun setupViewModel() {
        // Scoped to this fragment, unlike baseMainViewModel, which is scoped to the activity.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(requireActivity())).get(ProfileViewModel::class.java)

        // Loading locks the form. Success and Error both unlock it through
        // disabledLoadFields(false); Error then shows the field messages.
        viewModel.uiProfile.observe(viewLifecycleOwner) { sealed ->
            when (sealed) {
                is ProfileSealed.Loading -> disabledLoadFields(true)
                is ProfileSealed.Success -> {
                    disabledLoadFields(false)

                    Snackbar
                        .make(requireView().findViewById(R.id.container), getString(R.string.message_update_success), Snackbar.LENGTH_SHORT)
                        .show()

                    // After a successful update, an unverified number brings the indefinite prompt
                    // back again.
                    sealed.user?.let { user ->
                        if (!user.verified_mobile_number) {
                            snackBarVerifyNumber = Snackbar.make(
                                requireView().findViewById(R.id.container),
                                getString(R.string.txt_phone_not_verified),
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction(R.string.btn_validate) {
                                    // The navigation is posted to the clicked view's message
                                    // queue, so it runs after the action callback returns.
                                    it?.post {
                                        // The non-inclusive popUpTo together with singleTop keeps
                                        // repeated taps from stacking several verification
                                        // screens.
                                        findNavController().navigate(R.id.verifyPhoneUserFragment, null, NavOptions.Builder()
                                            .setPopUpTo(R.id.verifyPhoneUserFragment, false)
                                            .setLaunchSingleTop(true)
                                            .build()
                                        )
                                    }
                                }.apply { show() }
                        }
                    }

                }
                is ProfileSealed.Error -> {
                    disabledLoadFields(false)
                    renderError(sealed.error)
                }
            }
        }

        viewModel.user.observe(viewLifecycleOwner) { user ->
            user?.let {
                requireView().findViewById<TextInputEditText>(R.id.et_first_name)?.setText(it.first_name)
                requireView().findViewById<TextInputEditText>(R.id.et_last_name)?.setText(it.last_name)
                // Name, last name and, further down, email are display-only; they are locked on
                // every user emission.
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.isEnabled = false
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.isEnabled = false

                // A user who already has a document gets a locked number and a no-op type
                // selector. Otherwise the number becomes editable and the type can be picked from
                // the dialog.
                if (it.hasDocument()) {
                    requireView().findViewById<TextInputEditText>(R.id.et_document_number).setText(it.document_number)
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled = false
                    requireView().findViewById<MaterialCardView>(R.id.cv_select_type).setOnClickListener { }
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled = true
                    requireView().findViewById<MaterialCardView>(R.id.cv_select_type).setOnClickListener {
                        showDialogDocumentType()
                    }
                }

                // Removes every "+51" so the field holds the local part; for example
                // "+51987654321" becomes "987654321", which fits the 9-character filter.
                requireView().findViewById<TextInputEditText>(R.id.et_phone_number).setText(it.mobile_number?.replace("+51", ""))
                requireView().findViewById<TextInputEditText>(R.id.et_email)?.setText(it.email)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled = false
                // Seeding gender from the user makes verifyDataChanges treat an untouched gender
                // as unchanged.
                gender = it.gender

                // Matching is case-insensitive; a null or unknown gender shows the placeholder
                // label.
                when((it.gender ?: "").lowercase(Locale.ROOT)) {
                    "m" -> requireView().findViewById<TextView>(R.id.tv_gender)?.text = "Masculino"
                    "f" -> requireView().findViewById<TextView>(R.id.tv_gender)?.text = "Femenino"
                    else -> requireView().findViewById<TextView>(R.id.tv_gender)?.text = "Género"
                }
                // Uses the same toDateFromSimpleDate conversion that verifyDataChanges applies, so
                // an untouched birthdate compares as equal.
                requireView().findViewById<TextInputEditText>(R.id.et_birthdate)?.setText(it.birthdate?.toDateFromSimpleDate())

                // The order of type_docs must match the codes mapped here and in
                // showDialogDocumentType, and the array needs at least five entries for these
                // indexes.
                val docs = resources.getStringArray(R.array.type_docs)
                when(it.document_type) {
                    "NATIONAL_ID" -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = docs[0]
                    "FOREIGNER_ID" -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = docs[1]
                    "PASSPORT" -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = docs[2]
                    "TAX_ID" -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = docs[3]
                    "OTHER" -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = docs[4]
                    else -> requireView().findViewById<TextView>(R.id.tv_document_type)?.text = "Otro"
                }

                // The verification prompt appears on each user emission while the number is
                // unverified.
                if (!it.verified_mobile_number) {
                    snackBarVerifyNumber = Snackbar
                        .make(
                            requireView().findViewById(R.id.container),
                            getString(R.string.txt_phone_not_verified),
                            Snackbar.LENGTH_INDEFINITE
                        )
                        .setAction(R.string.btn_validate) {
                            it?.post {
                                findNavController().navigate(R.id.verifyPhoneUserFragment, null, NavOptions.Builder()
                                    .setPopUpTo(R.id.verifyPhoneUserFragment, false)
                                    .setLaunchSingleTop(true)
                                    .build()
                                )
                            }
                        }.apply { show() }
                }

                // setText on the phone has already fired the TextWatcher while some fields still
                // held old values, so this final check runs once every field is filled.
                verifyDataChanges()
            }
        }

    }

    /**
     * Each field shows its first server message or has its error cleared. A non-empty customError
     * adds a snackbar, and a null error shows the generic API message.
     */
    private fun renderError(error: ErrorAccount?) {
        error?.let {

            // A null list counts as size 0, so the layout's error is cleared.
            if ((error.document_number?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = error.document_number?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null

            if ((error.first_name?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = error.first_name?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = null


            if ((error.last_name?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = error.last_name?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = null

            if ((error.email?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = error.email?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null


            if ((error.mobile_number?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.error = error.mobile_number?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.error = null


            if ((error.birthdate?.size ?: 0) > 0)
                requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = error.birthdate?.get(0)
            else requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = null

            if (error.customError.isNotEmpty())
                Snackbar
                    .make(requireView().findViewById(R.id.container), error.customError, Snackbar.LENGTH_SHORT)
                    .setAction(R.string.btn_accept) {}
                    .show()
        } ?:Snackbar
            .make(requireView().findViewById(R.id.container), getString(R.string.error_api_message_data), Snackbar.LENGTH_SHORT)
            .setAction(R.string.btn_accept) {}
            .show()
    }

    private fun showDatePickerDialog() {
        // The month from the callback gets +1, and day and month are zero-padded, giving
        // dd/MM/yyyy; for example (2001, 2, 5) becomes "05/03/2001".
        DatePicker.newInstance { _, year, month, day ->
            requireView().findViewById<TextInputEditText>(R.id.et_birthdate).setText("${if (day.toString().length < 2) "0$day" else day}/${if ((month+1).toString().length < 2) "0${month+1}" else month+1}/${year}")
            verifyDataChanges()
        }.show(this.parentFragmentManager, "datePicker")
    }

    private fun showDialogDocumentType() {
        val docs = resources.getStringArray(R.array.type_docs)
        AlertDialog.Builder(requireActivity())
            .setItems(R.array.type_docs) { di, which ->
                requireView().findViewById<TextView>(R.id.tv_document_type)?.setText("${docs[which]}")
                // Maps the dialog index to the code sent on update, and any other index keeps the
                // current code. No change check runs here, and verifyDataChanges does not compare
                // the document type.
                document = when (which) {
                    0 -> "NATIONAL_ID"
                    1 -> "FOREIGNER_ID"
                    2 -> "PASSPORT"
                    3 -> "TAX_ID"
                    4 -> "OTHER"
                    else -> document
                }
                di.dismiss()
            }.show()
    }

    private fun showDialogGender() {
        val sexs = resources.getStringArray(R.array.sex)
        AlertDialog.Builder(requireActivity())
            .setItems(R.array.sex) { di, which ->
                requireView().findViewById<TextView>(R.id.tv_gender)?.text = sexs[which]
                // Only indexes 0 and 1 change gender; any other item updates the label but keeps
                // the previous code.
                when (which) {
                    0 -> gender = "m"
                    1 -> gender = "f"
                }
                di.dismiss()
                verifyDataChanges()
            }
            .show()
    }

    // Enables the update button only when birthdate, phone or gender differ from the loaded user
    private fun verifyDataChanges() {
        // Each of three comparisons can enable the button. For example, a stored "+51987654321"
        // against a typed "987 654 321" reduces to "987654321" on both sides, so the phone counts
        // as unchanged.
        val userPrincip = viewModel.getUser()
        val sameBirthdate = ((userPrincip?.birthdate ?: "").toDateFromSimpleDate()) == requireView().findViewById<TextInputEditText>(R.id.et_birthdate).text.toString()
        var result = !sameBirthdate
        val samePhone = (userPrincip?.mobile_number ?: "").replace("+51", "") == requireView().findViewById<TextInputEditText>(R.id.et_phone_number).text.toString().replace(" ","")
        if (!samePhone) result = true
        // Both sides are lowercased and null becomes "", so a stored "M" and a selected "m" count
        // as equal.
        if (((userPrincip?.gender ?: "").lowercase(Locale.ROOT)) != (gender ?: "").lowercase(Locale.ROOT)) result = true
        requireView().findViewById<Button>(R.id.btn_update_info).isEnabled = result
    }

    /**
     * With true, every editable control is locked, the button shows the loading text and all field
     * errors are cleared. With false, only gender and birthdate are unlocked, and the button is
     * enabled without calling verifyDataChanges.
     */
    private fun disabledLoadFields(bool: Boolean) {
        if (bool) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled = false
            requireView().findViewById<MaterialCardView>(R.id.cv_select_type)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled = false
            requireView().findViewById<MaterialCardView>(R.id.cv_select_gender)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.isEnabled = false
            val updateBtn = requireView().findViewById<Button>(R.id.btn_update_info)
            updateBtn?.text = getString(R.string.text_load)
            updateBtn?.isEnabled = false

            requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_phone_number)?.error = null
            requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.error = null
        } else {
            // This branch leaves the name, email, document type and document number disabled, even
            // for a user without a document; neither branch touches the phone layout.
            requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_email)?.isEnabled = false
            requireView().findViewById<MaterialCardView>(R.id.cv_select_type)?.isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number)?.isEnabled = false
            requireView().findViewById<MaterialCardView>(R.id.cv_select_gender)?.isEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_birthdate)?.isEnabled = true
            val updateBtn = requireView().findViewById<Button>(R.id.btn_update_info)
            updateBtn?.text = getString(R.string.btn_update)
            updateBtn?.isEnabled = true
        }
    }

}
