/*
 * Runs the card-payment screen: it collects card number, expiry, CVV, name, address and phone,
 * formats and checks them as they are typed, and on the pay button asks the presenter for a card
 * token. The "from" argument read in onCreate picks one of three flows: shopping cart order,
 * subscription, or promotion payment. That choice sets the price shown in onViewCreated and the
 * request that successTokenCulqi builds from the token. The presenter reports back through the
 * contract: setLoadingIndicator switches between showLoad and hideLoad, errorPayment shows a
 * message on the host activity, and successPayment returns RESULT_OK and finishes. Cart, delivery
 * and user data come from the SessionManager created in onViewCreated.
 */
package com.evvotec.view.payments.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.data.handlers.ProductSubscription
import com.evvotec.data.handlers.SelectedInterval
import com.evvotec.data.handlers.SubscriptionRequest
import com.evvotec.models.AntifraudDetails
import com.evvotec.models.DeliveryInfo
import com.evvotec.models.Interval
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.TokenCulqi
import com.evvotec.util.CardType
import com.evvotec.util.DeliveryMethods
import com.evvotec.util.FromDelivery
import com.evvotec.util.FromPayment
import com.evvotec.util.PaymentLuhn
import com.evvotec.util.PaymentMonth
import com.evvotec.util.PaymentYear
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import com.evvotec.view.payments.contracts.PaymentContract
import com.evvotec.view.payments.presenter.PaymentPresenter
import kotlinx.android.synthetic.main.fragment_payment_card.*
import kotlinx.android.synthetic.main.fragment_payment_card.view.*

class PaymentShoppingCartFragment : BaseFragment() , PaymentContract.View {

  /**
   * metodos privados
   */
  private fun addDateFormat(): String {
    // Strips every slash and puts one back after the second digit, so "1225" becomes "12/25" and
    // "12/2" stays "12/2". Text of two digits or fewer comes back without a slash, so "12/"
    // becomes "12". The date watcher compares this result with the date field to decide whether to
    // rewrite the text.
    val number = requireView().et_date.text.toString().replace("/","" )
    var newNumber: String = requireView().et_date.text.toString().replace("/","" )
    if(number.count() > 2){
      newNumber = ""
      newNumber += number.substring(0,2) + "/"
      for (i in 2 until  number.count()){
        newNumber += number[i]
      }
    }

    return newNumber
  }
  // Regroups only when the digit count, spaces removed, is above 4 and leaves 0 or 1 when divided
  // by 4. For example, "41111" (5 digits) becomes "4111 1", while "411111" (6 digits) is returned
  // exactly as typed. In practice a space is added each time a fifth digit of a group is entered.
  private fun addSpaceToCardNumber(): String {
    val number = requireView().et_card.text.toString().replace(" ", "")
    var newNumber: String = requireView().et_card.text.toString()
    if((number.count() % 4) == 0 || (number.count() % 4) == 1){
      if(number.count() > 4){
        newNumber = ""
        newNumber += number.substring(0,4)
        for (i in 4 until  number.count()){
          if(i % 4 == 0) newNumber += " "
          newNumber += number[i]
        }
      }

    }
    return newNumber
  }
  // Undoes showLoad and is called from hideLoad. The CVV field is re-enabled here even if the card
  // number currently fails the Luhn check.
  private fun onEdit() {
    requireView().btn_next.isEnabled = true
    requireView().btn_next.text = "Pagar"
    requireView().et_date.isEnabled = true
    requireView().et_address.isEnabled = true
    requireView().et_first_name.isEnabled = true
    requireView().et_last_name.isEnabled = true
    requireView().et_phone_number.isEnabled = true
    requireView().et_card.isEnabled = true
    requireView().et_cvv.isEnabled = true
  }

