/*
 * Collects a card number, expiry, CVV and name in a full-width, non-cancelable dialog, reformats
 * and checks each field as the user types, and trades the card for a token over the network.
 * onViewCreated wires the watchers and buttons through renderData, then creates the SessionManager
 * that getToken reads the email from. A press on the validate button runs validate, then getToken
 * builds a PaymentCard, locks the form with onLoading and sends the request. The callback either
 * unlocks the form with onEdit and shows an error, or dismisses the dialog and hands the token
 * body to the listener. The enabled state of the validate button serves as the "no request in
 * flight" flag read by the close icon, validate and the response callback.
 */
package com.evvotec.view.payments.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.textfield.TextInputLayout
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.models.PaymentCard
import com.evvotec.models.TokenCulqi
import com.evvotec.util.CardType
import com.evvotec.util.PaymentLuhn
import com.evvotec.util.PaymentMonth
import com.evvotec.util.PaymentYear
import com.evvotec.util.SessionManager
import com.evvotec.util.Validate
import com.evvotec.view.payments.dialog.handler.ListenerDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Instances come from newInstance, and the caller sets the receiver with setListener; without one
 * the token result is dropped silently by the null-safe call.
 */
class DialogCardPayment : DialogFragment() {


    /**
     * Receives the token body on success; null means the result is discarded.
     */
    private var listener: ListenerDialog? = null
    /**
     * Null until onViewCreated; getToken treats a null manager the same as a user without an
     * email.
     */
    private var sessionManager: SessionManager? = null
    /**
     * Last text the date watcher wrote back; comparing against it lets setText, which fires the
     * watcher again, run only when formatting actually changes the text, so the watcher does not
     * loop forever.
     */
    var date: String = ""
    /**
     * Same loop guard as date, for the card field's watcher.
     */
    var cardNumber = ""

    // formatea la fecha como MM/YY
    private fun addDateFormat(): String {
        // Slashes are stripped first so the slash is always rebuilt at index 2; for example "1225"
        // becomes "12/25", "123" becomes "12/3", and "12" stays "12".
        val length = requireView().findViewById<EditText>(R.id.et_date).text.toString().replace("/", "").length
        val original = requireView().findViewById<EditText>(R.id.et_date).text.toString().replace("/", "")
        val formatted: String
        // With two or fewer digits there is nowhere to put a slash yet, so the stripped text is
        // returned as is.
        if (length > 2) {
            val month = original.substring(0, 2)
            val result = StringBuilder(month)
            result.append("/")
            for (i in 2 until length) {
                result.append(original[i])
            }
            formatted = result.toString()
        } else formatted = original
        // formatted string with a slash separator.
        return formatted

    }


    // agrupa el numero de tarjeta en bloques de 4
    private fun addSpaceToCardNumber(): String {
        // Works on digits only; for example "411111111" (9 digits, 9 % 4 == 1) becomes "4111 1111
        // 1", and 8 digits become "4111 1111".
        val length = requireView().findViewById<EditText>(R.id.et_card).text.toString().replace(" ", "").length
        val original = requireView().findViewById<EditText>(R.id.et_card).text.toString().replace(" ", "")
        val formatted: String
        // Only counts that are a multiple of four, or one past it, are regrouped; other counts,
        // such as 6 digits, return the field text unchanged.
        if (length % 4 == 0 || length % 4 == 1) {
            if (length > 4) {
                val firstFour = original.substring(0, 4)
                val result = StringBuilder(firstFour)
                for (i in 4 until length) {
                    if (i % 4 == 0) {
                        result.append(" ")
                    }
                    result.append(original[i])
                }
                formatted = result.toString()
            } else formatted = requireView().findViewById<EditText>(R.id.et_card).text.toString()
        } else formatted = requireView().findViewById<EditText>(R.id.et_card).text.toString()
        // formatted string with space separators.
        return formatted

    }


