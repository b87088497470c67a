/*
 * Shows the detail screen for one program promotion, chosen by the offerId navigation argument,
 * and wires every action that promotion allows. onViewCreated builds an activity-scoped and a
 * fragment-scoped view model, prepares fixed views in setupUI, registers LiveData observers in
 * setupViewModel, and then asks the view model to load the promotion and its related promotions.
 * The uiPromotion observer hands a loaded ProgramPromotion to renderPromotion, which stores it in
 * currentPromotion, shows or hides each section from the promotion's flags, and attaches click
 * handlers that start other activities, often with the promotion serialized to JSON by Gson. Other
 * observers and onActivityResult read currentPromotion, and successful results from the started
 * forms reload the data.
 */
package com.evvotec.presentation.program_promotions.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.models.Company_DTO
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.PromotionConstants
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.program_promotions.codes.CodesPromotionActivity
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeActivity
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeResult
import com.evvotec.util.AppGlideModule
import com.evvotec.util.shuffleList
import com.evvotec.view.complete_data.activities.CompleteDataOptionalActivity
import com.evvotec.view.leads.activities.DynamicFormActivity
import com.evvotec.view.payments.activities.DetailPaymentActivity
import com.evvotec.view.places.activities.ListPlacesActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.program_promotions.adapters.ProgramPromotionsAdapter
import com.evvotec.view.qr.ShowSuccessCodeActivity
import com.evvotec.view.qr.activities.ScanQrCodeActivity
import com.evvotec.view.raffles.activities.RaffleDetailActivity
import com.evvotec.view.redemptions.activities.ListRedemptionsActivity
import com.evvotec.view.transfer.activities.TransferFormActivity
import com.evvotec.view.transfer.fragments.TransferFormFragment

/**
 * Loading is shown with showLoadingDialog on Loading or ShowLoading states and closed with
 * dismissLoadingDialog on every state that ends that load, so a new state that ends a load must
 * also dismiss the dialog.
 */
class DetailProgramPromotionFragment : RxBaseFragment() {

    /**
     * Supplies offerId, which is the id of the promotion to load and is also removed from the
     * related list so the current promotion is not suggested to itself.
     */
    private val args: DetailProgramPromotionFragmentArgs by navArgs()

    /**
     * Taken from the activity's ViewModelProvider, so it is the instance shared with the hosting
     * activity; here it is only used to hide the toolbar.
     */
    private lateinit var baseMainViewModel: BaseMainViewModel
    /**
     * Scoped to this fragment, so its LiveData and loaded data are kept across configuration
     * changes and cleared when the fragment is removed.
     */
    private lateinit var viewModel: DetailProgramPromotionsViewModel