  // Starts from the button's enabled state, so it returns false while showLoad has the button
  // disabled. The first block flags every empty field. An empty CVV or date does not clear the
  // flag here, but the later length checks reject them.
  private fun validate(): Boolean {
    var validate = requireView().btn_next.isEnabled
    if(requireView().et_card.text.isNullOrEmpty()){
      requireView().input_layout_card.isErrorEnabled = true
      requireView().input_layout_card.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_first_name.text.isNullOrEmpty()){
      requireView().input_layout_first_name.isErrorEnabled = true
      requireView().input_layout_first_name.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_last_name.text.isNullOrEmpty()){
      requireView().input_layout_last_name.isErrorEnabled = true
      requireView().input_layout_last_name.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_address.text.isNullOrEmpty()){
      requireView().input_layout_address.isErrorEnabled = true
      requireView().input_layout_address.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_phone_number.text.isNullOrEmpty()){
      requireView().input_layout_phone.isErrorEnabled = true
      requireView().input_layout_phone.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_first_name.text.isNullOrEmpty()){
      requireView().input_layout_first_name.isErrorEnabled = true
      requireView().input_layout_first_name.error = "Campo obligatorio"
      validate = false
    }
    if(requireView().et_cvv.text.isNullOrEmpty()){
      requireView().input_layout_cvv.isErrorEnabled = true
      requireView().input_layout_cvv.error = "Campo obligatorio"
    }
    if(requireView().et_date.text.isNullOrEmpty()){
      requireView().input_layout_date.isErrorEnabled = true
      requireView().input_layout_date.error = "Campo obligatorio"
    }
    // Format checks run only when the required name, address, phone and card fields are all
    // filled.
    if(!validate) {
      return validate
    }
    // Spaces and a leading "+51" are removed before the check, so "+51 987654321" is tested as
    // "987654321".
    if(!Validate.isValidatePhone(requireView().et_phone_number.text.toString().replace(" ", "").removePrefix("+51"))){
      requireView().input_layout_phone.isErrorEnabled = true
      requireView().input_layout_phone.error = "Formato incorrecto"
      validate = false
    }
    // A failed Luhn check also disables the CVV field, the same way the card watcher does.
    if(!PaymentLuhn(requireView().et_card.text.toString())){
      requireView().et_cvv.isEnabled = false
      requireView().input_layout_card.isErrorEnabled = true
      requireView().input_layout_card.error = "Formato de tarjeta incorrecto"
      validate = false
    }
    // Expects "MM/YY" as addDateFormat builds it: the month is characters 0 to 1 and the year is
    // characters 3 to 4. Any text shorter than 5 characters is rejected before the substrings are
    // taken.
    if(requireView().et_date.text.toString().count() < 5){
      requireView().input_layout_date.error = "fecha no válida"
      requireView().input_layout_date.isErrorEnabled = true
      validate = false
    }else{
      val sdMonth = requireView().et_date.text.toString().substring(0,2)
      val sdYear = requireView().et_date.text.toString().substring(3,5)
      if(!Validate.isValidateNumber(sdMonth) || !Validate.isValidateNumber(sdYear)){
        requireView().input_layout_date.error = "fecha no válida"
        requireView().input_layout_date.isErrorEnabled = true
        validate = false
      }else{
        if(!PaymentMonth(sdMonth) || !PaymentYear(sdYear)){
          requireView().input_layout_date.error = "fecha no válida"
          requireView().input_layout_date.isErrorEnabled = true
          validate = false
        }
      }
    }
    // The maximum CVV length comes from the card-type filter set in the card watcher; only a
    // minimum of 3 is enforced here.
    if(!(requireView().et_cvv.text.count() >= 3)){
      requireView().input_layout_cvv.isErrorEnabled = true
      requireView().input_layout_cvv.error = "cvv no válido"
      validate = false
    }
    // Subscriptions also need the place in the cart to provide a subscription payment method id.
    // Without one, the message goes to errorPayment and the payment is blocked.
    if(from == FromPayment.SUBSCRIPTION.uid){
      val payment_method = sessionManager?.paymentCart?.place?.subscriptionPaymentMethodId()
      if(payment_method == null){
        validate = false
        errorPayment("Por el momento no hay pagos habilitados para este negocio, inténtelo más adelante")
      }
    }
    return validate
  }


