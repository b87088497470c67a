/*
 * Shows a form built from an offer that is passed in as JSON, lets the user fill it in and submits
 * it through the presenter. onCreate decodes the offer from the "offer" argument. onViewCreated
 * sets up the RecyclerView with a DynamicFormAdapter and calls makeForm, which loads the offer's
 * fields and wires the send button. Sending runs the adapter's validate first and calls
 * activeLeads only if every field passes. The loading methods toggle a non-cancelable progress
 * dialog, errorActiveLeads shows a message inline, and successActiveLeads finishes the host
 * activity with RESULT_OK.
 */
package com.evvotec.view.leads.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.FieldForm_DTO
import com.evvotec.models.ProgramPromotion
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.leads.adapters.DynamicFormAdapter
import com.evvotec.view.leads.contracts.DynamicFormContract

import android.app.ProgressDialog

class DynamicFormFragment : BaseFragment(), DynamicFormContract.View {
    internal var mPresenter: DynamicFormContract.Presenter? = null
    internal var dynamicFormAdapter: DynamicFormAdapter? = null
    internal var session_manager: SessionManager? = null
    internal var offer_dto: ProgramPromotion? = null

    internal var isLoading: Boolean = false
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.session_manager = SessionManager(this.requireContext())
        val bundle = this.arguments
        // Expects arguments to be set, as newInstance does; an empty string leaves offer_dto null,
        // and makeForm then falls back to defaults.
        val dto_json = bundle!!.getString("offer", "")
        if (dto_json.isNotEmpty()) {
            val gson = Gson()
            this.offer_dto = gson.fromJson(dto_json, ProgramPromotion::class.java)
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Skipped when setPresenter has already supplied a presenter, so a recreated view keeps
        // the existing one.
        if (mPresenter == null) {
            PresenterUtils.setDynamicFormPresenter(activity, this)
        }
        this.session_manager = SessionManager(this.requireActivity())
        val llm = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_form).layoutManager = llm
        requireView().findViewById<RecyclerView>(R.id.rv_form).setHasFixedSize(true)

        // Starts empty; makeForm replaces it with the offer's fields.
        val items_adapter = ArrayList<FieldForm_DTO>()
        this.dynamicFormAdapter = DynamicFormAdapter(items_adapter)
        requireView().findViewById<RecyclerView>(R.id.rv_form).adapter = dynamicFormAdapter
        makeForm()


        // Not cancelable, so the user cannot dismiss it while a submission is pending; showLoad
        // and hideLoad reuse this one instance.
        dialog = ProgressDialog(context)
        dialog!!.isIndeterminate = true
        dialog!!.setMessage("Enviando información...")
        dialog!!.setCancelable(false)
        dialog!!.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))

    }

    override fun onDestroyView() {
        // Dismissed so the dialog does not outlive its view; showLoad and hideLoad do nothing
        // while it is null.
        dialog?.dismiss()
        dialog = null
        super.onDestroyView()
    }

    private fun makeForm() {
        // Without an offer or lead form, a default title and an empty field list are used, so
        // validate returns true and sending submits an empty list with an empty offer id.
        requireView().findViewById<TextView>(R.id.tv_title).text = (offer_dto?.lead_form?.title ?: "Llenar el siguiente formulario")
        val form = offer_dto?.lead_form?.form_fields?: ArrayList()
        dynamicFormAdapter?.setItems(form)
        requireView().findViewById<Button>(R.id.btn_send).setOnClickListener {
            // Hides the previous submission error before each attempt; field errors are shown per
            // row by the adapter instead.
            requireView().findViewById<TextView>(R.id.tv_error).visibility=View.GONE
            if(dynamicFormAdapter?.validate() == true){
                // The adapter's own list is the one the user edited, so it holds the typed values.
                mPresenter?.activeLeads(requireActivity(),offer_dto?.uid?:"",dynamicFormAdapter?.getItems()?: ArrayList())
            }
        }
    }

    override fun errorActiveLeads(msg: String?){
        requireView().findViewById<TextView>(R.id.tv_error).visibility=View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_error).text = (msg)
    }

    override fun hideLoad() {
        // hide keeps the dialog for reuse, unlike the dismiss in onDestroyView.
        dialog?.hide()
        this.isLoading = false
    }

    /**
     * True only while the fragment is added to an activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return this.isLoading
    }

    /**
     * Requires the host activity to be a BaseActivity, otherwise the cast throws.
     */
    override fun setError(msg: String) {
        (requireActivity() as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(active: Boolean) {
        if (active) this.showLoad()
        else this.hideLoad()
    }

    override fun showLoad() {
        dialog?.show()
        this.isLoading = true
    }

    override fun successActiveLeads() {
        // The Intent is empty, so the caller learns of success only through RESULT_OK.
        val intent = Intent()
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun setPresenter(presenter: DynamicFormContract.Presenter) {
        this.mPresenter = presenter
    }

    companion object {
        /**
         * tag_dto is the offer as JSON text; onCreate reads it back with getString under the same
         * "offer" key.
         */
        fun newInstance(tag_dto: String): DynamicFormFragment {
            val fragment = DynamicFormFragment()
            val args = Bundle()

            args.putSerializable("offer", tag_dto)
            fragment.arguments = args

            return fragment
        }
    }
}
