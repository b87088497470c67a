/*
 * Collects the delivery district, phone and address for the cart stored in the session, shows the
 * running total, and moves on to payment. initView loads the cart from SessionManager, fills the
 * fields from any saved delivery info, wires up the locality dialog and the next button, and
 * blocks continuing when the place offers no districts. The isSubscription argument is read in
 * onCreate, before the view exists. It picks which locality list and which total are used, and
 * sends the user to a subscription summary instead of payment method selection. When that next
 * screen returns RESULT_OK for the payment request code, the result is passed on and the host
 * activity finishes.
 */
package com.evvotec.view.delivery

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.DeliveryInfo
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentCartLocality
import com.evvotec.util.FromDelivery
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import com.evvotec.view.payment_method.activities.PaymentMethodActivity
import com.evvotec.view.subscriptions.SubscriptionResumeActivity
import kotlinx.android.synthetic.main.fragment_delivery_info.*
import java.util.Locale

class DeliveryFragment : BaseFragment() {
    // Created in onViewCreated and again in initView; each instance reads and writes the same
    // session-stored cart.
    private var sessionManager: SessionManager? = null
    // The chosen district; it is null until one is picked in the dialog, and validate refuses to
    // continue while it is null. It is not restored from saved delivery info, so the dialog must
    // be used each time the screen opens.
    private var locality: PaymentCartLocality? = null
    private var placeUid = ""
    private var isSubscription = false
    // A local copy of the session cart; changes to it persist only when goToPayment writes it
    // back.
    private var paymentCart: PaymentCart? = null
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_next, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_info, container, false)
    }

    // Runs only when validate passes. It builds DeliveryInfo from the chosen locality and the
    // three text fields, stores that and the locality on the cart, and writes the cart back to the
    // session. It then opens the next screen with the payment request code so onActivityResult can
    // react. It does nothing if no cart was loaded.
    private fun goToPayment() {
        if (validate()) {
            val delivery_info =
                DeliveryInfo(locality, et_reference_address.text.toString(), et_phone_number.text.toString(), et_address.text.toString())
            if (paymentCart != null) {
                paymentCart?.delivery_info = delivery_info
                paymentCart?.locality = locality
                sessionManager?.apply { this.paymentCart = this@DeliveryFragment.paymentCart!! }
                // Subscriptions skip payment method selection and go straight to the summary
                // screen.
                if (isSubscription) {
                    startActivityForResult(
                        Intent(requireActivity(), SubscriptionResumeActivity::class.java),
                        RequestMethods.PAYMENT_SUCCESS.requestCode
                    )
                } else {

                    startActivityForResult(
                        Intent(requireActivity(), PaymentMethodActivity::class.java).apply {
                            // Tells the payment method screen that it was opened from the delivery
                            // step.
                            this.putExtra("from", FromDelivery.DELIVERY.type)
                        },
                        RequestMethods.PAYMENT_SUCCESS.requestCode
                    )
                }
            }
        }
    }

    // Lists the names of the place's localities for the current mode; tapping entry `which` picks
    // the locality at the same index, so the third name selects localities[2]. The pick is also
    // set on the cart before updatePrices runs, because the totals are read from the cart.
    private fun showLocalitiesDialog() {
        val localities = if (isSubscription) {
            paymentCart?.place?.subscription_delivery_localities ?: emptyList()
        } else {
            paymentCart?.place?.delivery_localities ?: emptyList()
        }
        AlertDialog.Builder(activity).setItems(localities.map { it.name }.toTypedArray()) { dialog, which ->
            locality = localities[which]
            tv_locality.text = locality?.name ?: ""
            paymentCart?.locality = locality
            updatePrices()
            dialog.dismiss()
        }.show()
    }

    @SuppressLint("SetTextI18n")
    private fun updatePrices() {
        // Formatting to two decimals and parsing back to Double drops trailing zeros: a total of
        // 12.5 becomes "12.50", then 12.5, and shows as "S/12.5".
        if (isSubscription) {
            tv_total.text = "Pago semanal: S/" + java.lang.String.format(Locale.US, "%.2f", paymentCart?.totalSubscription ?: 0.0).toDouble()
        } else {
            tv_total.text = "S/" + java.lang.String.format(Locale.US, "%.2f", paymentCart?.total ?: 0.0).toDouble()
        }
    }

    private fun validate(): Boolean {
        // Checks every field instead of stopping at the first failure, so all errors appear at
        // once; a missing district shows an activity message rather than a field error.
        var isValidate = true

        if (locality == null) {
            isValidate = false
            (requireActivity() as BaseActivity).showMessageError("Elegir un distrito")
        }

        if (et_phone_number.text.isNullOrEmpty()) {
            isValidate = false
            input_layout_phone.isErrorEnabled = true
            input_layout_phone.error = "Campo obligatorio"
        } else {
            // Spaces and the country code are stripped before the format check, so what the text
            // watcher inserts doesn't fail it.
            if (Validate.isValidatePhone(
                    et_phone_number.text.toString().replace(" ", "").removePrefix("+51")
                )
            ) {
                input_layout_phone.isErrorEnabled = false
            } else {
                isValidate = false
                input_layout_phone.isErrorEnabled = true
                input_layout_phone.error = "Formato incorrecto"
            }
        }

        if (et_address.text.toString().isEmpty()) {
            isValidate = false
            input_layout_address.isErrorEnabled = true
            input_layout_address.error = "Este campo es obligatorio"
        } else {
            input_layout_address.isErrorEnabled = false
        }

        return isValidate
    }

    // Called from onViewCreated, so the view references are ready; the cart is read once here and
    // reflected in the total and the fields.
    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(requireActivity())
        paymentCart = sessionManager?.paymentCart
        placeUid = sessionManager?.paymentCart?.place?.uid ?: ""

        // Shows the total straight away from the stored cart, before any district is picked.
        updatePrices()

        paymentCart?.delivery_info?.let {
            et_address.setText(it.shipping_address ?: "")
            et_phone_number.setText(it.contact_phone ?: "")
            et_reference_address.setText(it.reference_address ?: "")
            tv_locality.setText(it.delivery_locality?.name ?: "")
        }

        et_phone_number.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Keeps the cursor at the end, including after afterTextChanged replaces the text
                // with the prefixed version.
                et_phone_number.setSelection(et_phone_number.text.length)
            }

            // Prefixes the country code once the user has typed a few digits without one
            override fun afterTextChanged(editable: Editable?) {
                val phone = et_phone_number.text.toString()
                // Fires once the text is longer than three characters and has no '+', so "9871"
                // becomes "+51 9871". That setText re-enters the watcher, but the '+' now present
                // stops it from prefixing again.
                if (phone.length > 3 && !phone.contains("+")) {
                    if (et_phone_number != null) {
                        et_phone_number?.setText("+51 $phone")
                    }
                }
            }
        })

        cv_select_locality.setOnClickListener {
            showLocalitiesDialog()
        }

        btn_next.setOnClickListener {
            goToPayment()
        }

        // The same mode-dependent choice as in showLocalitiesDialog. An empty list hides the form,
        // shows the error card and disables the next button.
        val localities = if (isSubscription) {
            paymentCart?.place?.subscription_delivery_localities ?: emptyList()
        } else {
            paymentCart?.place?.delivery_localities ?: emptyList()
        }

        if (localities.isNotEmpty()) {
            cv_info.visibility = View.VISIBLE
            cv_error.visibility = View.GONE
        } else {
            cv_info.visibility = View.GONE
            cv_error.visibility = View.VISIBLE
            btn_next.isEnabled = false
            tv_error.text = "Actualmente no estamos haciendo delivery a ningun distrito, disculpe las molestias"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the screen opened by goToPayment is passed on. "msg" and
        // "from" are copied, defaulting to empty, and the host activity finishes with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
                val intent = Intent()
                intent.putExtra("msg", data?.getStringExtra("msg") ?: "")
                intent.putExtra("from", data?.getStringExtra("from") ?: "")
                activity?.setResult(Activity.RESULT_OK, intent)
                activity?.finish()

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireActivity())
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before onViewCreated calls initView, so the flag is already set when the
        // locality list and total are chosen.
        this.isSubscription = arguments?.getBoolean("isSubscription", false) ?: false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_next -> goToPayment()
            android.R.id.home -> activity?.finish()
        }
        // Returns true for every item, so the event always counts as handled here.
        return true
    }

    companion object {
        /**
         * The flag goes into arguments, which the framework keeps across recreation, and onCreate
         * reads it back.
         */
        fun newInstance(isSubscription: Boolean = false): DeliveryFragment {
            return DeliveryFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isSubscription", isSubscription)
                }
            }
        }
    }
}
