/*
 * Shows the signed-in user's personal data in an editable form and sends changes to the profile
 * presenter. On view creation it builds a SessionManager, attaches itself to a presenter, and then
 * fills the fields from the session user. The date picker and the gender dialog write into the
 * form, and the update button validates the form before calling editProfile. The presenter answers
 * through the view callbacks, which switch the button's loading text, report errors through the
 * host activity, or store the saved user back into the session. A build flag turns the form into a
 * read-only view.
 */
package com.evvotec.view.profile.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.textfield.TextInputLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.BenefitProgram
import com.evvotec.models.UserBederr
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.auth.dialogs.DatePickerFragment
import com.evvotec.view.profile.contracts.ProfileContract
import java.util.Date

class UpdateProfileFragment : BaseFragment(), ProfileContract.View {

    /**
     * Backs isLoading(). Only showLoad sets it and only hideLoad clears it.
     */
    private var isLoading: Boolean = false
    override fun errorUpdateUser(error: String) {
        setError(error)
    }

    /**
     * lateinit, so reading it before onViewCreated assigns it throws.
     */
    lateinit var sessionManager: SessionManager

    override fun hideLoad() {
        requireView().findViewById<Button>(R.id.btn_update).text = "Actualizar Información"
        isLoading = false
    }

    override fun hideLoadDialog() {
        hideLoad()
    }

    override fun initView() {
        super.initView()

        renderData()
    }

    /**
     * Reports whether the fragment is still attached, so callbacks can be skipped once it has left
     * its activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    /**
     * Null until setPresenter stores one. validate uses a safe call, so a save tap made before
     * then does nothing.
     */
    var mPresenter: ProfileContract.Presenter? = null
    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must be set before initView, because renderData reads the session user from it.
        sessionManager = SessionManager(activity!!)

        PresenterUtils.setProfilePresenter(activity, this)

        initView()

        requireView().findViewById<EditText>(R.id.et_birthdate).setOnClickListener {
            showDatePickerDialog()
        }