    private fun getToken() {

        // A missing session manager, user or email all lead to the message branch below, and no
        // request is sent.
        val email = sessionManager?.userBederr?.email
        if (email != null) {
            if (validate()) {
                // Relies on validate having confirmed a five-character MM/YY text, so indices 0–1
                // hold the month and 3–4 the year; "07/27" gives month "07" and year "2027".
                val month = requireView().findViewById<EditText>(R.id.et_date).text.subSequence(0, 2).toString()
                val year = requireView().findViewById<EditText>(R.id.et_date).text.subSequence(3, 5).toString()
                // Spaces added by the formatter are stripped before sending; the name field is
                // checked by validate but is not part of the PaymentCard.
                val card = PaymentCard(requireView().findViewById<EditText>(R.id.et_card).text.toString().replace(" ", ""),
                    requireView().findViewById<EditText>(R.id.et_cvv).text.toString(),
                    month,
                    "20$year",
                    email
                )
                // Builds the call with a bearer header from a fixed key string and the endpoint
                // from BuildConfig.CULQI_URL, then sends the card as the body.
                val tokenCulqi = ApiController.createService(ApiService::class.java).getTokenCulqi("Bearer <CULQI_PUBLIC_KEY>", BuildConfig.CULQI_URL, card)
                // Locks the form before enqueueing; the disabled button is what onResponse checks
                // to know the form is still waiting.
                onLoading()
                tokenCulqi.enqueue(object : Callback<TokenCulqi> {
                    @SuppressLint("SetTextI18n")
                    override fun onFailure(call: Call<TokenCulqi>, t: Throwable) {
                        // The callback can arrive after the dialog is dismissed; without isAdded,
                        // requireView would throw.
                        if (isAdded) {
                            requireView().findViewById<TextView>(R.id.tv_error).text = "Algo sucedió mal, revisar su conexión a internet"
                            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                            onEdit()
                        }
                    }

                    override fun onResponse(call: Call<TokenCulqi>, response: Response<TokenCulqi>) {
                        if (isAdded) {
                            // Success counts only while the form is still locked; onEdit runs
                            // before dismiss so the views are restored, and the body handed on may
                            // be null if the response had none.
                            if (response.isSuccessful && !requireView().findViewById<Button>(R.id.btn_validate).isEnabled) {
                                onEdit()
                                dismiss()
                                listener?.dialogTaskReturn(response.body())
                            } else {
                                // Any non-successful response is shown as an invalid card,
                                // whatever the server's reason.
                                requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = true
                                requireView().findViewById<TextInputLayout>(R.id.input_layout_card).error = "Tarjeta no válida"
                                onEdit()
                            }
                        }
                    }

                })
            }
        } else {

            // Shown instead of sending; the form stays editable because onLoading was never
            // called.
            requireView().findViewById<TextView>(R.id.tv_error).text = "Su usuario no tiene un mail registrado, is a su perfil y completar información"
            requireView().findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
        }
    }

