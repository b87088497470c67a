/*
 * Shows one raffle's details and a sign-up form with a code, a locality and a phone number, and
 * hands all loading and sending to a RaffleContract presenter. onCreate reads the raffle and
 * promotion ids from the arguments. onViewCreated then creates the presenter and asks it for the
 * raffle and the list of areas. The presenter answers through setAreas, showRaffle, the loader
 * methods and the success or error callbacks. The chosen area, the area list, the last raffle
 * detail and the isLoading flag are shared between these callbacks and the send button's check.
 */
package com.evvotec.view.raffles.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Area
import com.evvotec.models.RaffleDetail
import com.evvotec.util.SessionManager
import com.evvotec.view.common.TextActivity
import com.evvotec.view.raffles.contracts.RaffleContract
import com.evvotec.view.raffles.dialogs.DialogRaffle
import com.evvotec.view.raffles.presenters.RafflePresenter
import kotlinx.android.synthetic.main.fragment_raffle.*

class RaffleDetailFragment : BaseFragment(), RaffleContract.View {
    internal var raffleId: String? = null
    internal var promotionId: String? = null
    internal var session_manager: SessionManager? = null
    internal var isLoading = false
    // Empty until setAreas runs; it feeds both the picker list and the name matching that turns a
    // picked name back into an Area.
    private var areas:List<Area> = mutableListOf()
    // Stays null until an area is preselected or picked; isValid rejects the form while it is null
    // and the city field is visible.
    private var area:Area? = null
    internal var raffleDetail:RaffleDetail? = null
    internal var builderSingle: AlertDialog.Builder? = null
    internal var mPresenter:RaffleContract.Presenter? = null
    // Built in onViewCreated and only shown or hidden by showLoaderSending, so it is null until
    // the view exists.
    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        raffleId = arguments?.getString("raffleId","")
        promotionId = arguments?.getString("promotionId","")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_raffle,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager = SessionManager(getActivity()!!)
        if (mPresenter == null){
            mPresenter = RafflePresenter(this,session_manager!!)
        }
        // With an empty or missing raffleId no raffle is requested, so showRaffle never runs and
        // btn_send gets no click listener.
        if (!raffleId.isNullOrEmpty())mPresenter?.getRaffle(getActivity()!!,raffleId?:"",promotionId?:"")
        dialog = ProgressDialog(context)
        dialog?.isIndeterminate = true
        dialog?.setMessage("Cargando...")
        dialog?.setCancelable(false)
        dialog?.setIndeterminateDrawable(resources.getDrawable(R.drawable.circle_progress))
        // This placeholder hint stays until setAreas replaces it or hides the field.
        input_layout_city.hint = "Cargando localidades..."
        mPresenter?.getAreas(getActivity()!!)
    }

    @SuppressLint("DefaultLocale")
    override fun setAreas(areas: List<Area>) {
        this.areas = areas
        // With no areas the city field is hidden, and isValid then skips the area check
        // altogether.
        if (areas.isEmpty()){
            input_layout_city.visibility = View.GONE
        }else{
            input_layout_city.visibility = View.VISIBLE
            input_layout_city.hint = "Escoger localidad"
            buildDialog()
            // Lima is preselected when present
            for (area in areas){
                // The match ignores case and the loop never breaks, so if several areas are named
                // "lima" the last one becomes the selection.
                if ((area.name?:"").toLowerCase().equals("lima")) {
                    et_city.setText(area.name)
                    this.area = area
                }
            }
            et_city.setOnClickListener {
                // The builder is already made above, so this rebuild only happens if builderSingle
                // was cleared.
                if (builderSingle==null) buildDialog()
                builderSingle?.show()
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun buildDialog(){
        builderSingle = AlertDialog.Builder(getActivity())
        builderSingle!!.setTitle("Seleccionar localidad")
        val arrayAdapter = ArrayAdapter<String>(getActivity()!!, android.R.layout.select_dialog_singlechoice)
        for (city in areas){
            arrayAdapter.add(city.name)
        }
        builderSingle?.setNegativeButton("Cancelar"
        ) { dialog, _ -> dialog.dismiss() }

        builderSingle?.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which)
            for (area in areas){
                // The picked text is mapped back to an Area by a case-insensitive name match, so
                // picking "Lima" selects an area stored as "LIMA". With duplicate names, the last
                // match wins.
                if ((area.name?:"").toLowerCase().equals((strName?:"").toLowerCase())){
                    this.area = area
                    et_city.setText(strName.toString())
                }
            }
            dialog.dismiss()
        }
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) showLoad() else hideLoad()
    }

    override fun setPresenter(presenter: RaffleContract.Presenter) {
        mPresenter = presenter
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun showRaffle(raffle: RaffleDetail?) {
        raffleDetail = raffle
        btn_send.text = raffleDetail?.button_text
        tv_title_code.text = raffleDetail?.content
        btn_send.setOnClickListener {
            if (isValid()){
                // A null raffle uid, promotion id or area uid is sent as an empty string rather
                // than blocking the call.
                mPresenter?.inscriptionRaffle(getActivity()!!,raffle?.uid?:"",promotionId?:"",et_code.text.toString(),area?.uid?:"",et_tel.text.toString())
            }
        }
        tv_btn_terms_conditions.setOnClickListener {
            val intent = Intent(getActivity(), TextActivity::class.java)
            intent.putExtra("title", "Términos y condiciones")
            intent.putExtra("str", raffle?.terms?:"")
            startActivity(intent)
        }
    }

    // Every field is checked even after one fails, so all error messages show at once. A field
    // that passes has its error reset to an empty string.
    fun isValid():Boolean{
        var valid = true
        if (et_code.text.toString() != ""){
            input_layout_code.error = ""
            valid = true
        }else{
            input_layout_code.error = "Este campo no puede estar vacío"
            valid = false
        }
        if (input_layout_city.visibility==View.VISIBLE){
            if (area!=null){
                input_layout_city.error = ""
            }else{
                input_layout_city.error = "Debe escoger un departamento"
                valid = false
            }
        }
        // The phone needs at least 9 characters. For example, "98765" has length 5, so it gets the
        // invalid-number message, while an empty field gets the empty-field message; both make the
        // form invalid.
        if ((et_tel.text?.length?:0)>=9){
            input_layout_tel.error = ""
        }else{
            if ((et_tel.text?.length?:0)==0){
                input_layout_tel.error = "Este campo no puede estar vacío"
            }else{
                input_layout_tel.error = "Digite un número de celular válido"
            }

            valid = false
        }
        return valid
    }

    override fun successRegisterRaffle(image: String?) {
        // Only the code is cleared after a successful sign-up; the phone and area stay for another
        // entry.
        et_code.setText("")
        val dialogRaffle = DialogRaffle.newInstance(image?:"",raffleDetail?.link_more_information?:"")
        fragmentManager?.let { dialogRaffle.show(it,"dialog") }
    }

    override fun errorRegisterRaffle(msg: String) {
        (getActivity() as BaseActivity).showMessageError(msg)
    }

    override fun setError(msg: String) {
        (getActivity() as BaseActivity).showMessageError(msg)
    }

    override fun showLoad() {
        ll_data?.visibility = View.GONE
        ll_loader?.visibility = View.VISIBLE
        isLoading = true
    }

    // This shares the isLoading flag with showLoad and hideLoad, so isLoading() reports whichever
    // of them ran last.
    override fun showLoaderSending(active: Boolean) {
        isLoading = active
        if (active) dialog?.show() else dialog?.hide()
    }

    override fun hideLoad() {
        ll_data?.visibility = View.VISIBLE
        ll_loader?.visibility = View.GONE
        isLoading = false
    }

    companion object {
        /**
         * The keys here must match the ones onCreate reads. The values are Strings, so getString
         * can read them back even though they are stored with putSerializable.
         */
        fun newInstance(tag_dto:String,promotionId:String): RaffleDetailFragment {
            val myFragment = RaffleDetailFragment()
            val args = Bundle()
            args.putSerializable("raffleId", tag_dto)
            args.putSerializable("promotionId", promotionId)
            myFragment.arguments = args
            return myFragment
        }
    }
}