  /**
   * métodos publicos
   */
  var date: String = ""
  // Holds the last formatted card text. The pay button sends this value, spaces included, to
  // getCulqiToken. date above plays the same role for the expiry field. Both let the watchers
  // detect when their own setText call fires them again, which stops an endless loop.
  var cardNumber: String = ""

  /**
   * Override metodos
   */
  override fun errorPayment(msg: String?) {
    // A null message is shown as an empty string.
    setError(msg?:"")
  }

  // Ends the loading state and unlocks the inputs through onEdit.
  override fun hideLoad() {
    isLoadingView = false
    onEdit()
    ll_general_loader?.visibility = View.GONE
  }

  // Lets the presenter ask whether the fragment is still attached before it touches the views.
  override fun isActive(): Boolean = isAdded

  override fun isLoading(): Boolean = isLoadingView

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ) = inflater.inflate(com.evvotec.R.layout.fragment_payment_card, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    /**
     * Init
     */
    sessionManager = SessionManager(requireActivity())
    // The presenter is built with the session manager, so the manager must be created first.
    // setPresenter can later replace this presenter.
    paymentPresenter = PaymentPresenter(this, sessionManager!!)

    /**Set price */
    if(from == FromPayment.SHOPPING_CART.uid){
      val cart = sessionManager?.paymentCart
      // Cart totals are formatted to two decimals, so 12.5 is shown as "S/12.50". The subscription
      // branch below does the same with the weekly total.
      requireView().tv_total.text = "S/" + String.format("%.2f", cart?.total)
    }else if(from == FromPayment.SUBSCRIPTION.uid){
      requireView().tv_title_price.text = "SEMANALMENTE"
      val cart = sessionManager?.paymentCart
      requireView().tv_total.text = "S/" + String.format("%.2f", cart?.totalSubscription)
    }else{
      // Promotion payments show original_price as given, with no decimal formatting.
      requireView().tv_total.text = "S/ " + promotion?.original_price
    }

    /**
     * View Setting
     */
    requireView().et_card.addTextChangedListener(object : TextWatcher {
      // Detects the brand from the digits with spaces removed. For a known brand it sets the CVV
      // length limit, clears the error and hides that brand's logo while showing the other three.
      // An unknown brand shows all four logos and keeps the previous CVV filter.
      override fun afterTextChanged(editable: Editable?) {
        val s = requireView().et_card.text.toString()
        // The brand branches below can switch this "required" error off again in the same pass.
        if (editable?.toString().isNullOrEmpty()) {
          requireView().input_layout_card.isErrorEnabled = true
          requireView().input_layout_card.error = "Campo obligatorio"
        }
        when (CardType.detect(s.replace(" ", ""))) {
          CardType.VISA -> {
            requireView().input_layout_card.isErrorEnabled = false
            requireView().et_cvv.filters = arrayOf(InputFilter.LengthFilter(CardType.VISA.cvv))
            requireView().card_mastercard.visibility = View.VISIBLE
            requireView().card_visa.visibility = View.GONE
            requireView().card_american_express.visibility = View.VISIBLE
            requireView().card_dinners.visibility = View.VISIBLE
          }
          CardType.MASTERCARD -> {
            requireView().input_layout_card.isErrorEnabled = false
            requireView().et_cvv.filters = arrayOf(InputFilter.LengthFilter(CardType.MASTERCARD.cvv))
            requireView().card_mastercard.visibility = View.GONE
            requireView().card_visa.visibility = View.VISIBLE
            requireView().card_american_express.visibility = View.VISIBLE
            requireView().card_dinners.visibility = View.VISIBLE
          }
          CardType.AMERICAN_EXPRESS -> {
            requireView().input_layout_card.isErrorEnabled = false
            requireView().et_cvv.filters = arrayOf(InputFilter.LengthFilter(CardType.AMERICAN_EXPRESS.cvv))
            requireView().card_mastercard.visibility = View.VISIBLE
            requireView().card_visa.visibility = View.VISIBLE
            requireView().card_american_express.visibility = View.GONE
            requireView().card_dinners.visibility = View.VISIBLE
          }
          CardType.DINERS_CLUB -> {
            requireView().input_layout_card.isErrorEnabled = false
            requireView().et_cvv.filters = arrayOf(InputFilter.LengthFilter(CardType.DINERS_CLUB.cvv))
            requireView().card_mastercard.visibility = View.VISIBLE
            requireView().card_visa.visibility = View.VISIBLE
            requireView().card_american_express.visibility = View.VISIBLE
            requireView().card_dinners.visibility = View.GONE
          }
          else -> {
            requireView().card_mastercard.visibility = View.VISIBLE
            requireView().card_visa.visibility = View.VISIBLE
            requireView().card_american_express.visibility = View.VISIBLE
            requireView().card_dinners.visibility = View.VISIBLE
          }

        }
        // Runs after brand detection, so a Luhn failure re-enables the error that a brand branch
        // just cleared.
        if (!PaymentLuhn(s)) {
          requireView().et_cvv.isEnabled = false
          requireView().input_layout_card.isErrorEnabled = true
          requireView().input_layout_card.error = "Formato de tarjeta incorrecto"
        } else {
          requireView().et_cvv.isEnabled = true
          requireView().input_layout_card.isErrorEnabled = false
        }

        // setText fires this watcher again. On that second pass the text is already formatted, the
        // result equals cardNumber, and the recursion stops.
        val cardNumberFormated = addSpaceToCardNumber()
        if (cardNumber != cardNumberFormated) {
          cardNumber = cardNumberFormated
          requireView().et_card.setText(cardNumberFormated)
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Keeps the caret at the end after each change, including the programmatic setText calls.
        // As a result, an edit in the middle of the number moves the caret to the end.
        requireView().et_card.setSelection(requireView().et_card.text.length)
      }

    })
    // Only five-character text is checked for a real month and year. Empty text shows "required",
    // and any other length shows an error while the user is typing, so "12/2" is flagged until it
    // becomes "12/25".
    requireView().et_date.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        val s = requireView().et_date.text.toString()
        if(s.length == 5){
          val sdMonth = s.substring(0,2)
          val sdYear = s.substring(3,5)
          if(!Validate.isValidateNumber(sdMonth) || !Validate.isValidateNumber(sdYear)){
            requireView().input_layout_date.error = "fecha no válida --"
            requireView().input_layout_date.isErrorEnabled = true
          }else{
            if(PaymentMonth(sdMonth) && PaymentYear(sdYear)){
              requireView().input_layout_date.error = ""
              requireView().input_layout_date.isErrorEnabled = false
            }else{
              requireView().input_layout_date.error = "fecha no válida"
              requireView().input_layout_date.isErrorEnabled = true

            }
          }
        }else if(s.isEmpty()){
          requireView().input_layout_date.error = "campo obligatorio"
          requireView().input_layout_date.isErrorEnabled = true
        }else{
          requireView().input_layout_date.error = "fecha no válida ---"
          requireView().input_layout_date.isErrorEnabled = true
        }
        // The reformat runs after validation, so the messages above reflect the text as it was
        // before the slash was inserted.
        val dateFormated = addDateFormat()
        if (date != dateFormated) {
          date = dateFormated
          requireView().et_date.setText(dateFormated)
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        requireView().et_date.setSelection(requireView().et_date.text.length)
      }
    })
    // Once more than three characters are typed with no "+", the field is rewritten with a "+51 "
    // prefix, so "9876" becomes "+51 9876". The rewritten text contains "+", so the watcher fires
    // again but takes no action.
    requireView().et_phone_number.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        val  s = requireView().et_phone_number.text.toString()
        if(s.length > 3 && !s.contains("+")){
          requireView().et_phone_number?.setText("+51 $s")
        }
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        requireView().et_phone_number.setSelection(requireView().et_phone_number.text.length)
      }
    })

    var delivery_info: DeliveryInfo? = null

    // Delivery info saved in the cart prefills the address and phone fields. The phone falls back
    // to the user's mobile number, and setting it passes through the phone watcher, which may add
    // the "+51" prefix.
    delivery_info =  sessionManager?.paymentCart?.delivery_info

    // When the session has a user, the first and last names are prefilled.
    val userBederr = sessionManager?.userBederr
    if(userBederr != null){
      requireView().et_first_name.setText(userBederr!!.first_name?:"")
      requireView().et_last_name.setText(userBederr!!.last_name?:"")
    }

    if(delivery_info != null){
      requireView().et_address.setText(delivery_info.shipping_address?:"")
      requireView().et_phone_number.setText(delivery_info.contact_phone?:sessionManager?.userBederr?.mobile_number ?:"")
    }

    // The isEnabled check together with validate blocks a second submission while loading. A token
    // is only requested when validate returns true.
    requireView().btn_next.setOnClickListener {
      if(requireView().btn_next.isEnabled) {
        if (validate()) {

          // Safe because validate has already required at least five characters in the date field.
          // The text splits as "MM/YY".
          val month = requireView().et_date.text.subSequence(0,2).toString()
          val year = requireView().et_date.text.subSequence(3,5).toString()
          
          paymentPresenter?.getCulqiToken(requireActivity(), month, year, requireView().et_cvv.text.toString(), cardNumber)
        }
      }
    }
  }

  // Assumes the host activity is a BaseActivity; any other host makes this cast throw.
  override fun setError(msg: String) {
    (requireActivity() as BaseActivity).showMessageError(msg)
  }

  // Maps the presenter's single loading flag onto showLoad or hideLoad.
  override fun setLoadingIndicator(visible: Boolean) {
    if(visible){
      showLoad()
    }else{
      hideLoad()
    }
  }

  // Disables the button, which makes validate and the click handler reject taps. It also locks
  // every input, hides the soft keyboard and shows the loader.
  override fun showLoad() {
    isLoadingView = true
    requireView().btn_next.isEnabled = false
    requireView().btn_next.text = "Procesando..."
    requireView().et_date.isEnabled = false
    requireView().et_address.isEnabled = false
    requireView().et_first_name.isEnabled = false
    requireView().et_last_name.isEnabled = false
    requireView().et_phone_number.isEnabled = false
    requireView().et_address.isEnabled = false
    requireView().et_card.isEnabled = false
    requireView().et_cvv.isEnabled = false

    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(view?.windowToken, 0)

    ll_general_loader?.visibility = View.VISIBLE
  }

  // Returns "from" and the message to the calling activity with RESULT_OK, then finishes the
  // activity.
  override fun successPayment(msgString: String?) {
    val it = Intent()

    it.putExtra("from", from)
    it.putExtra("msg", msgString)
    activity?.setResult(Activity.RESULT_OK, it)
    activity?.finish()
  }

  // Contract callback that receives a card token. It builds a different request for each flow and
  // hands it to the presenter. Each branch reads the name, address and phone from the fields,
  // stripping spaces from the phone so "+51 987654321" is sent as "+51987654321".
  override fun successTokenCulqi(token: TokenCulqi) {
    if(from == FromPayment.SHOPPING_CART.uid){
      val deliveryMethod = sessionManager?.paymentCart?.deliveryMethod
      // Without a delivery method in the cart, no order is sent.
      if(deliveryMethod != null){
        val request = OrderRequest(
                payment_method = paymentMethodUid,
                delivery_method = deliveryMethod.uid,
                token = token.id,
                antifraud_details = AntifraudDetails(address = requireView().et_address.text.toString(),
                        first_name = requireView().et_first_name.text.toString(),
                        last_name = requireView().et_last_name.text.toString(),
                        phone_number = requireView().et_phone_number.text.toString().replace(" ", ""))
                )
        // Pickup orders add the interval from the "date" and "interval" arguments. If no interval
        // was parsed, the start and end are sent as empty strings.
        if(deliveryMethod.uid == DeliveryMethods.PICKUP.uid){
          request.selected_interval = SelectedInterval(dateInterval, interval?.starts?:"", interval?.ends?:"")
        }
        // Delivery orders copy the contact phone, addresses and locality uid from the cart's
        // delivery info, when it exists.
        if(deliveryMethod.uid == DeliveryMethods.DELIVERY.uid){
          val delivery_info = sessionManager?.paymentCart?.delivery_info
          if(delivery_info != null){
            request.contact_phone = delivery_info.contact_phone
            request.reference_address = delivery_info.reference_address
            request.shipping_address = delivery_info.shipping_address
            request.delivery_locality = delivery_info.delivery_locality?.uid
          }
        }
        paymentPresenter?.sendOrder(requireActivity(), request)
      }
      return
    }else if(from == FromPayment.SUBSCRIPTION.uid) {
      val paymentCart = sessionManager?.paymentCart
      // Frequency names are joined with commas. For example, names "Lunes" and "Jueves" give the
      // description "Suscripción <place name> ( Lunes,Jueves )".
      val daysStr = paymentCart?.subscriptionInfo?.frequency?.map {
        it.name?:""
      }?.joinToString(",")
      val description = "Suscripción ${paymentCart?.place?.name} ( $daysStr )"

      val deliveryMethodId = paymentCart?.deliveryMethod?.uid?:""
      val paymentId = paymentCart?.place?.subscriptionPaymentMethodId()?:""
      
      // The range uid goes to the delivery interval or the pickup interval depending on the
      // delivery method type, and the other is left null.
      val rangeDeliveryId = if(paymentCart?.deliveryMethod?.type == FromDelivery.DELIVERY.type) paymentCart.subscriptionInfo?.range?.uid else null
      val rangePickupId = if(paymentCart?.deliveryMethod?.type == FromDelivery.PICKUP.type)  paymentCart.subscriptionInfo?.range?.uid else  null
      val cardTokenId = token.id?:""

      val antifraud = AntifraudDetails(address = requireView().et_address.text.toString(),
              first_name = requireView().et_first_name.text.toString(),
              last_name = requireView().et_last_name.text.toString(),
              phone_number = requireView().et_phone_number.text.toString().replace(" ", ""))

      // Each frequency uid is converted with toInt, so a non-numeric uid throws
      // NumberFormatException. Each cart product becomes a uid and quantity pair.
      val request = SubscriptionRequest(
              delivery_method = deliveryMethodId,
              payment_method = paymentId,
              delivery_scheduled_interval = rangeDeliveryId,
              pickup_scheduled_interval = rangePickupId,
              token = cardTokenId,
              antifraud_details = antifraud,
              name = description,
              frequency = ArrayList(paymentCart?.subscriptionInfo?.frequency?.map { it.uid.toInt() }?: listOf()),
              subscription_products = ArrayList(paymentCart?.products?.map {
                ProductSubscription(product = it.uid, quantity = it.quantity)
              }?: listOf())
      )

      // The fields copied in the inner block are then overwritten. The locality comes from the
      // cart's locality rather than from the delivery info, and null address or phone values
      // become empty strings.
      if(paymentCart?.deliveryMethod?.uid == DeliveryMethods.DELIVERY.uid){
        val delivery_info = sessionManager?.paymentCart?.delivery_info
        if(delivery_info != null){
          request.contact_phone = delivery_info.contact_phone
          request.reference_address = delivery_info.reference_address
          request.shipping_address = delivery_info.shipping_address?:""
          request.delivery_locality = delivery_info.delivery_locality?.uid
        }
        request.delivery_locality = paymentCart.locality?.uid
        request.shipping_address = delivery_info?.shipping_address?:""
        request.reference_address = delivery_info?.reference_address?:""
        request.contact_phone = delivery_info?.contact_phone?:""
      }
      paymentPresenter?.sendSubscription(requireActivity(), request)
      return
    }else{
      // Promotion payments are sent only when a promotion was parsed in onCreate and a presenter
      // exists. The form values are read through findViewById.
      if(promotion != null) {
        if(paymentPresenter != null) {
          paymentPresenter!!.sendPayment(
                  context = requireActivity(),
                  tokenPayment = token.id?:"",
                  programPromotion = promotion!!,
                  antifraudDetails = AntifraudDetails(address = view?.findViewById<EditText>(R.id.et_address)?.text.toString(),
                          first_name = view?.findViewById<EditText>(R.id.et_first_name)?.text.toString(),
                          last_name = view?.findViewById<EditText>(R.id.et_last_name)?.text.toString(),
                          phone_number = view?.findViewById<EditText>(R.id.et_phone_number)?.text.toString()?.replace(" ", "")
                  )
          )
        }
      }
    }
  }

  // Replaces the presenter created in onViewCreated, so every later call goes through the new one.
  override fun setPresenter(presenter: PaymentContract.Presenter) {
    paymentPresenter = presenter
  }

  /**
   * Variables
   */
  private var from: String = FromPayment.SHOPPING_CART.uid
  // Parsed from the "interval" JSON argument, only in the shopping cart flow, and used for pickup
  // orders.
  private var interval: Interval? = null
  // Raw "date" argument from the shopping cart flow, passed unchanged into SelectedInterval.
  private var dateInterval: String = ""
  // Payment method uid for cart orders; it stays empty when the argument is absent.
  private var paymentMethodUid: String = ""
  private var paymentPresenter: PaymentContract.Presenter? = null
  private var sessionManager: SessionManager? = null
  // Set by showLoad and cleared by hideLoad. isLoading reports it.
  private var isLoadingView = false
  // Parsed only when the flow is neither shopping cart nor subscription.
  private var promotion: ProgramPromotion? = null

  // A missing "from" argument falls back to the shopping cart flow. The subscription flow reads no
  // further arguments because it takes everything from the session cart.
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    from = arguments?.getString("from")?: FromPayment.SHOPPING_CART.uid

    if(from == FromPayment.SHOPPING_CART.uid) {
      dateInterval = arguments?.getString("date") ?: ""
      val intervalString = arguments?.getString("interval")?:""
      paymentMethodUid  = arguments?.getString("payment_method_uid")?:""
      // Gson parses only non-empty JSON; malformed JSON makes Gson throw here.
      if(intervalString.length>0) {
        interval = Gson().fromJson(intervalString, Interval::class.java)
      }
    }else if(from != FromPayment.SUBSCRIPTION.uid){
      val promotionJson = arguments?.getString("promotion")?:""
      if(promotionJson.length > 0) {
        promotion = Gson().fromJson(promotionJson, ProgramPromotion::class.java)
      }
    }
  }
  /**
   * static Instantiate
   */
  companion object {
    /**
     * Every argument may be null; onCreate turns null strings into empty values or the default
     * flow.
     */
    fun newInstance(from: String?, date: String?,
                    interval: String?, payment_method_uid: String?,
                    promotion: String?): PaymentShoppingCartFragment {
      val shoppingCartFragment = PaymentShoppingCartFragment()
      val args = Bundle()
      args.putString("date", date)
      args.putString("from", from)
      args.putString("interval", interval)
      args.putString("payment_method_uid", payment_method_uid)
      args.putString("promotion", promotion)
      shoppingCartFragment.arguments = args
      return shoppingCartFragment
    }
  }

}