    /**
     * Created in setupUI; setRelatedProgramPromotions reaches it with safe calls, so related
     * results arriving before setupUI runs are dropped silently.
     */
    var programPromotionAdapter: ProgramPromotionsAdapter? = null
    /**
     * Dialog body shown after the lead form returns RESULT_OK.
     */
    private var successMessage: String = "La información fue enviada correctamente"
    /**
     * Holds the last success dialog so onDestroyView can dismiss it together with the view.
     */
    private var dialog: MaterialDialog? = null
    /**
     * Only read for the dialog title, and the title falls back to an empty string when this is
     * null.
     */
    private var company: Company_DTO? = null
    /**
     * Assigned only in renderPromotion; the isPurchase, numberStamps and promotionExchange
     * observers and the QR result read it, and reading a lateinit property before its first
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var currentPromotion: ProgramPromotion

    /**
     * Sets the coupon block to one of four states: hidden when used_coupon is false, a Generar
     * Código button when there is no coupon yet, the code to show at the counter when it is not
     * redeemed, or a redeemed notice.
     */
    private fun couponRender(corporateOffer: ProgramPromotion) {
        // When this is false the whole ll_coupon block is hidden, and no coupon field is read.
        if (corporateOffer.used_coupon) {
            requireView().findViewById<LinearLayout>(R.id.ll_coupon).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_sub_name_company_code).text =
                "Genera tu código de"
            requireView().findViewById<TextView>(R.id.tv_name_company_code).text =
                (corporateOffer.company_retail?.name ?: "")
            // The captions set just above are the default and are replaced in both branches here;
            // a null coupon falls through to the run block.
            corporateOffer.coupon?.let { coupon ->
                if (!coupon.is_redeemed) {
                    requireView().findViewById<TextView>(R.id.tv_sub_name_company_code).text =
                        "Enseña tu código de"
                    requireView().findViewById<TextView>(R.id.tv_name_company_code).text =
                        (corporateOffer.company_retail?.name
                            ?: "") + " en el counter"
                    // A coupon with a null code still shows a masked placeholder instead of an
                    // empty button.
                    requireView().findViewById<Button>(R.id.btn_code).text =
                        coupon.code ?: "*****"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_sub_name_company_code).text =
                        "Ya has validado tu código en"
                    requireView().findViewById<TextView>(R.id.tv_name_company_code).text =
                        (corporateOffer.company_retail?.name
                            ?: "")
                    requireView().findViewById<Button>(R.id.btn_code).text = "Codigo Redimido "
                }
                requireView().findViewById<Button>(R.id.btn_code).setOnClickListener {

                }
            } ?: kotlin.run {
                // No coupon yet, so the button asks the view model for one; the uiGetCode observer
                // then changes the button text while the request runs.
                requireView().findViewById<Button>(R.id.btn_code).text = "Generar Código"
                requireView().findViewById<Button>(R.id.btn_code)
                    .setOnClickListener {
                        viewModel.getCode(
                            corporateOffer.uid,
                            "j8DeEW"
                        )
                    }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_coupon).visibility = View.GONE
        }
    }

    /**
     * Packs the exchange settings into extras for PromotionExchangeActivity under fixed keys, so
     * renaming a key changes what that activity receives under the old name.
     */
    private fun openPromotionExchange(
        isValidationExtern: Boolean,
        validationBy: String,
        showRawCode: Boolean,
        promotionCode: String,
        promotionContent: String
    ) {
        // Built from requireContext(), so this must only run while the fragment is attached.
        val intent = Intent(requireContext(), PromotionExchangeActivity::class.java)
        intent.putExtra("is_validation_extern", isValidationExtern)
        intent.putExtra("validation_by", validationBy)
        intent.putExtra("show_raw_code", showRawCode)
        intent.putExtra("code", promotionCode)
        intent.putExtra("content", promotionContent)
        startActivity(intent)
    }

    /**
     * Runs for each Success state of uiPromotion, including reloads after a form returns, so every
     * section is set again from the new promotion and each setOnClickListener replaces the handler
     * from the earlier render.
     */
    private fun renderPromotion(corporateOffer: ProgramPromotion) {
        // Stored first so observers and handlers that read currentPromotion see this promotion and
        // not an older one.
        currentPromotion = corporateOffer

        // The lookups here use safe calls, so a layout without one of these ids skips that step
        // instead of failing.
        requireView().findViewById<TextView>(R.id.tv_retail)?.text =
            corporateOffer.company_retail?.name ?: ""
        AppGlideModule.loadCropImage(
            requireView().findViewById<ImageView>(R.id.img_cover),
            corporateOffer.image ?: ""
        )
        AppGlideModule.loadCropImage(
            requireView().findViewById<ImageView>(R.id.img_logo),
            corporateOffer.company_retail?.logo ?: ""
        )
        // The content section and its text are both gated on isAvailableContent, so hidden content
        // is also cleared to an empty string.
        requireView().findViewById<LinearLayout>(R.id.ll_description_promotion)?.visibility =
            if (corporateOffer.isAvailableContent()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_description)?.visibility =
            if (corporateOffer.isAvailableContent()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_description)?.text =
            if (corporateOffer.isAvailableContent()) corporateOffer.content else ""
        requireView().findViewById<LinearLayout>(R.id.ll_description_place)?.visibility =
            if (corporateOffer.isAvailableDescription()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_description_place)?.text =
            if (corporateOffer.isAvailableDescription()) corporateOffer.company_retail?.description
            else ""
        requireView().findViewById<TextView>(R.id.tv_name_benefit)?.visibility =
            if (corporateOffer.isAvailableTitle()) View.VISIBLE else View.GONE
        // The benefit title is written here, but the following line hides this view on every
        // render, and tv_tags shows the same title instead.
        requireView().findViewById<TextView>(R.id.tv_name_benefit)?.text =
            if (corporateOffer.isAvailableTitle()) corporateOffer.title else ""
        requireView().findViewById<TextView>(R.id.tv_name_benefit)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_tags)?.text =
            if (corporateOffer.isAvailableTitle()) corporateOffer.title else ""
        // The terms link is shown only when isAvailableAgreements is true, and only then does it
        // get a handler that opens the agreements destination with the terms text, or an empty
        // string, and a fixed title.
        requireView().findViewById<TextView>(R.id.tv_btn_terms_conditions)?.visibility =
            if (corporateOffer.isAvailableAgreements()) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_btn_terms_conditions)?.let {
            if (corporateOffer.isAvailableAgreements()) {
                it.setOnClickListener {
                    val directions =
                        DetailProgramPromotionFragmentDirections.actionDetailpromotionToAgreements(
                            corporateOffer.terms ?: "",
                            "Términos y Condiciones"
                        )
                    findNavController().navigate(directions)
                }
            }
        }

        // The visibility follows hasLeads, and inside the hasLeads block the text is replaced by
        // the form's button_text or a default label.
        requireView().findViewById<Button>(R.id.btn_leads)?.visibility =
            if (corporateOffer.hasLeads) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btn_leads)?.text =
            if (corporateOffer.isAvailableAgreements()) corporateOffer.title else ""
        if (corporateOffer.hasLeads) {
            requireView().findViewById<Button>(R.id.btn_leads).text =
                corporateOffer.lead_form?.button_text ?: "Estoy Interesado(a)"
            requireView().findViewById<Button>(R.id.btn_leads).setOnClickListener {
                // The whole promotion is sent as a JSON string under offer; the form's RESULT_OK
                // is handled in onActivityResult by reloading and showing successMessage.
                val offerJson = Gson().toJson(corporateOffer)
                val intent = Intent(activity, DynamicFormActivity::class.java)
                intent.putExtra("offer", offerJson)
                startActivityForResult(intent, DynamicFormActivity.RESULT_FORM)
            }
        }
        // Hidden first and then set from hasRaffle; the raffle id, raffle name and promotion uid
        // are passed as separate extras, so null raffle fields arrive as null extras.
        requireView().findViewById<Button>(R.id.btn_use).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_use)?.visibility =
            if (corporateOffer.hasRaffle) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btn_use)?.text =
            if (corporateOffer.hasRaffle) corporateOffer.raffle?.button_text
                ?: "Entrar a Sorteo" else ""
        if (corporateOffer.hasRaffle) {
            requireView().findViewById<Button>(R.id.btn_use).setOnClickListener {
                val intent = Intent(activity, RaffleDetailActivity::class.java)
                intent.putExtra("raffleId", corporateOffer.raffle?.uid)
                intent.putExtra("raffleTitle", corporateOffer.raffle?.name)
                intent.putExtra("promotionId", corporateOffer.uid)
                startActivity(intent)
            }
        }

        // Digital promotions have no physical places, so the places link is hidden; otherwise it
        // opens the places list with the promotion as JSON.
        if (corporateOffer.is_digital_entity) {
            requireView().findViewById<TextView>(R.id.tv_btn_places).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_btn_places).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_btn_places).setOnClickListener {
                val corporateOfferJson = Gson().toJson(corporateOffer)
                val intent = Intent(activity, ListPlacesActivity::class.java)
                intent.putExtra("programPromotion", corporateOfferJson)
                startActivity(intent)
            }
        }
        // The click handler is attached even when hasLink is false, but the button is gone then,
        // so it cannot be tapped.
        requireView().findViewById<Button>(R.id.btn_link)?.visibility =
            if (corporateOffer.hasLink) View.VISIBLE else View.GONE
        requireView().findViewById<Button>(R.id.btn_link).setOnClickListener {
            var url = corporateOffer.link

            if (url?.startsWith("http://") != true && url?.startsWith("https://") != true) url =
                "http://$url"
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
        }
        // Three transfer states: is_transferred is checked first, so a promotion flagged both
        // received and sent shows the received message; only one that is neither gets the transfer
        // button.
        if (corporateOffer.is_transferable) {
            if (corporateOffer.is_transferred) {
                requireView().findViewById<Button>(R.id.btn_transfer).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_message).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_message).text =
                    "Usted ha recibido este beneficio"
            } else if (corporateOffer.was_transferred) {
                requireView().findViewById<TextView>(R.id.tv_message).text =
                    "Este beneficio ha sido transferido exitosamente"
                requireView().findViewById<Button>(R.id.btn_transfer).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_message).visibility =
                    View.VISIBLE
            } else {
                // Only this untransferred state shows the button; its RESULT_OK comes back under
                // TransferFormFragment.RESULT_FORM and triggers a reload.
                requireView().findViewById<LinearLayout>(R.id.ll_message).visibility = View.GONE
                requireView().findViewById<Button>(R.id.btn_transfer).visibility =
                    View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_transfer).setOnClickListener {
                    val offerJson = Gson().toJson(corporateOffer)
                    val intent = Intent(activity, TransferFormActivity::class.java)
                    intent.putExtra("offer", offerJson)
                    startActivityForResult(intent, TransferFormFragment.RESULT_FORM)
                }
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_message).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_transfer).visibility = View.GONE
        }
        // The payment button requires both the PAYMENTS_ALLOW build flag and the promotion's
        // allow_payment, so a build without the flag never shows it.
        if (BuildConfig.PAYMENTS_ALLOW && corporateOffer.allow_payment) {
            requireView().findViewById<Button>(R.id.btn_payment).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_payment).setOnClickListener {
                val offerJson = Gson().toJson(corporateOffer)
                val intent =
                    Intent(activity, DetailPaymentActivity::class.java)
                intent.putExtra("promotion", offerJson)
                startActivityForResult(intent, DetailPaymentActivity.RESULT_FORM)
            }
        } else {
            requireView().findViewById<Button>(R.id.btn_payment).visibility = View.GONE
        }
        // This only makes the steps section visible; nothing in this class hides it again after a
        // reload.
        if (corporateOffer.allow_steps) {
            requireView().findViewById<LinearLayout>(R.id.ll_steps).visibility = View.VISIBLE
        }

        // Gift cards hide the retailer name and the gradient over the cover; other types leave
        // both as set earlier.
        if (corporateOffer.type == PromotionConstants.GIFTCARD) {
            requireView().findViewById<TextView>(R.id.tv_retail).visibility = View.GONE
            requireView().findViewById<View>(R.id.view_grad)?.visibility = View.GONE
        }

        // The coupon block is set last among the sections because couponRender reads only the
        // promotion and the views and shares no state with the steps above.
        couponRender(corporateOffer)

        // The exchange button is shown for every promotion; its result comes back through
        // promotionExchange.
        requireView().findViewById<Button>(R.id.btn_exchange).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_exchange).setOnClickListener {
            // is_validation_extern is nullable, so only an explicit true goes to external codes,
            // and null or false asks for a promotion QR; both calls use promotion_uid, not uid.
            if (corporateOffer.is_validation_extern == true) viewModel.getExternalCodesPromotion(corporateOffer.promotion_uid) else viewModel.generatePromotionQR(corporateOffer.promotion_uid)
        }
    }

    /**
     * Shows up to six related promotions other than the current one. For example, with eight items
     * where one has uid equal to offerId, seven remain, shuffleList orders them and the first six
     * are added to the adapter.
     */
    private fun setRelatedProgramPromotions(programPromotions: List<ProgramPromotionList>) {
        val listOffer = programPromotions.toMutableList()
        // With an empty input nothing happens: the adapter keeps its old items and ll_offers keeps
        // its visibility.
        if (programPromotions.isNotEmpty()) {
            programPromotionAdapter?.clear()

            // Works on a mutable copy so the list that was passed in is not changed.
            listOffer.removeAll { it.uid == args.offerId }

            // If removing the current promotion leaves nothing, the adapter has already been
            // cleared and the section visibility is left as it was.
            if (listOffer.size > 0) {
                requireView().findViewById<LinearLayout>(R.id.ll_offers).visibility = View.VISIBLE
                val randomListOffer = listOffer.shuffleList().take(6)
                programPromotionAdapter?.addItems(randomListOffer)
            }
        }
    }

    /**
     * Prepares views that do not depend on the loaded promotion and hides the optional sections,
     * so they stay hidden until renderPromotion decides from the promotion's flags.
     */
    private fun setupUI() {
        val linearLayoutManager = LinearLayoutManager(
            context, LinearLayoutManager.HORIZONTAL, false
        )
        requireView().findViewById<RecyclerView>(R.id.rv_offers).layoutManager =
            linearLayoutManager
        // A tap on a related promotion passes only its uid string under offer, unlike the other
        // offer extras here, which carry the full promotion as JSON.
        programPromotionAdapter =
            ProgramPromotionsAdapter(arrayListOf()) { programPromotion: ProgramPromotionList ->
                val intent = Intent(activity, DetailOfferActivity::class.java)
                intent.putExtra("offer", programPromotion.uid)
                startActivity(intent)
            }
        requireView().findViewById<RecyclerView>(R.id.rv_offers).adapter = programPromotionAdapter
        // Turning off nested scrolling lets the horizontal list sit inside the screen's scrolling
        // content without taking the vertical scroll.
        requireView().findViewById<RecyclerView>(R.id.rv_offers).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_offers).setHasFixedSize(false)

        requireView().findViewById<LinearLayout>(R.id.ll_description_place).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_description_promotion).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_transfer)?.visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_leads).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_link).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_use).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_btns).visibility = View.VISIBLE
        // Closes the screen by popping the navigation back stack instead of finishing the
        // activity.
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Binds each LiveData to viewLifecycleOwner, so the observers stop when the view is destroyed
     * and requireView() is only called while a view exists.
     */
    private fun setupViewModel() {
        // A null value is ignored; Loading hides the content, Success shows it and renders a
        // non-null promotion, and Error shows the content area as it stands.
        viewModel.uiPromotion.observe(viewLifecycleOwner, {
            if (it != null) {
                when (it) {
                    is ProgramPromotionSealed.Loading -> {
                        showLoadingDialog()
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tv_message)?.visibility =
                            View.GONE
                    }
                    is ProgramPromotionSealed.Success -> {
                        dismissLoadingDialog()
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility =
                            View.VISIBLE
                        it.programPromotion?.let { programPromotion ->
                            renderPromotion(
                                programPromotion
                            )
                        }
                    }
                    is ProgramPromotionSealed.Error -> {
                        dismissLoadingDialog()
                        requireView().findViewById<ConstraintLayout>(R.id.cl_data)?.visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_message)?.visibility =
                            View.GONE
                    }
                }
            }
        })

        // true shows the purchased balance and a link to the redemption list for
        // currentPromotion.uid; false hides both, and null changes nothing.
        viewModel.isPurchase.observe(
            viewLifecycleOwner,
            {
                if (it != null) {
                    if (it) {
                        requireView().findViewById<LinearLayout>(R.id.ll_balance).visibility =
                            View.VISIBLE
                        // The quantity is read from currentPromotion, so this relies on
                        // renderPromotion having run first.
                        requireView().findViewById<TextView>(R.id.tv_balance).text =
                            "Has adquirido ${currentPromotion.purchase?.quantity} promoción"
                        requireView().findViewById<TextView>(R.id.tv_movements).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_movements).setOnClickListener {
                            val intent = Intent(activity, ListRedemptionsActivity::class.java)
                            intent.putExtra("program_promotion", currentPromotion.uid)
                            startActivity(intent)
                        }
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.ll_balance).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.tv_movements).visibility =
                            View.GONE
                    }
                }
            }
        )

        // Zero or more switches to the stamp card, and a negative value switches to the pin
        // display; a value of -1 marks a promotion without stamps.
        viewModel.numberStamps.observe(viewLifecycleOwner, {
            if (it >= 0) {
                requireView().findViewById<ImageView>(R.id.img_pin).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_pin).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_stamps).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_stamps).layoutManager =
                    LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The stamp message is put before whatever the description currently shows. For
                // example, 3 gives "Te faltan 3 estampas..." and 0 gives the reached-goal message,
                // each followed by the existing text.
                val description = requireView().findViewById<TextView>(R.id.tv_description).text.toString()
                if (it > 0) {
                    requireView().findViewById<TextView>(R.id.tv_description)?.text =
                        "Te faltan $it estampas para llegar al objetivo\n$description"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_description)?.text =
                        "Has llegado al objetivo, reclama tu promoción\n$description"
                }
            } else {
                // pin?.image?.isNullOrEmpty() == false is true only when pin and image are both
                // non-null and the image is not empty; a missing pin gives null, which is not
                // equal to false.
                requireView().findViewById<ImageView>(R.id.img_pin)?.visibility =
                    if (currentPromotion.pin?.image?.isNullOrEmpty() == false) View.VISIBLE else View.GONE
                // With a pin image, the image view loads it through Glide with a transparent
                // placeholder and error drawable, and the text pin is hidden; without one,
                // pinCustom is shown as text unless it is empty.
                if (currentPromotion.pin?.image?.isNullOrEmpty() == false) {
                    Glide.with(requireView().findViewById<ImageView>(R.id.img_pin).context)
                        .load(currentPromotion.pin?.image ?: "")
                        .transition(
                            GenericTransitionOptions.with(
                                R.anim.fab_in
                            )
                        )
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.transparent)
                        .error(R.drawable.transparent)
                        .into(requireView().findViewById(R.id.img_pin))
                    requireView().findViewById<TextView>(
                        R.id.tv_pin
                    ).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_pin).visibility =
                        if (currentPromotion.pinCustom.isEmpty()) View.GONE else View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_pin).text = currentPromotion.pinCustom.ifEmpty { "" }
                }
            }
        })

        // true means the user already has a document, so the complete-info banner is hidden; false
        // shows it, and tapping it opens the optional data form, whose RESULT_OK restarts the view
        // model.
        viewModel.isHasDocument.observe(viewLifecycleOwner, {
            if (it != null) {
                requireView().findViewById<LinearLayout>(R.id.ll_complete_info).visibility = if (it) View.GONE else View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_complete_info).setOnClickListener {
                    startActivityForResult(
                        Intent(
                            activity,
                            CompleteDataOptionalActivity::class.java
                        ),
                        CompleteDataOptionalActivity.COMPLETE_INFO
                    )
                }
            }
        })

        // Only toggles the related-offers loader; Success passes the list on to
        // setRelatedProgramPromotions.
        viewModel.uiRelatedPromotion.observe(viewLifecycleOwner, {
            if (it != null) when (it) {
                is RelatedProgramPromotionSealed.Loading -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_offers).visibility =
                        View.VISIBLE
                }
                is RelatedProgramPromotionSealed.Success -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_offers).visibility =
                        View.GONE
                    setRelatedProgramPromotions(it.relatedProgramPromotions)
                }
                is RelatedProgramPromotionSealed.Error -> {
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_offers).visibility =
                        View.GONE
                }
            }
        })

        // Shows a loading caption on the code button while getCode runs, and both Success and
        // Error set the caption to an empty string.
        viewModel.uiGetCode.observe(viewLifecycleOwner, {
            if (it != null) {
                when (it) {
                    is GetCodeProgramPromotionSealed.Loading -> {
                        requireView().findViewById<Button>(R.id.btn_code).text = "Cargando..."
                    }

                    is GetCodeProgramPromotionSealed.Success -> {
                        requireView().findViewById<Button>(R.id.btn_code).text = ""
                    }

                    is GetCodeProgramPromotionSealed.Error -> {
                        requireView().findViewById<Button>(R.id.btn_code).text = ""
                    }
                }
            }
        })

        // Follows the exchange button flow: ShowLoading disables the button, and every other
        // handled state dismisses the loader and enables it again before acting.
        viewModel.promotionExchange.observe(viewLifecycleOwner, { promotionExchange ->
            when (promotionExchange) {
                is PromotionExchangeResult.ShowPromotionExchange -> {
                    dismissLoadingDialog()
                    requireView().findViewById<Button>(R.id.btn_exchange).isEnabled = true
                    // The nullable exchange settings of currentPromotion default to false, an
                    // empty string and false before they are passed to openPromotionExchange.
                    val isValidationExtern: Boolean =
                        currentPromotion.is_validation_extern ?: false
                    val validationBy: String = currentPromotion.validation_by ?: ""
                    val showRawCode: Boolean = currentPromotion.show_raw_code ?: false
                    openPromotionExchange(
                        isValidationExtern, validationBy, showRawCode,
                        promotionCode = promotionExchange.codeExchange, promotionContent = ""
                    )
                }


                is PromotionExchangeResult.ShowLoading -> {
                    showLoadingDialog()
                    requireView().findViewById<Button>(R.id.btn_exchange).isEnabled =
                        false
                }

                is PromotionExchangeResult.ShowExternalCodes -> {
                    dismissLoadingDialog()
                    requireView().findViewById<Button>(R.id.btn_exchange).isEnabled =
                        true
                    // An empty code list asks the view model to generate external codes instead of
                    // opening an empty screen; a non-empty list opens CodesPromotionActivity with
                    // the codes and the promotion as JSON.
                    if (promotionExchange.externalCodes.isEmpty()) {
                        viewModel.generateExternalCodesPromotion(
                            currentPromotion.promotion_uid
                        )
                    } else {
                        val intent =
                            Intent(requireContext(), CodesPromotionActivity::class.java)
                        intent.putExtra("promotion_uid", currentPromotion.promotion_uid)
                        intent.putExtra(
                            "codes_promotions",
                            Gson().toJson(promotionExchange.externalCodes)
                        )
                        intent.putExtra(
                            "current_promotion",
                            Gson().toJson(currentPromotion)
                        )
                        startActivity(intent)
                    }
                }

                is PromotionExchangeResult.ShowError -> {
                    // The view model's error text is shown as it is in a warning dialog.
                    dismissLoadingDialog()
                    requireView().findViewById<Button>(R.id.btn_exchange).isEnabled =
                        true
                    showErrorMessage(promotionExchange.error)
                }

                is PromotionExchangeResult.ShowPromotionQRCode -> {
                    // A QR result opens the same exchange screen as ShowPromotionQRCode does, but
                    // with the QR uid as the code and its qr string as the content.
                    dismissLoadingDialog()
                    requireView().findViewById<Button>(R.id.btn_exchange).isEnabled =
                        true

                    val isValidationExtern: Boolean =
                        currentPromotion.is_validation_extern ?: false
                    val validationBy: String = currentPromotion.validation_by ?: ""
                    val showRawCode: Boolean = currentPromotion.show_raw_code ?: false

                    openPromotionExchange(
                        isValidationExtern, validationBy, showRawCode,
                        promotionCode = promotionExchange.promotionQR.uid,
                        promotionContent = promotionExchange.promotionQR.qr
                    )
                }

                else -> {
                }
            }
        })
    }

    /**
     * Builds a one-button warning dialog; the caller has already enabled the exchange button
     * again.
     */
    private fun showErrorMessage(message: String) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Advertencia")
            .setMessage(message)
            .setPositiveButton("Aceptar") { dialog, _ ->
                // Respond to positive button press
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Only RESULT_OK results are acted on, and each request code is checked in its own block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // After the lead form or a transfer, the promotion and the related list are both
            // reloaded and a success dialog is kept in dialog so onDestroyView can close it.
            if (requestCode == DynamicFormActivity.RESULT_FORM) {
                viewModel.retrievePromotion(args.offerId, "j8DeEW")
                viewModel.retrieveLastedPromotions(args.offerId, "j8DeEW")
                dialog = MaterialDialog.Builder(requireActivity())
                    .title(company?.name ?: "")
                    .content(successMessage)
                    .positiveText("Aceptar")
                    .show()
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TransferFormFragment.RESULT_FORM) {
                viewModel.retrievePromotion(args.offerId, "j8DeEW")
                viewModel.retrieveLastedPromotions(args.offerId, "j8DeEW")
                dialog = MaterialDialog.Builder(requireActivity())
                    .title(company?.name ?: "")
                    .content("Tranferencia realizada con éxito.\n")
                    .positiveText("Aceptar")
                    .show()
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // A successful scan opens the success screen with currentPromotion as JSON under the
            // same request code.
            if (requestCode == ScanQrCodeActivity.QR_RESULT) {
                val offerJson = Gson().toJson(currentPromotion)
                val intent = Intent(activity, ShowSuccessCodeActivity::class.java)
                intent.putExtra("offer", offerJson)
                startActivityForResult(intent, ScanQrCodeActivity.QR_RESULT)
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // A successful payment only reloads the promotion and related list, with no dialog.
            if (requestCode == DetailPaymentActivity.RESULT_FORM) {
                viewModel.retrievePromotion(args.offerId, "j8DeEW")
                viewModel.retrieveLastedPromotions(args.offerId, "j8DeEW")
            }
        }

        // After the optional data form, start() runs again so isHasDocument can hide the banner.
        if (resultCode == Activity.RESULT_OK && requestCode == CompleteDataOptionalActivity.COMPLETE_INFO) {
            viewModel.start()
        }
    }

    /**
     * Inflates the detail layout, which has to contain every id looked up with requireView() here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.rx_program_promotion_detail, container, false)
    }

    /**
     * Closes a success dialog still on screen before the view goes away, so it does not outlive
     * the fragment's view.
     */
    override fun onDestroyView() {
        dialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * Setup runs only when the fragment is attached to an activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.activity?.let {
            // The activity owner gives the shared BaseMainViewModel; the fragment owner below
            // gives this screen its own DetailProgramPromotionsViewModel.
            baseMainViewModel =
                ViewModelProvider(
                    it, ViewModelLoadFactory(requireActivity())
                )[BaseMainViewModel::class.java]

            viewModel =
                ViewModelProvider(
                    this, ViewModelLoadFactory(requireActivity())
                )[DetailProgramPromotionsViewModel::class.java]

            baseMainViewModel.hideToolbar()
            // setupUI creates the adapter and hides the optional sections before the observers are
            // registered and any data is requested, so results land on prepared views.
            setupUI()
            setupViewModel()
            // start() is called before the promotion and related list are requested, and
            // onActivityResult calls it again after the optional data form.
            viewModel.start()
            viewModel.retrievePromotion(args.offerId, "j8DeEW")
            viewModel.retrieveLastedPromotions(args.offerId, "j8DeEW")
        }
    }
}
