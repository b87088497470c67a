/*
 * Shows a form for the profile data the stored user still lacks, validates only the visible fields
 * and sends them to the presenter's editUser. After a successful save or a skip, it either returns
 * RESULT_OK to the calling activity (when opened with CompleteDataOptionalActivity.BACK) or
 * continues through the forced-banner step to the next screen. The presenter calls back through
 * the View methods, such as setLoadingIndicator, setError, successComplete and setForcedBanners.
 * The gender and document codes picked in the dialogs are kept in fields until the save button
 * reads them. onViewCreated must create sessionManager and presenter before initView, because
 * initView reads the stored user and its listeners call the presenter.
 */
package com.evvotec.view.complete_data.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.models.Advert
import com.evvotec.models.Polls
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Time
import com.evvotec.util.Validate
import com.evvotec.util.getDateFormat_DD_MM_YYYY
import com.evvotec.view.complete_data.activities.CompleteDataOptionalActivity
import com.evvotec.view.complete_data.contracts.CompleteDataContract
import com.evvotec.view.complete_data.presenter.CompleteDataPresenter
import com.evvotec.view.dipoo.DipooActivity
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.tutorial.TutorialActivity

import kotlinx.android.synthetic.main.fragment_complete_info.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Implements CompleteDataContract.View so that CompleteDataPresenter can drive the loading state,
 * errors and navigation of this screen.
 */
class CompleteInfoFragment: BaseFragment(), CompleteDataContract.View{

    /**
     * Set by setLoadingIndicator and reported back through viewLoading.
     */
    var isLoadingView = false
    var presenter: CompleteDataContract.Presenter? = null
    /**
     * Holds "M" or "F" once chosen in the gender dialog or taken from the stored user; it stays ""
     * when neither happens.
     */
    private var gender = ""
    /**
     * Document type code sent to editUser, set from the index picked in showDialogDocumentType; it
     * stays "NATIONAL_ID" if the user never opens the dialog.
     */
    private var document = "NATIONAL_ID"
    var datePicker: DatePickerDialog? = null
    /**
     * Navigation mode passed through newInstance; when it equals
     * CompleteDataOptionalActivity.BACK, the skip button is hidden and a successful save finishes
     * with RESULT_OK.
     */
    private var from = ""
    var sessionManager: SessionManager? = null


