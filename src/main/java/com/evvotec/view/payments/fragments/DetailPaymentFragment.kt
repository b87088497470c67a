/*
 * Shows a program promotion's price and, when the promotion allows payment, opens the
 * shopping-cart payment activity for it. The promotion travels as JSON: newInstance puts it in the
 * arguments, onCreate parses it, and the button sends it back out as an intent extra. When that
 * activity returns RESULT_OK under the payment request code, the screen switches to a confirmed
 * state. Its button then hands the message to the host activity and closes it. The fragment also
 * implements the payment view callbacks: it toggles a loader layout and can show an error state
 * whose button closes the activity without setting a result.
 */
package com.evvotec.view.payments.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.repsol.repsolyou.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.TokenCulqi
import com.evvotec.util.FromPayment
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.payments.activities.PaymentShoppingCartActivity
import com.evvotec.view.payments.contracts.PaymentContract
import com.evvotec.view.payments.dialog.DialogCardPayment
import com.evvotec.view.payments.presenter.PaymentPresenter

class DetailPaymentFragment : BaseFragment(), PaymentContract.View {

    private var sessionManager: SessionManager? = null
    private var dialogPayment: DialogCardPayment? = null
    private var paymentPresenter: PaymentContract.Presenter? = null
    /**
     * Set only by showLoad and hideLoad, so it follows the loader's visibility; isLoading reads
     * it.
     */
    private var isLoadingView = false
    /**
     * Stays null when the argument is missing, and onViewCreated then shows the disabled state.
     */
    private var programPromotion: ProgramPromotion? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key has to match the one newInstance writes.
        val json = this.arguments?.getString("program_promotion")
        if (json != null)
            this.programPromotion = Gson().fromJson(json, ProgramPromotion::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(com.evvotec.R.layout.fragment_payment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireActivity())
        // Needs both a parsed promotion and allow_payment to be true. Otherwise the amount and
        // button are hidden and a fixed notice replaces the message.
        if (programPromotion != null && programPromotion!!.allow_payment) {
            // The price gets an "S/ " prefix; for example, an original_price of 25.0 shows as "S/
            // 25.0".
            requireView().findViewById<TextView>(com.evvotec.R.id.tv_amount).text =
                    "S/ ${programPromotion?.original_price}"
            requireView().findViewById<Button>(com.evvotec.R.id.btn_send).setOnClickListener {
                gotToPaymentView()
            }
        } else {
            requireView().findViewById<TextView>(com.evvotec.R.id.tv_amount).visibility = View.GONE
            requireView().findViewById<Button>(com.evvotec.R.id.btn_send).visibility = View.GONE
            requireView().findViewById<TextView>(com.evvotec.R.id.tv_msg).text =
                    "Esta promoción no se encuentra habilitada para ser comprada"
        }
        // sessionManager was assigned just above, so a new presenter is built with this fragment
        // as its view every time the view is created.
        if (this.sessionManager != null)
            paymentPresenter = PaymentPresenter(this, sessionManager!!)
    }

    /**
     * Does nothing without a promotion. The result comes back through onActivityResult under the
     * same request code.
     */
    private fun gotToPaymentView() {
        if (programPromotion != null) {
            val intent = Intent(requireActivity(), PaymentShoppingCartActivity::class.java)
            intent.putExtra("from", FromPayment.PROGRAM_PROMOTION.uid)
            intent.putExtra("promotion", Gson().toJson(programPromotion))
            startActivityForResult(intent, RequestMethods.PAYMENT_SUCCESS.requestCode)
        }

    }

    /**
     * Dismisses the dialog, if one is held, before the superclass tears the view down.
     */
    override fun onDestroyView() {
        this.dialogPayment?.let {
            it.dismiss()
        }
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK under the payment request code changes the screen; a cancelled or other
        // result leaves it as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                RequestMethods.PAYMENT_SUCCESS.requestCode -> {
                    // The extra may be missing. successPayment then gets null, and its button
                    // falls back to the default confirmation text.
                    val msg = data?.getStringExtra("msg")
                    successPayment(msg)
                }
            }
        }
    }

    /**
     * The host activity has to be a BaseActivity, or the cast throws.
     */
    override fun setError(msg: String) {
        (requireActivity() as BaseActivity).showMessageError(msg)
    }

    /**
     * Hides the amount and subtext and shows the message. It repurposes the button so it closes
     * the activity without setting a result.
     */
    override fun errorPayment(msg: String?) {
        // The title is looked up in the host activity's views, not the fragment's, and is changed
        // only when it is a TextView.
        activity?.findViewById<View>(R.id.tv_title)?.let {
            if (it is TextView)
                it.text = "Tu pago no pudo ser procesado"
        }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_amount)?.apply { visibility = View.GONE }
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send)?.apply { visibility = View.VISIBLE }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_subtext)?.apply { visibility = View.GONE }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_msg)?.apply {
            text = msg
        }
        // The label and listener are replaced, so the button no longer opens the payment activity.
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send).text = "Regresar a la promoción"
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send).setOnClickListener {
            activity?.finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun successPayment(msgString: String?) {
        activity?.findViewById<View>(R.id.tv_title)?.let {
            if (it is TextView)
                it.text = "¡Bien! Tu pago ha sido confirmado :)"
        }
        // Falls back to an empty string when there is no session user, so the sentence ends
        // without an address.
        val email = sessionManager?.userBederr?.email ?: ""
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_amount)?.apply { visibility = View.GONE }
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send)?.apply { visibility = View.VISIBLE }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_subtext)?.apply { visibility = View.VISIBLE }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_msg)?.apply {
            text = msgString
        }
        requireView().findViewById<TextView>(com.evvotec.R.id.tv_subtext)?.let {
            it.text = "Le enviaremos un mail de confirmación de tu transacción a $email"
        }
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send).text = "Regresar a la promoción"
        // Returns RESULT_OK with a "message" extra. It holds msgString, or the default
        // confirmation text when msgString is null.
        requireView().findViewById<Button>(com.evvotec.R.id.btn_send).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                    "message",
                    msgString ?: "¡Bien! Tu pago ha sido confirmado :)"
            )
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
    }

    override fun setPresenter(presenter: PaymentContract.Presenter) {
        paymentPresenter = presenter
    }

    override fun showLoad() {
        isLoadingView = true
        requireView().findViewById<LinearLayout>(com.evvotec.R.id.ll_loader_data)?.apply {
            visibility = View.VISIBLE
        }
    }

    override fun hideLoad() {
        isLoadingView = false
        requireView().findViewById<LinearLayout>(com.evvotec.R.id.ll_loader_data)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Counts as active only while the fragment is attached to its activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun successTokenCulqi(token: TokenCulqi) {

    }

    /**
     * Both paths go through showLoad and hideLoad, so the flag and the loader stay in step.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) showLoad() else hideLoad()
    }

    companion object {

        /**
         * Expects the promotion already serialized to JSON, which onCreate parses back with Gson.
         */
        fun newInstance(program_promotion: String): DetailPaymentFragment {
            return DetailPaymentFragment().apply {
                arguments = Bundle().also {
                    it.putString("program_promotion", program_promotion)
                }
            }
        }
    }
}
