/*
 * Shows the details of one program promotion whose id arrives in the fragment arguments, and lets
 * the user act on it. onViewCreated prepares the views, hides the optional sections and calls
 * getDataOffer, which asks the presenter for the promotion and for related promotions; the
 * presenter answers through setProgramPromotion, setRelatedProgramPromotions and the loading
 * callbacks. setProgramPromotion stores the promotion and wires buttons that open other screens,
 * most of them with the promotion as a Gson JSON extra. Screens started for a result come back
 * through onActivityResult, which reloads the data or shows a confirmation. The camera permission
 * request keeps the scanner class in mClss until onRequestPermissionsResult.
 */
package com.evvotec.view.program_promotions.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.models.Company_DTO
import com.evvotec.models.Offer_DTO
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.shuffleList
import com.evvotec.view.common.TextActivity
import com.evvotec.view.complete_data.activities.CompleteDataOptionalActivity
import com.evvotec.view.leads.activities.DynamicFormActivity
import com.evvotec.view.payments.activities.DetailPaymentActivity
import com.evvotec.view.places.activities.ListPlacesActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.program_promotions.adapters.ProgramPromotionsAdapter
import com.evvotec.view.program_promotions.adapters.StampsAdapter
import com.evvotec.view.program_promotions.contracts.DetailOfferContract
import com.evvotec.view.qr.ShowSuccessCodeActivity
import com.evvotec.view.qr.activities.ScanQrCodeActivity
import com.evvotec.view.raffles.activities.RaffleDetailActivity
import com.evvotec.view.redemptions.activities.ListRedemptionsActivity
import com.evvotec.view.transfer.activities.TransferFormActivity
import com.evvotec.view.transfer.fragments.TransferFormFragment
import kotlinx.android.synthetic.main.fragment_detail_pin_offer.*

class DetailProgramPromotionFragment : RxBaseFragment(), DetailOfferContract.View {

    // Read from SessionManager in onViewCreated; used only as the title of the success dialogs in
    // onActivityResult, with an empty title when null.
    private var company: Company_DTO? = null
    // Read from the "id_benefit" argument in onCreate; sent as "" to both presenter requests when
    // null, and used to drop this promotion from the related list.
    private var idProgramPromotion: String? = null
    // Set true by showLoad and false by hideLoad; isLoading reports it.
    private var isLoadingView: Boolean = false
    // Latest confirmation dialog from onActivityResult, kept so onDestroyView can dismiss it.
    private var dialog: MaterialDialog? = null
    var programPromotionAdapter: ProgramPromotionsAdapter? = null
    // Assigned only in setProgramPromotion; click listeners read this field when tapped, so they
    // send the most recently loaded promotion, not the one present when the listener was set.
    private var programPromotion: ProgramPromotion? = null
    // Default text of the dialog after a lead form returns OK; setProgramPromotion replaces it
    // with the lead form's own message when that is non-empty.
    private var successMessage: String = "La información fue enviada correctamente"
    private var sessionManager: SessionManager? = null
    // Scanner activity class remembered while the camera permission request is pending;
    // onRequestPermissionsResult launches it once permission is granted.
    private var mClss: Class<*>? = null
    // Stays null until setPresenter runs; while null, every mPresenter?. call in this class does
    // nothing.
    private var mPresenter: DetailOfferContract.Presenter? = null

    companion object {
        /**
         * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        private val ZXING_CAMERA_PERMISSION = 15

        /**
         * Stores the id under "id_benefit", the same key onCreate reads back, so the id lives in
         * the fragment arguments.
         */
        fun newInstance(id_benefit: String): DetailProgramPromotionFragment {
            val fragment = DetailProgramPromotionFragment()
            val args = Bundle()
            args.putString("id_benefit", id_benefit )
            fragment.arguments = args
            return fragment
        }
    }

