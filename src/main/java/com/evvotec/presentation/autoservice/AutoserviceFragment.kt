/*
 * Runs a self-service fuel purchase screen. On view creation it gets the view models, reads the
 * selected place from the host activity, requests the user's cards and wires listeners, then
 * reacts to AutoserviceResult states from the view model. Each user choice (pump, product, amount
 * or quantity, voucher type, document, name, plate, card) is written into the shared paymentData
 * object and followed by setupResume. setupResume redraws the summary, enables paying only when
 * the pay check passes, and requests a discount when the discount check passes. Payment runs
 * registerPurchase, an optional external authorization screen, then verifyPurchase, with outcomes
 * shown in dialogs.
 */
package com.evvotec.presentation.autoservice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.data.handlers.Supply
import com.evvotec.models.Card
import com.evvotec.models.DetailPlace
import com.evvotec.models.GasStationData
import com.evvotec.models.PaymentData
import com.evvotec.models.Plate
import com.evvotec.models.TypeData
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.UserStatus
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.card.CardsActivity
import com.evvotec.presentation.autoservice.dialogs.InfoDialog
import com.evvotec.presentation.autoservice.dialogs.ResultDialog
import com.evvotec.presentation.autoservice.dialogs.SelectPlatesDialog
import com.evvotec.presentation.autoservice.dialogs.VerifyPurchaseDialog
import com.evvotec.presentation.autoservice.helper.AutoserviceResult
import com.evvotec.presentation.autoservice.helper.isValidDiscountRepsolRequest
import com.evvotec.presentation.autoservice.helper.isValidPayRepsolRequest
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.places.adapter.DataAdapter
import com.evvotec.util.textStyle
import java.lang.reflect.Type
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job

/**
 * Keeps the whole form state in its own fields rather than in the view model, so configuration
 * changes or view recreation rebuild the screen from onViewCreated.
 */
class AutoserviceFragment : RxBaseFragment() {

    private lateinit var viewModel: AutoserviceViewModel
    private lateinit var detailPlace: DetailPlace
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var productsAdapter: DataAdapter
    private lateinit var pumpsAdapter: DataAdapter
    /**
     * Selection kinds passed to listenerButtonsAmount and cleanButtons. Only TYPE_MONTO is
     * internal, so other code in the same module can read it.
     */
    internal val TYPE_MONTO: Int = 1
    private val TYPE_GALON: Int = 2
    private val TYPE_FULL: Int = 3
    /**
     * Cards offered in the picker. Replaced by the view model's Cards state and by both branches
     * of the CODE_CARDS result, and sent as JSON each time the picker opens.
     */
    private var cards: MutableList<Card> = arrayListOf()
    /**
     * Single mutable request object. Every setter writes here and then calls setupResume, and the
     * same instance is passed to registerPurchase and getDiscount.
     */
    internal var paymentData = PaymentData()
    /**
     * True only while the full-tank button is the latest preset pressed. setTypeAmount reads it to
     * blank the amounts, and the Discount state reads it to pick the quantity label.
     */
    var isFullSelect: Boolean = false
    /**
     * Last quantity reported by a Discount state. It stays 0.0 until the first discount arrives,
     * so a TOTAL_AMOUNT summary shows "0.0 Galones" before then.
     */
    private var quantity: Double = 0.0
    /**
     * Email of the signed-in user, or "no_user", passed as the user argument of every logged
     * event.
     */
    private var userID: String = ""
    /**
     * Saved from SuccessPurchase so the CODE_PAYMENT result can verify the same transaction after
     * the external authorization screen closes.
     */
    private var transactionCode: String = ""
    /**
     * Non-null only while the verification dialog is shown. showVerifyPurchaseDialog checks it so
     * repeated loading states do not stack dialogs.
     */
    private var verifyPurchaseDialog: VerifyPurchaseDialog? = null
    /**
     * Same guard for the discount message dialog. Its button handler resets it to null so a later
     * message can be shown.
     */
    private var discountMessageDialog: AlertDialog? = null

    /**
     * Request codes that onActivityResult switches on, used both for started activities and for
     * dialogs that target this fragment.
     */
    companion object {
        const val CODE_CARDS = 0
        const val CODE_PAYMENT_RESULT = 1
        const val CODE_TRANSACTIONS = 2
        const val CODE_PLATES_DIALOG = 3
        const val CODE_PAYMENT = 4
        const val EXTRA_PLATE_SELECTED = "plateSelected"
    }