        requireView().findViewById<CardView>(R.id.cv_select_gender).setOnClickListener {
            showDialogSexType()
        }
        requireView().findViewById<Button>(R.id.btn_update).setOnClickListener {
            validate()
        }

    }

    /**
     * Holds only the code chosen in the gender dialog. It is not filled from the stored user, so
     * it stays empty, and is sent empty, unless the dialog is used.
     */
    private var gender: String = ""
    private fun showDialogSexType() {
        val items = resources.getStringArray(R.array.sex)

        AlertDialog.Builder(activity)
            .setItems(R.array.sex) { dialog, which ->
                requireView().findViewById<TextView>(R.id.tv_gender).text =
                    items[which].toString()

                // Maps the list position to a one-letter code: position 0 gives 'M' and position 1
                // gives 'F'. Any other position updates the label but leaves the code unchanged.
                when (which) {
                    0 -> {
                        gender = "M"
                    }
                    1 -> {
                        gender = "F"
                    }
                }

                dialog.dismiss()
            }
            .show()
    }

    /**
     * Checks both name fields independently, so each can show its own error at the same time.
     * Setting the error to an empty string clears an earlier message. Only when both names are
     * non-empty are the raw texts sent, with the birthday in its displayed day/month/year form.
     */
    private fun validate() {
        var valid = true

        if (requireView().findViewById<EditText>(R.id.et_first_name).text.toString().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name)
                .error = "Este campo es obligatorio"
            valid = false
        } else requireView().findViewById<TextInputLayout>(R.id.input_layout_first_name).error = ""

        if (requireView().findViewById<EditText>(R.id.et_last_name).text.toString().isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name)
                .error = "Este campo es obligatorio"
            valid = false
        } else requireView().findViewById<TextInputLayout>(R.id.input_layout_last_name).error = ""

        if (valid) {
            mPresenter?.editProfile(
                activity!!,
                requireView().findViewById<EditText>(R.id.et_first_name).text.toString(),
                requireView().findViewById<EditText>(R.id.et_last_name).text.toString(),
                gender,
                requireView().findViewById<EditText>(R.id.et_birthdate).text.toString()
            )
        }
    }

    override fun renderBenefitProgramExtra(benefitProgram: BenefitProgram) {

    }

    override fun renderData() {
        val user = sessionManager.userBederr
        setUser(user)
    }

    /**
     * Requires the host to be a BaseActivity, because the cast throws otherwise. In
     * EditProfileActivity the message is shown on its coordinator layout.
     */
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)

    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle, so no parameters are passed in.
         */
        fun newInstance(): UpdateProfileFragment {

            val args = Bundle()

            val fragment = UpdateProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setUser(user: UserBederr?) {

        // Reverses the dash-separated stored date into slash-separated display order
        val fecha = user?.birthdate?.split("-")?.reversed()?.joinToString("/") ?: ""

        // The views are looked up as nullable, so an id missing from the layout is skipped rather
        // than causing a crash.
        requireView().findViewById<TextView?>(R.id.et_birthdate)
            ?.text = fecha
        requireView().findViewById<TextView?>(R.id.et_first_name)
            ?.text = user?.first_name
        requireView().findViewById<TextView?>(R.id.et_last_name)
            ?.text = user?.last_name
        requireView().findViewById<TextView?>(R.id.et_dni)
            ?.text = user?.document_number
        requireView().findViewById<TextView?>(R.id.et_email)
            ?.text = user?.email

        // equals is case-sensitive and null-safe here. Only a lowercase 'm' or 'f' selects a
        // label, and a null or other value shows the placeholder.
        if (user?.gender.equals("m")) {
            requireView().findViewById<TextView?>(R.id.tv_gender)?.text = "Masculino"
        } else if (user?.gender.equals("f")) {
            requireView().findViewById<TextView?>(R.id.tv_gender)?.text = "Femenino"
        } else {
            requireView().findViewById<TextView?>(R.id.tv_gender)?.text = "Género"
        }

        val docTypes = this.resources.getStringArray(R.array.type_docs)

        // Each known code selects a fixed index of R.array.type_docs, so that array must list at
        // least five entries in this order. A null or unknown code shows a fixed fallback label.
        when (user?.document_type) {
            "NATIONAL_ID" -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = docTypes[0]
            }
            "FOREIGNER_ID" -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = docTypes[1]
            }
            "PASSPORT" -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = docTypes[2]
            }
            "TAX_ID" -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = docTypes[3]
            }
            "OTHER" -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = docTypes[4]
            }
            else -> {
                requireView().findViewById<TextView?>(R.id.tv_document_type)
                    ?.text = "Otro"
            }
        }

        // In read-only builds every field is disabled. The gender picker, the mandatory-fields
        // note and the update button are hidden, so validate cannot be triggered.
        if (BuildConfig.ONLY_READ_PERSONAL_INFO){
            requireView().findViewById<View?>(R.id.et_birthdate)?.isEnabled = false
            requireView().findViewById<View?>(R.id.et_first_name)?.isEnabled = false
            requireView().findViewById<View?>(R.id.et_last_name)?.isEnabled = false
            requireView().findViewById<View?>(R.id.et_dni)?.isEnabled = false
            requireView().findViewById<View?>(R.id.et_email)?.isEnabled = false

            // Reads back the text just written from the user's birthdate. With no stored date the
            // text is empty and the birthday field is hidden.
            val dateFechaBirthday = requireView().findViewById<EditText?>(R.id.et_birthdate)
                ?.text
                .toString()

            if (dateFechaBirthday.isEmpty()){
                requireView().findViewById<View?>(R.id.et_birthdate)?.visibility = View.GONE
            }

            requireView().findViewById<View?>(R.id.cv_select_gender)?.visibility =
                View.GONE
            requireView().findViewById<View?>(R.id.tv_mandatory_fields)?.visibility =
                View.GONE
            requireView().findViewById<View?>(R.id.btn_update)?.visibility =
                View.GONE
        }
    }

    fun showDatePickerDialog() {
        DatePickerFragment.newInstance(
            { _, year, month, day ->
                var monthTemp: String = "" + (month + 1)
                if (month + 1 < 10) {
                    monthTemp = "0$monthTemp"
                }

                var dayTemp: String = "" + day
                if (day < 10) {
                    dayTemp = "0$dayTemp"
                }

                val date = "$dayTemp/$monthTemp/$year"
                requireView().findViewById<EditText>(R.id.et_birthdate).setText(date)
            }).show(activity?.supportFragmentManager ?: return, "datePicker")
    }

    /**
     * Marks the fragment as busy and swaps the button text, and hideLoad restores both.
     * setLoadingIndicator, showLoadDialog and hideLoadDialog all route through this pair.
     */
    override fun showLoad() {
        isLoading = true
        requireView().findViewById<Button>(R.id.btn_update).text = "Actualizando..."

    }

    override fun showLoadDialog() {
        showLoad()
    }

    /**
     * Saves the returned user and the current time in milliseconds into the session, so later
     * reads of the session user see the edit. It then confirms the save with a dialog.
     */
    override fun successEditProfile(user: UserBederr?) {
        sessionManager.setUser(user)
        sessionManager.setDateUpdate(Date().time)

        (activity as BaseActivity).showDialogMessage("Genial", "Tus datos fueron guardados correctamente")
    }

    override fun successLogout() {

    }

    /**
     * Stores the presenter that validate sends saves to. Passing null detaches it, and update taps
     * then do nothing.
     */
    override fun setPresenter(mPresenter: ProfileContract.Presenter?) {
        this.mPresenter = mPresenter
    }
}