    /**
     * Exact reverse of onLoading; the CVV field is re-enabled regardless of the card's checksum
     * state.
     */
    private fun onEdit() {
        requireView().findViewById<Button>(R.id.btn_validate).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_validate).text = "Validar"
        requireView().findViewById<EditText>(R.id.et_date).isEnabled = true
        requireView().findViewById<EditText>(R.id.et_name).isEnabled = true
        requireView().findViewById<EditText>(R.id.et_card).isEnabled = true
        requireView().findViewById<EditText>(R.id.et_cvv).isEnabled = true
    }

    /**
     * Disabling the button makes the close icon, the button click and validate all refuse to act
     * until onEdit runs.
     */
    private fun onLoading() {
        requireView().findViewById<Button>(R.id.btn_validate).isEnabled = false
        requireView().findViewById<Button>(R.id.btn_validate).text = "Procesando..."
        requireView().findViewById<EditText>(R.id.et_date).isEnabled = false
        requireView().findViewById<EditText>(R.id.et_name).isEnabled = false
        requireView().findViewById<EditText>(R.id.et_card).isEnabled = false
        requireView().findViewById<EditText>(R.id.et_cvv).isEnabled = false
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(view?.windowToken, 0)
    }


    /**
     * Called once from onViewCreated; calling it again would stack a second set of watchers and
     * listeners on the same views.
     */
    private fun renderData() {
        requireView().findViewById<EditText>(R.id.et_card).addTextChangedListener(object : TextWatcher {

            // Runs after every edit, including the ones caused by its own setText below, which is
            // why the cardNumber guard exists.
            override fun afterTextChanged(s: Editable?) {
                val str = requireView().findViewById<EditText>(R.id.et_card).text.toString()
                // Flags an empty field, but the code below still runs and may clear the error
                // again.
                if (s?.toString().isNullOrEmpty()) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_card).error = "Campo obligatorio"
                }

                // Brand detection sees digits only, so the spaces inserted by the formatter do not
                // affect it.
                val type = CardType.detect(str.replace(" ", ""))

                // For a known brand, hides that brand's logo, shows the other three, clears the
                // error, and caps CVV length at the brand's cvv value.
                when (type) {
                    CardType.VISA -> {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = false
                        requireView().findViewById<EditText>(R.id.et_cvv).filters = arrayOf(InputFilter.LengthFilter(CardType.VISA.cvv))
                        requireView().findViewById<View>(R.id.card_mastercard).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_visa).visibility = View.GONE
                        requireView().findViewById<View>(R.id.card_american_express).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_dinners).visibility = View.VISIBLE
                    }
                    CardType.MASTERCARD -> {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = false
                        requireView().findViewById<EditText>(R.id.et_cvv).filters = arrayOf(InputFilter.LengthFilter(CardType.MASTERCARD.cvv))
                        requireView().findViewById<View>(R.id.card_mastercard).visibility = View.GONE
                        requireView().findViewById<View>(R.id.card_visa).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_american_express).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_dinners).visibility = View.VISIBLE
                    }
                    CardType.AMERICAN_EXPRESS -> {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = false
                        requireView().findViewById<EditText>(R.id.et_cvv).filters = arrayOf(InputFilter.LengthFilter(CardType.AMERICAN_EXPRESS.cvv))
                        requireView().findViewById<View>(R.id.card_mastercard).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_visa).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_american_express).visibility = View.GONE
                        requireView().findViewById<View>(R.id.card_dinners).visibility = View.VISIBLE
                    }
                    CardType.DINERS_CLUB -> {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = false
                        requireView().findViewById<EditText>(R.id.et_cvv).filters = arrayOf(InputFilter.LengthFilter(CardType.DINERS_CLUB.cvv))
                        requireView().findViewById<View>(R.id.card_mastercard).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_visa).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_american_express).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_dinners).visibility = View.GONE
                    }
                    else -> {
                        requireView().findViewById<View>(R.id.card_mastercard).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_visa).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_american_express).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.card_dinners).visibility = View.VISIBLE
                    }
                }
                // The checksum test gets the text with spaces; while it fails, the CVV field is
                // disabled so a CVV cannot be typed for a rejected number.
                if (PaymentLuhn(str).not()) {
                    requireView().findViewById<EditText>(R.id.et_cvv).isEnabled = false
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_card).error = "Formato de tarjeta incorrecto"
                } else {
                    requireView().findViewById<EditText>(R.id.et_cvv).isEnabled = true
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = false
                }
                // setText happens only when the grouped text differs from what was last written,
                // which ends the re-entrant watcher calls.
                val card = addSpaceToCardNumber()
                if (cardNumber != card) {
                    cardNumber = card
                    requireView().findViewById<EditText>(R.id.et_card).setText(card)
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Keeps the caret at the end so inserted spaces do not leave it behind; as a
                // result, any edit moves the caret to the end.
                requireView().findViewById<EditText>(R.id.et_card).setSelection(requireView().findViewById<EditText>(R.id.et_card).text.length)
            }
        })

        // Closing is blocked while a request is in flight, because onLoading disables the button.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if (requireView().findViewById<Button>(R.id.btn_validate).isEnabled) {
                dismiss()
            }
        }

        requireView().findViewById<EditText>(R.id.et_date).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                val str = requireView().findViewById<EditText>(R.id.et_date).text.toString()

                // A full MM/YY entry is checked in two steps, first for digits and then for a
                // valid month and year; the trailing dashes make the three messages tell apart
                // which branch fired.
                if (str.length == 5) {
                    val month = str.substring(0, 2)
                    val year = str.substring(3, 5)
                    if (!Validate.isValidateNumber(month) || !Validate.isValidateNumber(year)) {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida --"
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                    } else if (PaymentMonth(month).not() || PaymentYear(year).not()) {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida"
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                    } else {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = ""
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = false
                    }
                } else if (str.isEmpty()) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "campo obligatorio"
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                } else {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida ---"
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                }

                // Same write-back guard as the card field; the slash is inserted once the third
                // digit is typed.
                val d = addDateFormat()
                if (d != date) {
                    date = d
                    requireView().findViewById<EditText>(R.id.et_date).setText(d)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                requireView().findViewById<EditText>(R.id.et_date).setSelection(requireView().findViewById<EditText>(R.id.et_date).text.length)
            }
        })

        requireView().findViewById<Button>(R.id.btn_validate).setOnClickListener {
            // Ignores clicks while a request is pending.
            if (requireView().findViewById<Button>(R.id.btn_validate).isEnabled) {
                getToken()
            }
        }

    }

    /**
     * Starts from the button's state, so it returns false while a request is running; it marks
     * every empty field before deciding.
     */
    private fun validate(): Boolean {
        var isCorrect = requireView().findViewById<Button>(R.id.btn_validate).isEnabled
        if (requireView().findViewById<EditText>(R.id.et_card).text.isNullOrEmpty()) {
            isCorrect = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_card).error = "Campo obligatorio"
        }

        if (requireView().findViewById<EditText>(R.id.et_name).text.isNullOrEmpty()) {
            isCorrect = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_name).error = "Campo obligatorio"
        }

        // An empty CVV or date only gets its message here; the length checks further down are what
        // make the result false.
        if (requireView().findViewById<EditText>(R.id.et_cvv).text.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_cvv).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_cvv).error = "Campo obligatorio"
        }
        if (requireView().findViewById<EditText>(R.id.et_date).text.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "Campo obligatorio"
        }
        // Stops before the format checks when the card or name is empty, or a request is pending,
        // so those checks never run on empty text.
        if (!isCorrect) {
            return isCorrect
        }
        val str = requireView().findViewById<EditText>(R.id.et_card).text.toString()
        // Repeats the watcher's checksum rule, including disabling the CVV field on failure.
        if (PaymentLuhn(str).not()) {
            isCorrect = false
            requireView().findViewById<EditText>(R.id.et_cvv).isEnabled = false
            requireView().findViewById<TextInputLayout>(R.id.input_layout_card).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_card).error = "Formato de tarjeta incorrecto"
        }

        // Checking the length first keeps the substring calls in the else branch within bounds.
        if (requireView().findViewById<EditText>(R.id.et_date).text.toString().length < 5) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida"
            requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
            isCorrect = false
        } else {
            val month = requireView().findViewById<EditText>(R.id.et_date).text.toString().substring(0, 2)
            val year = requireView().findViewById<EditText>(R.id.et_date).text.toString().substring(3, 5)
            // Catches entries such as "1a/25" that have the right length but are not numeric.
            if (!Validate.isValidateNumber(month) || !Validate.isValidateNumber(year)) {
                requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida"
                requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                isCorrect = false
            } else {
                if (PaymentMonth(month).not() || PaymentYear(year).not()) {
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).error = "fecha no válida"
                    requireView().findViewById<TextInputLayout>(R.id.input_layout_date).isErrorEnabled = true
                    isCorrect = false
                }
            }
        }
        // Three is the minimum here; the upper limit comes from the brand filter set in the card
        // watcher.
        if (requireView().findViewById<EditText>(R.id.et_cvv).text.length < 3) {
            requireView().findViewById<TextInputLayout>(R.id.input_layout_cvv).isErrorEnabled = true
            requireView().findViewById<TextInputLayout>(R.id.input_layout_cvv).error = "cvv no válido"
            isCorrect = false
        }

        return isCorrect
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_card, container)
    }


    override fun onResume() {
        // Runs on every resume, before super, so the dialog window always spans the screen width
        // and wraps its height.
        val params = dialog?.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = params
        super.onResume()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)



        // Watchers are attached before sessionManager exists; this is fine because getToken only
        // runs on a click, after this method returns.
        renderData()

        // Back press and outside taps are ignored, so only the close icon or a successful token
        // ends the dialog.
        isCancelable = false
        // Replaces any manager given earlier through setSessionManager.
        sessionManager = SessionManager(requireContext())
    }

    companion object {
        /**
         * Arguments are set to an empty Bundle; nothing is read from them.
         */
        fun newInstance(): DialogCardPayment {
            return DialogCardPayment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    fun getListener(): ListenerDialog? {
        return listener
    }

    /**
     * Should be set before the user can submit, since the listener is read only when the
     * successful response arrives.
     */
    fun setListener(listener: ListenerDialog?) {
        this.listener = listener
    }

    fun getSessionManager(): SessionManager? {
        return sessionManager
    }

    /**
     * A value set before onViewCreated is overwritten there, so it only lasts if set afterwards.
     */
    fun setSessionManager(sessionManager: SessionManager?) {
        this.sessionManager = sessionManager
    }

}