    /**
     * Routes results from the card picker, the result dialog, the plate dialog and the payment
     * authorization screen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CODE_CARDS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK requires a JSON "card" extra. Without extras the non-null
                    // assertions throw.
                    val card = Gson().fromJson(data!!.extras!!.getString("card"), Card::class.java)
                    setCardPaymentData(card)
                    // A card is appended only if no card in the list has the same card_number, so
                    // picking a new card twice adds it once. The view model's setSelectedCard
                    // result then replaces the list.
                    if (cards.firstOrNull { it.card_number == card.card_number } == null) {
                        cards.add(card)
                    }
                    cards = viewModel.setSelectedCard(card, cards).toMutableList()
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    val cardsJson = data.getStringExtra("cards")
                    if (cardsJson != null) {
                        // Gson cannot read a generic element type from a class literal, so the
                        // list Type comes from AutoserviceFragmentCardListType.
                        val myType: Type = AutoserviceFragmentCardListType().type
                        cards = Gson().fromJson<List<Card>>(cardsJson, myType).toMutableList()
                    }
                }
            }

            // RESULT_CANCELED from the result dialog re-enables paying, which ErrorPurchase left
            // disabled. Result code 2 opens the transaction history.
            CODE_PAYMENT_RESULT -> {
                if (resultCode == Activity.RESULT_CANCELED) {
                    requireView().findViewById<AppCompatButton>(R.id.btn_pagar)?.isEnabled = true
                } else if (resultCode == 2) {
                    val action =
                        AutoserviceFragmentDirections.actionAutoserviceFragmentToTransactionHistoryFragment()
                    findNavController().navigate(action)
                }
            }

            // The chosen plate is written to paymentData directly and then into the plate field.
            // That setText also fires the plate watcher attached in setupReceiptPayment.
            CODE_PLATES_DIALOG -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val plateSelected = data.getStringExtra(EXTRA_PLATE_SELECTED)
                    if (plateSelected != null) {
                        paymentData.plate = plateSelected
                        requireView().findViewById<TextInputEditText>(R.id.et_placa).setText(plateSelected)
                    }
                }
            }

            // Authorization succeeded, so verification continues with the code kept from
            // SuccessPurchase. Any other result re-enables paying and shows an error dialog.
            CODE_PAYMENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    viewModel.verifyPurchase(transactionCode)
                } else {
                    requireView().findViewById<AppCompatButton>(R.id.btn_pagar)?.isEnabled = true
                    showPaymentResult("¡Oops! Algo salió mal, intentalo nuevamente por favor.", ResultDialog.ERROR_CODE)
                }
            }
        }
    }

    /**
     * Full tank overrides the arguments. For example, with isFullSelect true, value becomes "0"
     * and both amounts null. For the 50 preset, value, amount and amount_discount are all "50"
     * until a Discount state overwrites amount_discount. QUANTITY calls leave amount at its null
     * default.
     */
    internal fun setTypeAmount(value: String? = "", valueType: String, amount: String? = null) {
        paymentData.value = if (isFullSelect) "0" else value
        paymentData.value_type = valueType
        paymentData.amount = if (isFullSelect) null else amount
        paymentData.amount_discount = if (isFullSelect) null else amount
        setupResume()
    }

    /**
     * Blank text is stored as null rather than an empty string before the summary is redrawn and
     * the keyboard hidden.
     */
    internal fun setPlatePaymentData(plate: String?) {
        paymentData.plate = plate?.ifEmpty { null }
        setupResume()
        hideKeyboard()
    }

    internal fun setDocumentNumberPaymentData(documentNumber: String) {
        paymentData.document_number = documentNumber
        setupResume()
    }

    internal fun setCustomerNamePaymentData(customerName: String) {
        paymentData.customer_name = customerName
        setupResume()
        hideKeyboard()
    }

    /**
     * Clears every preset highlight across both groups and reveals the receipt section. TYPE_GALON
     * empties the typed amount field, and any other type empties the typed gallons field, so only
     * the field being typed in keeps a value.
     */
    internal fun cleanButtons(type_value: Int) {
        requireView().findViewById<ConstraintLayout>(R.id.ll_receipt_payment).visibility = View.VISIBLE
        val buttons = arrayOf<AppCompatButton>(
            requireView().findViewById(R.id.btn_10),
            requireView().findViewById(R.id.btn_50),
            requireView().findViewById(R.id.btn_20),
            requireView().findViewById(R.id.btn_100),
            requireView().findViewById(R.id.btn_10g),
            requireView().findViewById(R.id.btn_5g),
            requireView().findViewById(R.id.btn_3g),
            requireView().findViewById(R.id.btn_lleno)
        )
        for (button in buttons) {
            setStyleButton(button, false)
        }

        if (type_value == TYPE_GALON) {
            requireView().findViewById<AppCompatEditText>(R.id.et_enter_amount).setText("")
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.et_enter_galones).setText("")
        }