    // Shows the coupon block only when used_coupon is set, in one of three states: an unredeemed
    // coupon shows its code, or "*****" when the code is null; a redeemed coupon shows a redeemed
    // label; and with no coupon the button asks the presenter to activate one for this promotion's
    // uid. loadingCoupon and setErrorCode change the button text while that request runs.
    private fun couponRender(corporateOffer: ProgramPromotion) {
        if (corporateOffer.used_coupon) {
            ll_coupon.visibility = View.VISIBLE
            tv_sub_name_company_code.text = "Genera tu código de"
            tv_name_company_code.text = (corporateOffer.company_retail?.name ?: "")

            val coupon = corporateOffer.coupon
            coupon?.let {
                if (!it.is_redeemed) {
                    tv_sub_name_company_code.text = "Enseña tu código de"
                    tv_name_company_code.text = "${corporateOffer.company_retail?.name ?: ""} en el counter"
                    btn_code.text = it.code ?: "*****"
                } else {
                    tv_sub_name_company_code.text = "Ya has validado tu código en"
                    tv_name_company_code.text = "${corporateOffer.company_retail?.name ?: ""}"
                    btn_code.text = "Codigo Redimido "
                }

                btn_code.setOnClickListener {

                }
            } ?: run {
                // No coupon yet: this is the only state whose button sends a request.
                btn_code.text = "Generar Código"
                btn_code.setOnClickListener {
                    mPresenter?.let {
                        it.activateCode(activity as Activity, corporateOffer.uid)
                    }
                }
            }
        }else{
            ll_coupon.visibility = View.GONE
        }



    }

    // Sends two separate requests, one for the promotion and one for related promotions. Besides
    // onViewCreated, it is called again when a lead form, a transfer or a payment returns
    // RESULT_OK, so the screen shows the new state.
    private fun getDataOffer() {
        if (mPresenter == null)
            PresenterUtils.setDetailOfferPresenter(this.activity, this)
        mPresenter?.getProgramPromotion(activity as Context, idProgramPromotion ?: "")
        mPresenter?.getRelatedOffers(activity as Context, idProgramPromotion ?: "")
    }

    // Reverses showLoad: it clears the flag, shows the cl_data content again and dismisses the
    // loading dialog.
    override fun hideLoad() {
        isLoadingView = false
        cl_data.visibility = View.VISIBLE
        dismissLoadingDialog()
    }

    // Reports whether the fragment is attached to an activity; the view callbacks here cast
    // activity and touch views.
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    // On false the button text is cleared, not restored; the next text comes from setErrorCode or
    // from couponRender on the next setProgramPromotion.
    override fun loadingCoupon(load: Boolean) {
        if (load) {
            btn_code.text = "Cargando..."
        } else {
            btn_code.text = ""
        }
    }