    companion object{
        /**
         * Stores the mode under the "from" key so that onCreate can read it back after the
         * fragment is recreated.
         */
        fun newInstance(from: String = ""): CompleteInfoFragment {
            val fragment = CompleteInfoFragment()
            val args = Bundle()
            args.putString("from", from)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty argument leaves from as "", which selects the banner flow in
        // successComplete.
        arguments?.getString("from", "")?.let{
            if(it.isNotEmpty())
                from = it
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_complete_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both objects must exist before initView, which reads sessionManager and wires listeners
        // that call presenter.
        sessionManager = SessionManager(requireActivity())
        presenter = CompleteDataPresenter(this, SessionManager(requireActivity()))
        initView()
    }

    /**
     * Reports whether this view is still usable: it is true only while the inflated layout
     * contains btn_register.
     */
    override fun active(): Boolean {
        return view?.findViewById<Button>(R.id.btn_register) != null
    }

    /**
     * Both button labels switch to "Cargando..." while a request runs and back to "Guardar" and
     * "Saltar este paso" afterwards.
     */
    override fun setLoadingIndicator(section: Int, visible: Boolean) {
        isLoadingView = visible
        if (visible){
            requireView().btn_register.text = "Cargando..."
            requireView().btn_close.text ="Cargando..."
        }else{
            requireView().btn_register.text = "Guardar"
            requireView().btn_close.text = "Saltar este paso"
        }
    }

    override fun viewLoading(): Boolean {
        return isLoadingView
    }

    /**
     * The message is shown only when the host activity is a BaseActivity; otherwise the error is
     * dropped.
     */
    override fun setError(code: Int, msg: String) {
        (activity as? BaseActivity)?.run {
            showMessageError(msg)
        }
    }

    override fun initView() {

        requireView().et_birthdate.setOnClickListener {
            showDatePickerDialog()
        }

        requireView().cv_select_type.setOnClickListener {
            showDialogDocumentType()
        }

        requireView().cv_select_gender.setOnClickListener {
            showDialogSexType()
        }

        requireView().btn_register.setOnClickListener {
            if(validate()){
                // The document type is sent only when a number was typed, so an empty number is
                // sent with an empty type. Spaces are removed from the phone here, matching what
                // validate checked.
                presenter?.editUser(requireActivity(),
                    requireView().et_first_name.text.toString(),
                    requireView().et_last_name.text.toString(),
                    requireView().et_birthdate.text.toString(),
                    gender,
                    if(requireView().et_dni.text.toString().isNotEmpty()) document else "",
                    requireView().et_dni.text.toString(),
                    requireView().et_phone_number.text.toString().replace(" ", "")
                )
            }
        }

        // Skipping records closeCompleteData in the session and then follows the same banner
        // navigation as a successful save.
        requireView().btn_close.setOnClickListener {
            sessionManager?.closeCompleteData = true
            getForcedBanners()
        }

        // With no stored user, every field stays visible and no message is changed.
        sessionManager?.userBederr.let { user ->
            if(user != null){
                var canComplete = false
                // A stored document number containing "DOC-" is a placeholder, so the document fields stay editable
                if(!user.document_type.isNullOrEmpty() && !user.document_number.isNullOrEmpty() && !(user.document_number?: "").contains("DOC-")){
                    requireView().cv_select_type.visibility = View.GONE
                    requireView().input_layout_dni.visibility = View.GONE
                } else {
                    // Missing or placeholder document data counts as incomplete, which can turn on
                    // message_complete_info below.
                    canComplete = true
                }

                val stringTypeSex = resources.getStringArray(R.array.sex)
                if("BrandA" == "BrandB"){
                    requireView().et_first_name.setText(user.first_name?: "")
                    requireView().et_last_name.setText(user.first_name?: "")
                    requireView().et_phone_number.setText(user.first_name?: "")
                    requireView().input_layout_phone_number.hint = "Número de teléfono*"
                    requireView().input_layout_birthdate.hint = "Fecha de nacimiento*"
                    requireView().et_birthdate.setText(getDateFormat_DD_MM_YYYY(user.birthdate))

                    if(user.gender == "M") {
                        requireView().tv_gender.text = stringTypeSex[0].toString()
                        gender = "M"
                    }else if(user.gender == "F") {
                        requireView().tv_gender.text = stringTypeSex[1].toString()
                        gender = "F"
                    }

                }else {
                    // Each name or phone field that already has a value is hidden; any empty one
                    // marks the form as needing completion.
                    if (user.first_name == null || user.first_name?.isEmpty() == true) {
                        canComplete = true
                    } else {
                        requireView().input_layout_first_name.visibility = View.GONE
                    }
                    if (user.last_name == null || user.last_name?.isEmpty() == true) {
                        canComplete = true
                    } else {
                        requireView().input_layout_last_name.visibility = View.GONE
                    }
                    if (user.mobile_number == null || user.mobile_number?.isEmpty() == true) {
                        canComplete = true
                    } else {
                        requireView().input_layout_phone_number.visibility = View.GONE
                    }

                    // message_complete_info reflects the document, first name, last name and phone
                    // checks together.
                    if (canComplete) {
                        requireView().message_complete_info.visibility = View.VISIBLE
                    } else {
                        requireView().message_complete_info.visibility = View.GONE
                    }

                    // Reset so that complete_message_extra depends only on the birthdate and
                    // gender checks below.
                    canComplete = false
                    if (user.birthdate == null || user.birthdate?.isEmpty() == true) {
                        requireView().et_birthdate.setText(getDateFormat_DD_MM_YYYY(user.birthdate))
                        canComplete = true
                    } else {
                        // A known birthdate hides both the field and its hint text, so validate
                        // skips the age check.
                        requireView().input_layout_birthdate.visibility = View.GONE
                        requireView().tv_indications_date.visibility = View.GONE
                    }
                    if (user.gender == null || user.gender?.isEmpty() == true) {
                        if (user.gender == "M") {
                            requireView().tv_gender.text = stringTypeSex[0].toString()
                            gender = "M"
                        } else if (user.gender == "F") {
                            requireView().tv_gender.text = stringTypeSex[1].toString()
                            gender = "F"
                        }
                        canComplete = true
                    } else {
                        // A known gender hides the picker; gender then stays "" in this branch and
                        // is sent empty to editUser.
                        requireView().cv_select_gender.visibility = View.GONE
                    }

                    if (canComplete) {
                        requireView().complete_message_extra.visibility = View.VISIBLE
                    } else {
                        requireView().complete_message_extra.visibility = View.GONE
                    }
                }

            }
        }



        // Today's date is the picker's initial selection.
        val c: Calendar = Calendar.getInstance()
        val year: Int = c.get(Calendar.YEAR)
        val month: Int = c.get(Calendar.MONTH)
        val day: Int = c.get(Calendar.DAY_OF_MONTH)

        // The picker reports a zero-based month, hence the +1. Picking 5 March 1990 gives
        // monthOfYear 2 and the text "5/3/1990", without zero padding, which validate parses with
        // the dd/MM/yyyy pattern.
        datePicker = DatePickerDialog(requireActivity(),
            { view, year, monthOfYear, dayOfMonth ->
                val date = ("$dayOfMonth/${monthOfYear + 1}/$year")
                requireView().et_birthdate.setText(date)
            }, year, month, day)

        // In BACK mode the user cannot skip, only save.
        if(from == CompleteDataOptionalActivity.BACK){
            requireView().btn_close.visibility = View.GONE
        }

        requireView().et_phone_number.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}

            // Keeps the cursor at the end, including after the text is replaced with the prefixed
            // number below.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                requireView().et_phone_number.setSelection(requireView().et_phone_number.length())
            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(editable: Editable?) {
                val number = requireView().et_phone_number.text.toString()
                // After more than three characters without a "+", the text becomes "+51 " plus the
                // digits, e.g. "9001" becomes "+51 9001". Setting the text runs this watcher
                // again, but the new text contains "+", so it does not repeat.
                if(number.length > 3 && !number.contains("+")) {
                    val view = (requireView().et_phone_number as? TextView)
                    view?.let {
                        it.text = "+51 $number"
                    }

                }
            }
        })

    }

    /**
     * Does nothing if the picker has not been built yet in initView.
     */
    fun showDatePickerDialog() {
        datePicker?.let{
            it.show()
        }
    }

    /**
     * Checks only fields that are still visible, so data already on file is never re-validated.
     * Each check sets or clears its field's error, and flag becomes false on any failure.
     */
    private fun validate(): Boolean {
        var flag = true

        // An empty number and one shorter than five characters get different messages; "1234"
        // fails, while "12345" passes.
        if(requireView().input_layout_dni.visibility == View.VISIBLE){
            flag = when {
                requireView().et_dni.text.toString().isEmpty() -> {
                    requireView().input_layout_dni.error = "introducir un documento de identidad"
                    false
                }
                requireView().et_dni.text.toString().length >= 5 -> {
                    requireView().input_layout_dni.error = ""
                    true
                }
                else -> {
                    requireView().input_layout_dni.error =
                        "introducir un documento de identidad válido"
                    false
                }
            }
        }


        if(requireView().input_layout_birthdate.visibility == View.VISIBLE) {
            try{
                val dateText = requireView().et_birthdate.text.toString()
                if(dateText.isNotEmpty()){
                    // With lenient parsing off, an impossible date such as 31/02/1990 throws and
                    // is reported as "Fecha incorrecta" by the catch below. An empty birthdate is
                    // allowed.
                    val sdf = SimpleDateFormat("dd/MM/yyyy")
                    sdf.isLenient = false
                    val date = sdf.parse(dateText)

                    // The year difference from Util_Time.getDiffYears must be above 17 and below
                    // 120 for the date to pass.
                    if((Util_Time.getDiffYears(date,Date()) > 17) && Util_Time.getDiffYears(date,Date()) < 120){
                        requireView().input_layout_birthdate.error = ""
                    }else {
                        requireView().input_layout_birthdate.error = "Fecha fuera de rango"
                        flag = false
                    }
                }else {
                    requireView().input_layout_birthdate.error = ""
                }
            }catch (e:Exception){
                requireView().input_layout_birthdate.error = "Fecha incorrecta"
                flag = false
            }
        }
        if(requireView().input_layout_phone_number.visibility == View.VISIBLE) {

            val numberPhone = requireView().et_phone_number.text.toString()

            // The phone is optional: an empty value clears the error. Otherwise the number without
            // spaces must pass Validate.isValidatePhone.
            if(numberPhone.isNotEmpty()) {
                if(!Validate.isValidatePhone(numberPhone.replace(" ", ""))){
                    requireView().input_layout_phone_number.error =
                        "Ingresar un número de teléfono correcto con el formato +codigo número, ejemplo +51 900000000"
                    flag = false
                }else{
                    requireView().input_layout_phone_number.error = ""
                }
            }else {
                requireView().input_layout_phone_number.error = ""
            }
        }

        if(requireView().input_layout_first_name.visibility == View.VISIBLE) {
            if (requireView().et_first_name.text.toString().isEmpty()) {
                flag = false
                requireView().input_layout_first_name.error = "Este campo es obligatorio"
            } else requireView().input_layout_first_name.error = ""

        }

        // This is the last check, so returning false here gives the same result as clearing flag.
        if(requireView().input_layout_last_name.visibility == View.VISIBLE) {
            if (!requireView().et_last_name.text.toString().isEmpty()) {
                requireView().input_layout_last_name.error = ""
            } else {
                requireView().input_layout_last_name.error = "Este campo es obligatorio"
                return false
            }
        }

        return flag
    }

    /**
     * Called after editUser succeeds: BACK mode hands control back to the caller with RESULT_OK,
     * and any other mode moves on through getForcedBanners.
     */
    override fun successComplete() {
        if(from == CompleteDataOptionalActivity.BACK){
            val intent = Intent()
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }else {
            getForcedBanners()
        }
    }

    private fun showDialogDocumentType(){
        val type_docs = resources.getStringArray(R.array.type_docs)

        AlertDialog.Builder(requireActivity())
            .setItems(
                R.array.type_docs
            ) { dialog, item ->
                //marca que item escoge el usuario para escribirlo
                requireView().tv_document_type.text = type_docs[item].toString()
                // The index is mapped to a code by position, so the order of R.array.type_docs
                // must match this list. An index above 4 keeps the previous code while still
                // changing the label.
                when (item) {
                    0 -> document = "NATIONAL_ID"
                    1 -> document = "FOREIGNER_ID"
                    2 -> document = "PASSPORT"
                    3 -> document = "TAX_ID"
                    4 -> document = "OTHER"
                }
                dialog.dismiss()
            }
            .show()
    }

    private fun showDialogSexType(){
        val sex = resources.getStringArray(R.array.sex)

        AlertDialog.Builder(requireActivity())
            .setItems(
                R.array.sex
            ) { dialog, item ->
                requireView().tv_gender.text = sex[item].toString()
                // Positions 0 and 1 of R.array.sex map to "M" and "F", the same positions initView
                // uses when filling tv_gender.
                when (item) {
                    0 -> gender = "M"
                    1 -> gender = "F"
                }
                dialog.dismiss()
            }
            .show()
    }

    private fun getForcedBanners(){
        // When the DIPPO build flag is off, the presenter is asked for forced banners, and
        // setForcedBanners is the View callback that receives such a list. When the flag is on,
        // the app goes straight to DipooActivity and this activity is closed.
        if(!BuildConfig.DIPPO){
            presenter?.getForcedBanners(requireActivity())
        }else {
            val intent = Intent(requireActivity(),  DipooActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            activity?.overridePendingTransition(0, 0)
            activity?.finish()
        }
    }

    /**
     * The destination is TutorialActivity when the session's isTutorial is true and MainActivity
     * otherwise.
     */
    override fun setForcedBanners(ads: List<Advert>?) {
        var intent = Intent(requireActivity(), MainActivity::class.java)
        if(sessionManager?.isTutorial == true){
            intent = Intent(requireActivity(), TutorialActivity::class.java)
        }
        // A null or empty list adds no extra. Otherwise the banners are wrapped with their count
        // and passed as JSON under "forced_banners".
        ads?.let { it ->
            if(it.isNotEmpty()) {
                val listBanners = ListResponseBanners()
                listBanners.count = it.size
                listBanners.results = it as ArrayList<Advert>
                intent.putExtra("forced_banners", Gson().toJson(listBanners))
            }
        }
        // The no-animation flag and overridePendingTransition(0, 0) make the switch without a
        // transition, and finish removes this screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        activity?.overridePendingTransition(0, 0)
        activity?.finish()
    }

    override fun setPoll(poll: Polls?) {

    }
}