        // The target offset is read now, but the scroll runs after the 300 ms timer on the UI
        // thread.
        smoothScrollTo("scroll", 0, requireView().findViewById<ConstraintLayout>(R.id.ll_receipt_payment).top, false, 300, true)

    }

    /**
     * Clearing the reference lets showVerifyPurchaseDialog create a fresh dialog on the next
     * verification.
     */
    private fun dismissVerifyPurchaseDialog() {
        verifyPurchaseDialog?.dismiss()
        verifyPurchaseDialog = null
    }

    private fun getCards() {
        viewModel.getCards()
    }

    /**
     * Returns the first card flagged favorite, or null. A null result leaves the card fields of
     * paymentData unchanged.
     */
    private fun getFavoriteCard(cards: List<Card>): Card? {
        return cards.firstOrNull() { it.favorite }
    }

    /**
     * Highlights the pressed button within its own group and unstyles that group's others, then
     * unstyles the whole other group. Example: btn_5g with TYPE_GALON marks btn_5g active, resets
     * btn_10g, btn_3g and btn_lleno, resets all four amount buttons, and finally stores "5" as
     * QUANTITY.
     */
    private fun listenerButtonsAmount(button: Button, type: Int, amount: Int? = null, galones: Int? = null) {
        requireView().findViewById<ConstraintLayout>(R.id.ll_receipt_payment).visibility = View.VISIBLE
        var buttons = arrayOf<AppCompatButton>(
            requireView().findViewById(R.id.btn_10),
            requireView().findViewById(R.id.btn_50),
            requireView().findViewById(R.id.btn_20),
            requireView().findViewById(R.id.btn_100)
        )
        val buttons2 = arrayOf<AppCompatButton>(
            requireView().findViewById(R.id.btn_10g),
            requireView().findViewById(R.id.btn_5g),
            requireView().findViewById(R.id.btn_3g),
            requireView().findViewById(R.id.btn_lleno)
        )
        // Must be set before setTypeAmount below, which reads it.
        isFullSelect = type == TYPE_FULL
        val buttonSelected = if (type == TYPE_MONTO) buttons else buttons2
        for (buttonItem in buttonSelected) {
            if (buttonItem == button) {
                setStyleButton(buttonItem, true)
            } else {
                setStyleButton(buttonItem, false)
            }
        }

        // The variable is reused to hold the group that was not pressed.
        buttons = if (type == TYPE_MONTO) buttons2 else buttons

        // Both typed fields are emptied so a preset replaces any typed value. This setText also
        // fires any watcher attached to these fields.
        requireView().findViewById<AppCompatEditText>(R.id.et_enter_amount).setText("")
        requireView().findViewById<AppCompatEditText>(R.id.et_enter_galones).setText("")

        for (buttonItem in buttons) {
            setStyleButton(buttonItem, false)
        }

        if (type == TYPE_MONTO) {
            // Amount is non-null on this path because only the four amount presets pass
            // TYPE_MONTO.
            setTypeAmount(amount.toString(), "TOTAL_AMOUNT", amount.toString())
        } else if (type == TYPE_GALON) {
            // Gallon presets always pass galones, which the assertion relies on.
            setTypeAmount(galones!!.toString(), "QUANTITY")
        } else if (type == TYPE_FULL) {
            // isFullSelect is already true here, so setTypeAmount stores "0" instead of the sku
            // passed in.
            setTypeAmount(paymentData.sku, "FULL_TANK")
        }

        smoothScrollTo("scroll", 0, requireView().findViewById<ConstraintLayout>(R.id.ll_receipt_payment).top, false, 300, true)
    }

    /**
     * Dispatches adapter taps by listener kind. A pump's name is parsed as an Int, so a
     * non-numeric name throws NumberFormatException.
     */
    private fun listenerItem(data: GasStationData, type: Int) {
        if (type == DataAdapter.LISTENER_PUMP) {
            setSupplyPaymentData(data.name.toInt())
            setupProducts(data.name)
        } else if (type == DataAdapter.LISTENER_PRODUCT) {
            setProductPaymentData(data)
        }
    }

    /**
     * A null card changes nothing in paymentData but still redraws the summary.
     */
    private fun setCardPaymentData(card: Card?) {
        card?.let {
            paymentData.payment_id = card.id
            paymentData.card_number = card.card_number
            paymentData.card_alias = card.alias
        }
        setupResume()
    }

    /**
     * Reveals the amount section and stores the item's name as product_name and its id as sku.
     */
    private fun setProductPaymentData(data: GasStationData) {
        requireView().findViewById<ConstraintLayout>(R.id.ll_enter_amount).visibility = View.VISIBLE
        paymentData.product_name = data.name
        paymentData.sku = data.id
        setupResume()
        smoothScrollTo("scroll", 0, requireView().findViewById<ConstraintLayout>(R.id.ll_enter_amount).top, false, 300, false)
    }

    /**
     * Swaps between the active and normal corner backgrounds and text colors. The default false
     * gives the unselected look.
     */
    private fun setStyleButton(button: AppCompatButton, selected: Boolean = false) {
        if (selected) {
            button.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.rx_background_button_corners_active
            )
            button.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_color))
        } else {
            button.background = ContextCompat.getDrawable(
                requireActivity(),
                R.drawable.rx_background_button_corners_normal
            )
            button.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_item_data))
        }
    }

    /**
     * Station name and code come from the selected place. The client number comes from the view
     * model's user, or "" when absent, and suply is the pump number.
     */
    private fun setSupplyPaymentData(supply: Int) {
        paymentData.apply {
            station = detailPlace.name
            nclient = viewModel.getUserRepsol().repsol_client_number ?: ""
            suply = supply
            code = detailPlace.code
        }
        setupResume()
    }

    /**
     * Each preset passes its own button plus a fixed value: 10, 20, 50 or 100 as amount, 3, 5 or
     * 10 as gallons, or neither for full tank.
     */
    private fun setupButtonsAmount() {
        requireView().findViewById<AppCompatButton>(R.id.btn_10)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_10), TYPE_MONTO, 10, null)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_50)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_50), TYPE_MONTO, 50, null)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_20)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_20), TYPE_MONTO, 20, null)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_100)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_100), TYPE_MONTO, 100, null)
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_10g)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_10g), TYPE_GALON, null, 10)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_3g)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_3g), TYPE_GALON, null, 3)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_5g)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_5g), TYPE_GALON, null, 5)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_lleno)?.setOnClickListener {
            listenerButtonsAmount(requireView().findViewById(R.id.btn_lleno), TYPE_FULL, null, null)
        }

        // A fresh Job holder is created for each watcher, so the amount field's watcher never
        // shares one with the other fields' watchers.
        val amountRef = AtomicReference<Job?>()
        requireView().findViewById<AppCompatEditText>(R.id.et_enter_amount).addTextChangedListener(
            AutoserviceFragmentAmountWatcher(amountRef, this)
        )
    }

    /**
     * Position selects the document kind: 0 gives NATIONAL_ID with at most 8 characters, 1 gives
     * FOREIGNER_ID with 9, and 2 gives TAX_ID with 11. setDocumentNumberPaymentData redraws before
     * document_type changes, so positions 0 and 1 redraw again afterwards.
     */
    private fun setupDocument(position: Int, description: String, text: String = "") {
        requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).text = description
        setDocumentNumberPaymentData(text)
        // Writing the number fires the document number watcher added in setupReceiptPayment.
        requireView().findViewById<TextInputEditText>(R.id.et_document_number).setText(text)
        requireView().findViewById<TextInputLayout>(R.id.input_layout_document_number).hint = description
        if (position == 0) {
            paymentData.document_type = "NATIONAL_ID"
            requireView().findViewById<TextInputEditText>(R.id.et_document_number).filters = arrayOf(InputFilter.LengthFilter(8))
            setupResume()
        } else if (position == 1) {
            paymentData.document_type = "FOREIGNER_ID"
            requireView().findViewById<TextInputEditText>(R.id.et_document_number).filters = arrayOf(InputFilter.LengthFilter(9))
            setupResume()
        } else if (position == 2) {
            paymentData.document_type = "TAX_ID"
            requireView().findViewById<TextInputEditText>(R.id.et_document_number).filters = arrayOf(InputFilter.LengthFilter(11))
        }
    }

    /**
     * Observes with viewLifecycleOwner, so states stop arriving once this view is destroyed. Every
     * branch looks views up again through requireView.
     */
    private fun setupObservers() {
        viewModel.uiMutable.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AutoserviceResult.Loading -> {
                    // The pay button shows the loader text and stays disabled until a purchase
                    // result arrives.
                    requireView().findViewById<AppCompatButton>(R.id.btn_pagar).apply {
                        text = getString(R.string.loader_button_payment)
                        isEnabled = false
                    }
                }

                is AutoserviceResult.SuccessPurchase -> {
                    firebaseLogEvent(
                        "SUCCESS_PAYMENT_AUTOSERVICE",
                        "autoservice",
                        userID
                    )
                    requireView().findViewById<AppCompatButton>(R.id.btn_pagar).isEnabled = false
                    requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textLoaderTextView).text = ""
                    // A non-empty auth_url sends the user to PaymentActivity, whose result returns
                    // under CODE_PAYMENT. An empty one skips straight to verification with the
                    // same transaction code.
                    state.purchase.apply {
                        transactionCode = transaction_code
                        if (auth_url.isNotEmpty()) {
                            val intent = Intent(requireContext(), PaymentActivity::class.java)
                            intent.putExtra("urlPayment", auth_url)
                            startActivityForResult(intent, CODE_PAYMENT)
                        } else {
                            viewModel.verifyPurchase(transactionCode)
                        }
                    }
                }

                is AutoserviceResult.SuccessVerifyPurchase -> {
                    // The verification dialog is closed before the success dialog, whose outcome
                    // comes back under CODE_PAYMENT_RESULT.
                    dismissVerifyPurchaseDialog()
                    showPaymentResult(state.message, ResultDialog.SUCCESS_CODE)
                }

                is AutoserviceResult.ErrorPurchase -> {
                    firebaseLogEvent(
                        "ERROR_PAYMENT_AUTOSERVICE",
                        "autoservice",
                        userID
                    )
                    verifyPurchaseDialog?.dismiss()
                    verifyPurchaseDialog = null
                    // The label is restored but the button stays disabled. It is enabled again
                    // only when the result dialog returns RESULT_CANCELED under
                    // CODE_PAYMENT_RESULT.
                    requireView().findViewById<AppCompatButton>(R.id.btn_pagar).apply {
                        text = getString(R.string.btn_text_pay)
                        isEnabled = false
                    }
                    showPaymentResult(state.message, ResultDialog.ERROR_CODE)
                }

                is AutoserviceResult.ErrorLoading -> {
                    // Pre-data loading failed, so the alert's only button leaves this screen
                    // through a back press.
                    dismissLoadingDialog()
                    showAlertDialog(state.message)
                }

                is AutoserviceResult.LoadingVerifyPurchase -> {
                    showVerifyPurchaseDialog()
                }

                is AutoserviceResult.LoadingPreData -> {
                    // Card selection stays disabled from here until the Cards state arrives.
                    showLoadingDialog()
                    requireView().findViewById<AppCompatTextView>(R.id.btn_select_card).isEnabled = false
                }

                is AutoserviceResult.SuppliesAvailable -> {
                    dismissLoadingDialog()
                    // map is used only for its side effect of flagging pumps. Example: pumps named
                    // "1", "2" and "3" with supplies [1, 3] flag pumps 1 and 3, so only those two
                    // are listed.
                    state.supplies.map { supplyAvailable ->
                        detailPlace.pumps.first { it.name.toInt() == supplyAvailable }
                            .apply { isAvailable = true }
                    }
                    val pumps = detailPlace.pumps.filter { it.isAvailable }
                    setupPumps(pumps)
                }

                is AutoserviceResult.Cards -> {
                    // The loading sequence continues here: cards are stored, the favorite card
                    // fills the payment fields, and then availability is requested for every pump
                    // number. Pumps therefore appear only after the cards have loaded.
                    requireView().findViewById<AppCompatTextView>(R.id.btn_select_card).isEnabled = true
                    cards = state.cards.toMutableList()
                    setCardPaymentData(getFavoriteCard(cards))
                    val supplies = detailPlace.pumps.map { Supply(it.name.toInt()) }
                    viewModel.getSupplierAvailability(supplies, detailPlace.code)
                }

                is AutoserviceResult.DiscountMessage -> {
                    // The discount line is hidden. An empty message shows nothing further.
                    requireView().findViewById<AppCompatTextView>(R.id.txt_discount).visibility = View.GONE
                    if (state.message.isNotEmpty()) {
                        showDiscountMessageDialog(state.message)
                    }
                }

                is AutoserviceResult.Discount -> {
                    // The server's amount and quantity replace the local ones. The views are
                    // updated directly, because calling setupResume here would call getDiscount
                    // again whenever the request is still valid.
                    paymentData.amount_discount = state.amount.toString()
                    quantity = state.quantity
                    requireView().findViewById<AppCompatTextView>(R.id.txt_importe_igv).text =
                        "S/ ${paymentData.amount_discount}"
                    if (isFullSelect) requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad).text =
                        getString(R.string.full_gallons) else requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad).text =
                        "$quantity Galones"
                    // A discount of zero or less hides the promo line. Otherwise the value wrapped
                    // in asterisks is formatted into text_promocard and passed with the bold font
                    // to textStyle.
                    if (state.discount <= 0.0) requireView().findViewById<AppCompatTextView>(R.id.txt_discount).visibility =
                        View.GONE
                    else {
                        requireView().findViewById<AppCompatTextView>(R.id.txt_discount).visibility =
                            View.VISIBLE
                        requireView().findViewById<AppCompatTextView>(R.id.txt_discount).text = textStyle(
                            String.format(
                                getString(R.string.text_promocard),
                                "*${state.discount}*"
                            ), ResourcesCompat.getFont(requireActivity(), R.font.bold)
                        )
                    }
                }

                is AutoserviceResult.LoadingDiscount -> {
                    // Shows a placeholder in the discount line until a Discount or DiscountMessage
                    // state replaces it.
                    requireView().findViewById<AppCompatTextView>(R.id.txt_discount).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatTextView>(R.id.txt_discount).text =
                        getString(R.string.getting_discount)
                }

                else -> {}
            }
        }
    }

    /**
     * Products come from pumpsMap keyed by the pump's name and are shown in two columns. If the
     * pump has no entry, the section is revealed but the previous adapter is kept.
     */
    private fun setupProducts(pump: String) {
        requireView().findViewById<LinearLayout>(R.id.ll_products).visibility = View.VISIBLE
        detailPlace.pumpsMap[pump]?.let {
            productsAdapter = DataAdapter(TypeData.PRODUCT.ordinal, it) { data, type ->
                listenerItem(data!!, type)
            }
            requireView().findViewById<RecyclerView>(R.id.rv_products)?.apply {
                layoutManager = GridLayoutManager(requireContext(), 2)
                adapter = productsAdapter
            }
        }
        smoothScrollTo("scroll", 0, requireView().findViewById<LinearLayout>(R.id.ll_products).top, false, 300, false)

    }

    /**
     * Only the available pumps are listed, in four columns. Tapping a pump fills the supply fields
     * and opens its products.
     */
    private fun setupPumps(pumps: List<GasStationData>) {
        pumpsAdapter = DataAdapter(TypeData.PUMP.ordinal, pumps) { data, type ->
            listenerItem(data!!, type)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_pumps)?.apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = pumpsAdapter
        }
        // The info icon explains where the pump-side number is found.
        requireView().findViewById<AppCompatImageView>(R.id.imInfo)?.setOnClickListener {
            val dialog = InfoDialog.newInstance(
                "Lado del surtidor",
                "Ubica este número en la parte inferior izquierda del sutidor en el que te encuentras",
                R.drawable.bg_lado_surtidor
            )
            dialog.show(requireActivity().supportFragmentManager, "InfoDialogFragment")
        }
    }

    /**
     * Wires the two voucher buttons, the document type picker and the watchers for document, name
     * and plate.
     */
    private fun setupReceiptPayment() {
        requireView().findViewById<AppCompatButton>(R.id.btn_boleta)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.ll_data_receipt_payment).visibility =
                View.VISIBLE
            paymentData.voucher_type = "BILL"
            // BILL prefills name and document from the user profile and locks both fields.
            val user = viewModel.getUser()
            requireView().findViewById<TextInputLayout>(R.id.input_layout_name_client).hint =
                getString(R.string.field_full_name)
            requireView().findViewById<TextInputEditText>(R.id.et_name_client)
                .setText(user.fullName)
            // Labels come from type_docs, which needs at least two entries here. NATIONAL_ID maps
            // to position 0, and every other value, null included, maps to position 1.
            val types = resources.getStringArray(R.array.type_docs)
            if (user.document_type == "NATIONAL_ID") setupDocument(
                0, types[0], user.document_number ?: ""
            )
            else setupDocument(
                1, types[1], user.document_number ?: ""
            )
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).visibility =
                View.GONE
            requireView().findViewById<TextInputEditText>(R.id.et_document_number).isEnabled = false
            requireView().findViewById<TextInputEditText>(R.id.et_name_client).isEnabled = false
            showPlatesAffiliateContent()
            setStyleButton(requireView().findViewById(R.id.btn_boleta), true)
            setStyleButton(requireView().findViewById(R.id.btn_factura), false)
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).visibility =
                View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.ll_resume).visibility = View.VISIBLE
            setupResume()
            smoothScrollTo("scroll", 0, requireView().findViewById<ConstraintLayout>(R.id.ll_data_receipt_payment).top, false, 300, true)
        }
        // INVOICE forces TAX_ID with an empty number and name, and unlocks both fields for typing.
        requireView().findViewById<AppCompatButton>(R.id.btn_factura)?.setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.ll_data_receipt_payment).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).visibility =
                View.GONE
            paymentData.voucher_type = "INVOICE"
            setupDocument(2, getString(R.string.ruc), "")
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).isEnabled = false
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).visibility =
                View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).text =
                getString(R.string.ruc)
            requireView().findViewById<TextInputEditText>(R.id.et_document_number).isEnabled = true
            requireView().findViewById<TextInputEditText>(R.id.et_name_client).isEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_name_client).hint =
                getString(R.string.social_business)
            requireView().findViewById<TextInputEditText>(R.id.et_name_client).setText("")
            showPlatesAffiliateContent()
            setStyleButton(requireView().findViewById(R.id.btn_factura), true)
            setStyleButton(requireView().findViewById(R.id.btn_boleta), false)
            requireView().findViewById<ConstraintLayout>(R.id.ll_resume).visibility = View.VISIBLE
            setupResume()
            smoothScrollTo("scroll", 0, requireView().findViewById<ConstraintLayout>(R.id.ll_data_receipt_payment).top, false, 300, true)
        }
        requireView().findViewById<AppCompatTextView>(R.id.txt_select_doc_type).setOnClickListener {
            showDialogDocumentType()
        }
        val documentRef = AtomicReference<Job?>()
        requireView().findViewById<TextInputEditText>(R.id.et_document_number).addTextChangedListener(
            AutoserviceFragmentDocumentNumberWatcher(documentRef, this)
        )
        val nameRef = AtomicReference<Job?>()
        requireView().findViewById<TextInputEditText>(R.id.et_name_client).addTextChangedListener(
            AutoserviceFragmentCustomerNameWatcher(nameRef, this)
        )

        // Plates are upper-cased and capped at 6 characters as they are typed. The filters are set
        // before the watcher is attached.
        requireView().findViewById<TextInputEditText>(R.id.et_placa).filters =
            arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(6))

        val plateRef = AtomicReference<Job?>()
        requireView().findViewById<TextInputEditText>(R.id.et_placa).addTextChangedListener(
            AutoserviceFragmentPlateWatcher(plateRef, this)
        )
    }

    /**
     * Redraws the summary from paymentData after every change. value_type selects the amount
     * layout, so before any amount choice none of the three branches runs.
     */
    private fun setupResume() {
        requireView().findViewById<AppCompatTextView>(R.id.txt_station)?.text = paymentData.station
        requireView().findViewById<AppCompatTextView>(R.id.txt_lado_surtidor)?.text = paymentData.suply.toString()
        requireView().findViewById<AppCompatTextView>(R.id.txt_combustible)?.text =
            paymentData.product_name
        when (paymentData.value_type) {
            "FULL_TANK" -> {
                requireView().findViewById<LinearLayout>(R.id.ll_amount)?.visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_detail_galones)?.visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad)?.text =
                    getString(R.string.full_gallons)
            }

            "TOTAL_AMOUNT" -> {
                requireView().findViewById<LinearLayout>(R.id.ll_amount)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_detail_galones)?.visibility =
                    View.VISIBLE
                // A missing amount shows "--", for example "S/ --".
                requireView().findViewById<AppCompatTextView>(R.id.txt_importe_igv)?.text = "S/ ${paymentData.amount_discount ?: "--"}"
                requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad)?.text = "$quantity Galones"
            }

            "QUANTITY" -> {
                requireView().findViewById<LinearLayout>(R.id.ll_amount)?.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_detail_galones)?.visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.txt_cantidad)?.text = "${paymentData.value ?: "--"} Galones"
                requireView().findViewById<AppCompatTextView>(R.id.txt_importe_igv)?.text="S/ ${paymentData.amount_discount ?: "--"}"
            }
        }
        // Document labels are set for BILL only when document_type is NATIONAL_ID or FOREIGNER_ID.
        // INVOICE always shows the tax id label.
        if (paymentData.voucher_type == "BILL") {
            requireView().findViewById<AppCompatTextView>(R.id.txt_tipo_comprobante)?.text =
                getString(R.string.bill)
            if (paymentData.document_type == "NATIONAL_ID") requireView().findViewById<AppCompatTextView>(
                R.id.txt_desc_doc_type
            )?.text = getString(R.string.dni_desc)
            else if (paymentData.document_type == "FOREIGNER_ID") requireView().findViewById<AppCompatTextView>(
                R.id.txt_desc_doc_type
            )?.text = getString(R.string.carnet_ext_desc)
            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_name_client)?.text =
                getString(R.string.field_full_name)
        } else if (paymentData.voucher_type == "INVOICE") {
            requireView().findViewById<AppCompatTextView>(R.id.txt_tipo_comprobante)?.text =
                getString(R.string.invoice)
            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_doc_type)?.text =
                getString(R.string.ruc)
            requireView().findViewById<AppCompatTextView>(R.id.txt_desc_name_client)?.text =
                getString(R.string.social_business)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_plate)?.visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.txt_placa)?.text = paymentData.plate
        requireView().findViewById<AppCompatTextView>(R.id.txt_client_name)?.text =
            paymentData.customer_name
        requireView().findViewById<AppCompatTextView>(R.id.txt_document_number)?.text =
            paymentData.document_number
        requireView().findViewById<AppCompatTextView>(R.id.txt_medio_pago)?.text = paymentData.card_alias
        // The pay button follows the pay check on every redraw, so any edit can enable or disable
        // it.
        requireView().findViewById<AppCompatButton>(R.id.btn_pagar)?.isEnabled = paymentData.isValidPayRepsolRequest()

        // Any edit that leaves the discount check passing requests a new discount, which arrives
        // as Discount or DiscountMessage.
        if (paymentData.isValidDiscountRepsolRequest()) {
            viewModel.getDiscount(paymentData)
        }
    }

    /**
     * INVISIBLE keeps each hidden section's space in the layout, so its top offset is already
     * measured when it is revealed and scrolled to.
     */
    private fun setupUI() {
        requireView().findViewById<LinearLayout>(R.id.ll_products)?.visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_enter_amount)?.visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_receipt_payment)?.visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_data_receipt_payment)?.visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.ll_resume)?.visibility = View.INVISIBLE
        // The picker receives the current list as JSON together with the "from" marker, and
        // answers under CODE_CARDS.
        requireView().findViewById<AppCompatTextView>(R.id.btn_select_card)?.setOnClickListener {
            val intent = Intent(context, CardsActivity::class.java)
            intent.putExtra("cards", Gson().toJson(cards))
            intent.putExtra("from", "autoservice")
            startActivityForResult(intent, CODE_CARDS)
        }
        requireView().findViewById<AppCompatButton>(R.id.btn_pagar)?.setOnClickListener {
            firebaseLogEvent(
                "CLICK_PAYMENT_AUTOSERVICE",
                "autoservice",
                userID
            )
            // The check is repeated on click, so a click that reaches this listener still cannot
            // register an incomplete request.
            if (paymentData.isValidPayRepsolRequest()) {
                viewModel.registerPurchase(paymentData)
            } else {
                Toast.makeText(
                    requireContext(),
                    "Por favor ingrese los datos para continuar con el pago.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    /**
     * The dialog cannot be dismissed by tapping outside it. Its button closes it and then triggers
     * the activity's back press.
     */
    private fun showAlertDialog(message: String) {
        MaterialAlertDialogBuilder(requireActivity()).setTitle("").setMessage(message)
            .setPositiveButton("Aceptar") { dialog, which ->
                dialog.dismiss()
                requireActivity().onBackPressed()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * The tapped index is passed straight to setupDocument as its position, with the number
     * cleared.
     */
    private fun showDialogDocumentType() {
        val list = resources.getStringArray(R.array.type_docs)
        AlertDialog.Builder(requireActivity()).setItems(R.array.type_docs) { dialog, which ->
            setupDocument(which, list[which].toString(), "")
            dialog.dismiss()
        }.show()
    }

    /**
     * Null entries are skipped. The plate equal to the field text is marked selected. Example:
     * ["ABC123", null, "XYZ789"] with "XYZ789" typed gives two plates with the second selected.
     * The choice returns under CODE_PLATES_DIALOG.
     */
    private fun showDialogPlate(plates: Array<String?>) {
        val placas: MutableList<Plate> = mutableListOf()
        for (item in plates) {
            item?.let {
                Plate(item, false)
            }?.let {
                placas.add(it)
            }
        }

        placas.firstOrNull { it.description == requireView().findViewById<TextInputEditText>(R.id.et_placa).text.toString() }
            ?.apply {
                is_selected = true
            }
        val jsonPlacas = Gson().toJson(placas)

        val dialog = SelectPlatesDialog.newInstance(jsonPlacas)
        dialog.setTargetFragment(this, CODE_PLATES_DIALOG)
        dialog.show(parentFragmentManager, "platesDialog")
    }

    /**
     * Shown only when no discount message dialog is already open. The button handler clears the
     * reference before dismissing.
     */
    private fun showDiscountMessageDialog(message: String) {
        if (discountMessageDialog == null) {
            discountMessageDialog = MaterialAlertDialogBuilder(requireContext()).setTitle("")
                .setMessage(message).setPositiveButton("Aceptar") { dialog, which ->
                    discountMessageDialog = null
                    dialog.dismiss()
                }.setCancelable(false).show()
        }
    }


    /**
     * The dialog targets this fragment under CODE_PAYMENT_RESULT and is shown only if a fragment
     * manager is available.
     */
    private fun showPaymentResult(message: String, type: Int) {
        ResultDialog.newInstance(message, type).apply {
            setTargetFragment(this@AutoserviceFragment, CODE_PAYMENT_RESULT)
            this@AutoserviceFragment.fragmentManager?.let {
                show(it, "paymentResultDialog")
            }
        }
    }

    /**
     * No plates clears the field and one plate fills it, both firing the plate watcher. Two or
     * more reveal the button that opens the plate picker.
     */
    private fun showPlatesAffiliateContent() {
        requireView().findViewById<TextInputLayout>(R.id.input_layout_placa).visibility =
            View.VISIBLE
        val plates: Array<String?> = viewModel.getPlates()
        if (plates.isEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.et_placa).setText("")
        } else if (plates.size == 1) {
            requireView().findViewById<TextInputEditText>(R.id.et_placa).setText(plates[0])
        } else if (plates.size > 1) {
            requireView().findViewById<ConstraintLayout>(R.id.platesAffiliateContent).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatButton>(R.id.platesAffiliateButton)
                .setOnClickListener { showDialogPlate(plates) }
        }
    }

    /**
     * Creates and shows the dialog only if none is tracked, so it appears at most once until
     * dismissed.
     */
    private fun showVerifyPurchaseDialog() {
        if (verifyPurchaseDialog == null) {
            verifyPurchaseDialog = VerifyPurchaseDialog()
            verifyPurchaseDialog!!.show(parentFragmentManager, "VerifyPurchaseDialog")
        }
    }

    /**
     * With withTimer, a one-shot Timer named name waits delay milliseconds. It cancels itself to
     * end its thread, then posts the scroll to the view's UI thread. Without the timer the scroll
     * is immediate.
     */
    private fun smoothScrollTo(
        name: String = "scroll",
        x: Int = 0,
        y: Int,
        isDaemon: Boolean = false,
        delay: Long = 300,
        withTimer: Boolean = true
    ) {

        if (withTimer) {
            val timer = Timer(name, isDaemon)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    // view may already be gone when the timer fires, so both lookups are
                    // null-safe.
                    view?.post {
                        view?.findViewById<NestedScrollView>(R.id.sv_autoservice)?.smoothScrollTo(x, y)
                    }
                }
            }, delay
            )
        } else {
            requireView().findViewById<NestedScrollView>(R.id.sv_autoservice)?.smoothScrollTo(x, y)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_autoservice, container, false)
    }

    /**
     * Order matters: the activity-scoped view model is obtained first for the toolbar and user,
     * and the fragment-scoped view model before anything that calls it. The host must be a
     * BaseMainActivity to supply placeSelected. Cards are requested first, and observers are
     * attached last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            baseMainViewModel = ViewModelProvider(
                it,
                ViewModelLoadFactory(requireActivity())
            )[BaseMainViewModel::class.java]
            baseMainViewModel.setToolbarState(ToolbarStateSealed.TextCollapsed("Autoservicio"))
        }
        viewModel = ViewModelProvider(
            this,
            ViewModelLoadFactory(requireContext())
        )[AutoserviceViewModel::class.java]
        detailPlace = (requireActivity() as BaseMainActivity).placeSelected
        userID = (baseMainViewModel.user.value as UserStatus?)?.user?.email ?: "no_user"
        getCards()
        setupUI()
        setupButtonsAmount()
        setupReceiptPayment()
        setupObservers()
    }
}