    // Each branch runs only for RESULT_OK and one request code: lead form, transfer, QR scan,
    // payment or complete data. A cancelled screen changes nothing here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == DynamicFormActivity.RESULT_FORM) {
            getDataOffer()
            // Reloads first, then confirms with successMessage, which may be the lead form's own
            // message.
            dialog = MaterialDialog.Builder(activity as Context)
                    .title(company?.name ?: "")
                    .content(successMessage)
                    .positiveText("Aceptar")
                    .show()
        }
        if (resultCode == Activity.RESULT_OK && requestCode == TransferFormFragment.RESULT_FORM) {
            getDataOffer()
            dialog = MaterialDialog.Builder(activity as Context)
                    .title(company?.name ?: "")
                    .content("Tranferencia realizada con éxito.\n")
                    .positiveText("Aceptar")
                    .show()
        }

        // After a scan succeeds, the current promotion goes as JSON to the success screen, which
        // is started with the same QR_RESULT request code.
        if (resultCode == Activity.RESULT_OK && requestCode == ScanQrCodeActivity.QR_RESULT) {
            val offerStr = Gson().toJson(programPromotion)
            val intent = Intent(activity, ShowSuccessCodeActivity::class.java)
            intent.putExtra("offer", offerStr)
            startActivityForResult(intent, ScanQrCodeActivity.QR_RESULT)
        }
        if (resultCode == Activity.RESULT_OK && requestCode == DetailPaymentActivity.RESULT_FORM) {
            getDataOffer()
        }

        // Checks again whether the user now has a document: the banner stays visible and tappable
        // until hasDocument is true, as in onViewCreated. A missing user counts as no document.
        if (resultCode == Activity.RESULT_OK && requestCode == CompleteDataOptionalActivity.COMPLETE_INFO) {
            val hasDocument = sessionManager?.userBederr?.hasDocument() ?: false
            if (!hasDocument) {
                ll_complete_info.visibility = View.VISIBLE
                ll_complete_info.setOnClickListener {
                    val intent = Intent(activity, CompleteDataOptionalActivity::class.java)
                    startActivityForResult(intent, CompleteDataOptionalActivity.COMPLETE_INFO)
                }
            } else {
                ll_complete_info.visibility = View.GONE
            }

        }
    }

    // Only reads the id; data loading waits for onViewCreated, when the views exist.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        idProgramPromotion = arguments?.getString("id_benefit")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_pin_offer, container, false)
    }

    // Dismisses any open confirmation dialog before the view goes away, so it does not outlive the
    // screen.
    override fun onDestroyView() {
        if (dialog != null) {
            dialog?.dismiss()
        }
        super.onDestroyView()
    }

    // Only CAMERA is requested, so only grantResults[0] is checked; an empty result counts as
    // denied. When granted but mClss is null, nothing is launched. A denial shows the error
    // through the host, which must be a BaseActivity.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == ZXING_CAMERA_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mClss?.let {
                    val intent = Intent(activity, it)
                    intent.putExtra("offer", Gson().toJson(programPromotion))
                    startActivityForResult(intent, ScanQrCodeActivity.QR_RESULT)
                }
            } else {
                (activity as BaseActivity).showMessageError("Se necesita permisos para activar el scanner")
            }
        }
    }

    // The order matters: the session is created first because company and hasDocument come from
    // it, and the adapter is attached before getDataOffer so setRelatedProgramPromotions has a
    // list to fill. Optional sections start hidden, and setProgramPromotion shows them as needed.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(activity as Context)

        company = sessionManager?.company

        btn_close.setOnClickListener {
            activity?.finish()
        }
        val llm = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_offers.layoutManager = llm

        // Tapping a related promotion opens a new detail screen with only its uid.
        programPromotionAdapter = ProgramPromotionsAdapter(arrayListOf()) {
            val gson = Gson()
            val intent = Intent(activity, DetailOfferActivity::class.java)
            intent.putExtra("offer", it.uid)
            startActivity(intent)
        }
        rv_offers.adapter = programPromotionAdapter
        rv_offers.isNestedScrollingEnabled = false
        rv_offers.setHasFixedSize(false)

        // Default state before data arrives; setProgramPromotion decides which of these to show.
        ll_description_place.visibility = View.GONE
        ll_description_promotion.visibility = View.GONE
        btn_leads.visibility = View.GONE
        btn_link.visibility = View.GONE
        btn_use.visibility = View.GONE
        ll_btns.visibility = View.VISIBLE

        // With no user, hasDocument falls back to false, so the complete-info banner is shown.
        val hasDocument = sessionManager?.getUserBederr()?.hasDocument() ?: false
        if (!hasDocument) {
            ll_complete_info.visibility = View.VISIBLE
            ll_complete_info.setOnClickListener {
                val intent = Intent(activity, CompleteDataOptionalActivity::class.java)
                startActivityForResult(intent, CompleteDataOptionalActivity.COMPLETE_INFO)
            }
        } else {
            ll_complete_info.visibility = View.GONE
        }

        getDataOffer()
    }

    override fun setBenefit(corporateOffer: Offer_DTO) {

    }

    // Assumes the host activity is a BaseActivity.
    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    // Restores the label after a failed coupon activation, so the user can tap again.
    override fun setErrorCode(error: String) {
        setError(error)
        btn_code.text = "Generar Código"
    }

    // Unlike setLoadingOffers, this also hides cl_data through showLoad, so the content is hidden
    // while it loads.
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible)
            showLoad()
        else
            hideLoad()
    }

    override fun setLoadingOffers(load: Boolean) {
        if (load) {
            showLoadingDialog()
        } else {
            dismissLoadingDialog()
        }
    }

    // Renders every section from one promotion. The promotion is stored first, because the
    // listeners set below read the field.
    @SuppressLint("SetTextI18n")
    override fun setProgramPromotion(corporateOffer: ProgramPromotion) {
        programPromotion = corporateOffer

        // trim { it <= ' ' } strips spaces and control characters, and a lone "." counts as empty:
        // "  . " stays hidden, while " Hola " is shown untrimmed. The same rule applies to title,
        // terms and the stamps text.
        if (corporateOffer.content?.trim { it <= ' ' }?.isNotEmpty() == true && programPromotion?.content?.trim { it <= ' ' } != ".") {
            ll_description_promotion?.visibility = View.VISIBLE
            tv_description?.text = programPromotion?.content
        }

        // With a raffle, the balance text gives the wins so far and the current balance; without
        // one, it gives only the purchase quantity. The movements link opens the redemption list
        // for this promotion's uid.
        if (corporateOffer.purchase != null) {
            ll_balance.visibility = View.VISIBLE
            if (corporateOffer.raffle != null) {
                tv_balance.text = "Has ganado hasta la fecha " +
                        "${corporateOffer.purchase?.quantity} promoción(es), " +
                        "tu saldo actual es S/ ${corporateOffer.purchase?.total_balance}"
            } else {
                tv_balance.text = "Has adquirido ${corporateOffer.purchase?.quantity} promoción"
            }

            tv_movements.visibility = View.VISIBLE
            tv_movements.setOnClickListener {
                val intent = Intent(this.activity, ListRedemptionsActivity::class.java)
                intent.putExtra("program_promotion", programPromotion?.uid)
                startActivity(intent)
            }
        } else {
            ll_balance.visibility = View.GONE
            tv_movements.visibility = View.GONE
        }

        if (!(programPromotion?.company_retail?.description ?: "").isNullOrEmpty()) {
            ll_description_place?.visibility = View.VISIBLE
            tv_description_place?.text = (programPromotion?.company_retail?.description ?: "")
        }

        // tv_tags gets the title in both branches; only the first branch also writes it to
        // tv_name_benefit.
        if (programPromotion?.title?.trim { it <= ' ' }?.isNotEmpty() ?: false && programPromotion?.title?.trim { it <= ' ' }.toString() != ".") {
            tv_name_benefit.visibility = View.GONE
            tv_name_benefit.text = programPromotion?.title
            tv_tags.text = programPromotion?.title
        }else{
            tv_name_benefit.visibility = View.GONE
            tv_tags.text = programPromotion?.title
        }

        tv_retail.text = (programPromotion?.company_retail?.name ?: "")

        if (programPromotion?.terms?.trim { it <= ' ' }?.isNotEmpty() ?: false && programPromotion?.terms?.trim { it <= ' ' }.toString() != ".") {
            tv_btn_terms_conditions.visibility = View.VISIBLE
            tv_btn_terms_conditions.setOnClickListener { _ ->
                val intent = Intent(activity, TextActivity::class.java)
                intent.putExtra("title", "Términos y condiciones")
                intent.putExtra("str", programPromotion?.terms ?: "")
                startActivity(intent)
            }
        }else{
            tv_btn_terms_conditions.visibility = View.GONE
        }

        Glide.with(img_cover.context)
                .load(corporateOffer.image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_cover)

        Glide.with(img_logo.context)
                .load(corporateOffer.company_retail?.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_logo)

        // interested must be exactly false; null hides the button like true does. The button text
        // falls back to the default when button_text is null or empty.
        if (corporateOffer.enable_lead && corporateOffer.interested == false) {
            btn_leads.visibility = View.VISIBLE
            btn_leads.setOnClickListener {
                val offerStr = Gson().toJson(programPromotion)
                val intent = Intent(activity, DynamicFormActivity::class.java)
                intent.putExtra("offer", offerStr)
                startActivityForResult(intent, DynamicFormActivity.RESULT_FORM)
            }

            val buttonText = programPromotion?.lead_form?.button_text ?: "Estoy Interesado(a)"
            btn_leads.text = if (buttonText.isNotEmpty()) buttonText else "Estoy Interesado(a)"

        }else{
            btn_leads.visibility = View.GONE
        }

        successMessage = if (!corporateOffer.lead_form?.message.isNullOrEmpty())
            corporateOffer.lead_form?.message ?: ""
        else successMessage

        // Example: 5 required and 3 available give stamps [true, true, true, false, false] and
        // remaining 2, so the text asks for 2 more stamps. When available is at least required,
        // remaining is 0 or less and the goal-reached text is shown.
        if ((corporateOffer.required_stamps ?: 0) > 0) {
            img_pin.visibility = View.GONE
            tv_pin.visibility = View.VISIBLE
            ll_stamps.visibility = View.VISIBLE
            rv_stamps.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            val stamps = ArrayList<Boolean>()
            for (i in 1..(programPromotion?.required_stamps ?: 0)) {
                stamps.add(i <= (programPromotion?.available_stamps ?: 0))
            }
            val mAdapter = StampsAdapter(stamps)
            rv_stamps.adapter = mAdapter

            tv_description?.visibility = View.VISIBLE
            val stepsTotal: Int = (corporateOffer.required_stamps ?: 0)
            val remaining: Int = stepsTotal - (corporateOffer.available_stamps ?: 0)
            // takeIf only decides whether content is included; let then returns the original,
            // untrimmed content, not the trimmed copy.
            val infoText = corporateOffer.content?.trim { it <= ' ' }?.takeIf { it.isNotEmpty() && it != "." }?.let { corporateOffer.content } ?: ""

            if (remaining > 0)
                tv_description?.text = "Te faltan $remaining estampas para llegar al objetivo\n$infoText"
            else
                tv_description?.text = "Has llegado al objetivo, reclama tu promoción\n$infoText"

        } else {
            // pin
            if ((corporateOffer.pin?.image ?: "").isNotEmpty()) {
                // A pin image takes priority over the pinCustom text; with neither, both the image
                // and the text stay hidden.
                img_pin.visibility = View.VISIBLE

                Glide.with(img_pin.context)
                        .load(corporateOffer.pin?.image ?: "")
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.transparent)
                        .error(R.drawable.transparent)
                        .into(img_pin)
                tv_pin.visibility = View.GONE
            } else {
                img_pin.visibility = View.GONE
                if (corporateOffer.pinCustom.isEmpty()) {
                    tv_pin.visibility = View.GONE
                } else {
                    tv_pin.visibility = View.VISIBLE
                    tv_pin.text = corporateOffer.pinCustom
                }
            }
        }

        // Reset first so an earlier render cannot leave the button visible. A raffle sends the
        // user to the raffle screen; otherwise the button opens the QR scanner through the
        // permission check. show_input_button null counts as false.
        btn_use.visibility = View.GONE
        if (corporateOffer.raffle != null && corporateOffer.show_input_button == true) {
            btn_use.visibility = View.VISIBLE
            btn_use.text = corporateOffer.raffle?.button_text ?: "Entrar a Sorteo"
            btn_use.setOnClickListener {
                val intent = Intent(activity, RaffleDetailActivity::class.java)
                intent.putExtra("raffleId", corporateOffer.raffle?.uid)
                intent.putExtra("raffleTitle", corporateOffer.raffle?.name)
                intent.putExtra("promotionId", corporateOffer.uid)
                startActivity(intent)
            }
        } else if (corporateOffer.show_input_button == true) {
            btn_use.visibility = View.VISIBLE
            btn_use.setOnClickListener { launchScannerActivity(ScanQrCodeActivity::class.java) }
        }

        // Places are listed only for non-digital entities, with the whole promotion sent as JSON.
        if (corporateOffer.is_digital_entity) {
            tv_btn_places.visibility = View.GONE
        } else {
            tv_btn_places.visibility = View.VISIBLE
            tv_btn_places.setOnClickListener {
                val offer = Gson().toJson(programPromotion)
                val intent = Intent(activity, ListPlacesActivity::class.java)
                intent.putExtra("programPromotion", offer)
                startActivity(intent)
            }
        }

        val link: String? = if (programPromotion?.link != null) programPromotion?.link?.trim { it <= ' ' } else ""

        if (link?.isNotEmpty() ?: false) {
            btn_link.visibility = View.VISIBLE
            btn_link.setOnClickListener {
                var url = programPromotion?.link
                if (url?.startsWith("http://") != true && url?.startsWith("https://") != true) {
                    url = "http://$url"
                }
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        } else {
            btn_link.visibility = View.GONE
        }

        // is_transferred (received) is checked before was_transferred (sent away); only a
        // promotion in neither state can be transferred, and the form returns through
        // TransferFormFragment.RESULT_FORM.
        if (corporateOffer.is_transferable) {
            if (corporateOffer.is_transferred) {
                btn_transfer.visibility = View.GONE
                ll_message.visibility = View.VISIBLE
                tv_message.text = "Usted ha recibido este beneficio"
            } else if (corporateOffer.was_transferred) {
                tv_message.text = "Este beneficio ha sido transferido exitosamente"
                btn_transfer.visibility = View.GONE
                ll_message.visibility = View.VISIBLE
            } else {
                ll_message.visibility = View.GONE
                btn_transfer.visibility = View.VISIBLE
                btn_transfer.setOnClickListener {
                    val offer = Gson().toJson(programPromotion)
                    val intent = Intent(activity, TransferFormActivity::class.java)
                    intent.putExtra("offer", offer)
                    startActivityForResult(intent, TransferFormFragment.RESULT_FORM)
                }
            }
        } else {
            ll_message.visibility = View.GONE
            btn_transfer.visibility = View.GONE
        }

        // Needs both the build-time PAYMENTS_ALLOW flag and allow_payment on the promotion.
        if (BuildConfig.PAYMENTS_ALLOW && corporateOffer.allow_payment) {
            btn_payment.visibility = View.VISIBLE
            btn_payment.setOnClickListener {
                val offer = Gson().toJson(programPromotion)
                val intent = Intent(activity, DetailPaymentActivity::class.java)
                intent.putExtra("promotion", offer)
                startActivityForResult(intent, DetailPaymentActivity.RESULT_FORM)
            }
        } else {
            btn_payment.visibility = View.GONE
        }

        // The steps section is never hidden here, only shown.
        if (corporateOffer.allow_steps)
            ll_steps.visibility = View.VISIBLE

        // Only gift cards without a raffle lose the retail name and the gradient.
        if (corporateOffer.type == "GIFT_CARD" && corporateOffer.raffle == null) {
            tv_retail.visibility = View.GONE
            view_grad?.visibility = View.GONE
        }

        // Runs last, so coupon text set here is not overwritten by the sections above.
        couponRender(corporateOffer)
    }

    // An empty input returns early and leaves any earlier items. Otherwise the adapter is cleared,
    // the current promotion is removed by uid, and the rest are shuffled and capped at 6; if
    // nothing is left, ll_offers keeps its current visibility.
    override fun setRelatedProgramPromotions(programPromotions: List<ProgramPromotionList>) {
        val promotions = programPromotions.toMutableList()
        if (programPromotions.isNotEmpty()) {
            programPromotionAdapter?.clear()
            promotions.removeAll { i -> i.uid == idProgramPromotion }
            if (promotions.size > 0) {
                ll_offers.visibility = View.VISIBLE
                programPromotionAdapter?.addItems(promotions.shuffleList().take(6))
            }
        }
    }

    // Hides the content while the loading dialog shows; hideLoad reverses all three steps.
    override fun showLoad() {
        isLoadingView = true
        cl_data.visibility = View.GONE
        showLoadingDialog()
    }

    override fun setPresenter(presenter: DetailOfferContract.Presenter) {
        mPresenter = presenter
    }

    // Without camera permission, stores the class and requests permission, and
    // onRequestPermissionsResult finishes the launch. With permission, it starts the scanner right
    // away. Both paths send the promotion JSON and use QR_RESULT, so onActivityResult handles the
    // scan the same way.
    private fun launchScannerActivity(clss: Class<*>) {
        val hostActivity = activity
        if (ContextCompat.checkSelfPermission(hostActivity as Context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mClss = clss
            requestPermissions(arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION)
        } else {
            val intent = Intent(hostActivity, clss)
            intent.putExtra("offer", Gson().toJson(programPromotion))
            startActivityForResult(intent, ScanQrCodeActivity.QR_RESULT)
        }
    }
}
