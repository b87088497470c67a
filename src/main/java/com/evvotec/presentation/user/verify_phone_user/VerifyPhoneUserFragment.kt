/*
 * Runs the phone-number verification screen. On first display it calls verifyPhone(), whose
 * success is shown to the user with the sent-code message. It then collects six single-character
 * boxes into `code` and submits it with sendCode(). States from VerifyPhoneViewModel.uiMutable
 * drive the loading dialog, snackbars, a 20-second resend countdown and, after a successful
 * submit, set the shared user's verified flag and leave the screen. Boxes two to six pair a text
 * watcher, which stores a digit and moves focus forward, with a delete-key listener that removes
 * the digit and, on a second press, moves focus back.
 */
package com.evvotec.presentation.user.verify_phone_user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ToolbarStateSealed
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.addAt
import com.evvotec.util.removeAt
import java.util.Locale
import java.util.concurrent.TimeUnit

class VerifyPhoneUserFragment : RxBaseFragment() {

    /**
     * Activity-scoped model assigned in onViewCreated. Being lateinit, any use before that
     * assignment throws.
     */
    private lateinit var baseMainViewModel: BaseMainViewModel
    private lateinit var viewModel: VerifyPhoneViewModel

    /**
     * Non-null only from startTimerResend until onFinish. The SentCodeFailure branch reads it to
     * decide whether resend may be re-enabled while a countdown is running.
     */
    private var timerResend: CountDownTimer? = null

    /**
     * Assigned true only when a VerifyPhoneSuccess state arrives. Together with a full-length code
     * it gates the confirm button.
     */
    var CAN_SEND_CODE: Boolean = false
    /**
     * Digits collected from the boxes; each box writes or removes its own position (0 to 5)
     * through addAt/removeAt.
     */
    var code: String = ""
    /**
     * Length the collected code must reach before confirm can be enabled.
     */
    val SIZE: Int = 6
    /**
     * Kept so a later VerifyPhoneSuccess, or the retry action itself, can dismiss the indefinite
     * failure snackbar.
     */
    private var snackBarVerifyPhone: Snackbar? = null


    private fun setupObservers() {

        // Observing with the view lifecycle stops delivery once the view is destroyed, so the
        // requireView() calls below run only while a view exists.
        viewModel.uiMutable.observe(viewLifecycleOwner) { state ->
            if (state is VerifyPhoneResult.SentCodeSuccess) {
                // Marks the user held by the activity-scoped model as verified; the safe-call
                // chain skips the write when no user is loaded.
                baseMainViewModel.user.value?.user?.verified_mobile_number = true
                dismissLoadingDialog()
                showPhoneSuccessDialog()
            } else if (state is VerifyPhoneResult.VerifyPhoneSuccess) {
                snackBarVerifyPhone?.dismiss()
                // A code request succeeded, so entering a full code may now enable confirm.
                CAN_SEND_CODE = true
                dismissLoadingDialog()
                // Disables resend and starts the 20-second countdown before resend becomes
                // available again.
                startTimerResend()
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.container),
                    getString(R.string.success_sent_code),
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            } else if (state is VerifyPhoneResult.Loading) {
                showLoadingDialog()
            } else if (state is VerifyPhoneResult.SentCodeFailure) {
                // Resend is re-enabled only when no countdown is running, so a failed submit
                // cannot bypass the resend wait.
                requireView().findViewById<AppCompatTextView>(R.id.resendButton).isEnabled = timerResend == null
                dismissLoadingDialog()
                Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.container),
                    getString(R.string.error_not_sent_code),
                    Snackbar.LENGTH_SHORT
                )
                    .show()
            } else if (state is VerifyPhoneResult.VerifyPhoneFailure) {
                // While the request itself has failed, resend stays off and the retry action on
                // the snackbar is the way to request again.
                requireView().findViewById<AppCompatTextView>(R.id.resendButton).isEnabled = false
                dismissLoadingDialog()
                snackBarVerifyPhone = Snackbar.make(
                    requireView().findViewById<ConstraintLayout>(R.id.container),
                    getString(R.string.error_not_verify_phone),
                    Snackbar.LENGTH_INDEFINITE
                ).setAction(R.string.try_again) {
                    // Retries the same request as the resend button and closes the indefinite
                    // snackbar.
                    viewModel.verifyPhone()
                    snackBarVerifyPhone?.dismiss()
                }
                snackBarVerifyPhone?.show()
            }

        }
    }

    private fun setupUI() {
        // Both actions start disabled: confirm waits for a full code and a successful request, and
        // resend waits for the countdown to finish.
        requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled = false
        requireView().findViewById<AppCompatTextView>(R.id.resendButton).isEnabled = false


        requireView().findViewById<AppCompatEditText>(R.id.codeOneEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The first box has no key listener, so any length other than 1 (for example 0
                    // after its digit is deleted) removes position 0 here.
                    when (s.toString().length) {
                        1 -> {
                            requireView().findViewById<AppCompatEditText>(R.id.codeTwoEdittext)
                                .requestFocus()
                            code = code.addAt(0, s.toString())
                        }
                        else -> {
                            code = code.removeAt(0)
                        }
                    }

                    // Re-evaluated after every change. For example, five digits give length 5 and
                    // confirm stays off; the sixth gives 6 and enables it if CAN_SEND_CODE is
                    // true.
                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE

                }

            })


        // Shared between box two's watcher and its key listener: true means the digit was already
        // removed by one delete press and the box is now empty.
        var codeTwoFlag = false

        requireView().findViewById<AppCompatEditText>(R.id.codeTwoEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    when (s.toString().length) {
                        1 -> {
                            requireView().findViewById<AppCompatEditText>(R.id.codeThreeEdittext)
                                .requestFocus()
                            code = code.addAt(1, s.toString())
                            codeTwoFlag = false
                        }

                    }

                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE
                }

            })



        requireView().findViewById<AppCompatEditText>(R.id.codeTwoEdittext).setOnKeyListener(
            View.OnKeyListener { view, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) {
                    // Any event other than a key press, including key-up, is reported as handled,
                    // so only the press runs the delete logic.
                    return@OnKeyListener true
                }

                // 67 is the delete (backspace) key code
                if (keyCode == 67) {
                    // Two-press delete. Press one (flag false) removes position 1 from code and
                    // sets the flag, while the box erases its own digit. Press two (flag true)
                    // clears the box and returns focus to box one. Typing a digit resets the flag.
                    if (codeTwoFlag) {
                        codeTwoFlag = false
                        requireView().findViewById<AppCompatEditText>(R.id.codeTwoEdittext)
                            .setText("")
                        requireView().findViewById<AppCompatEditText>(R.id.codeOneEdittext)
                            .requestFocus()

                    } else {
                        code = code.removeAt(1)
                        codeTwoFlag = true

                    }
                }

                // Returning false lets the edit text process the key as well, which is what
                // actually erases the visible digit on the first press.
                false
            })

        // Same pattern as box two, for position 2 with focus going back to box two.
        var codeThreeFlag = false
        requireView().findViewById<AppCompatEditText>(R.id.codeThreeEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {

                    when (s.toString().length) {
                        1 -> {

                            requireView().findViewById<AppCompatEditText>(R.id.codeFourEdittext)
                                .requestFocus()
                            code = code.addAt(2, s.toString())
                            codeThreeFlag = false

                        }

                    }



                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE
                }

            })



        // Mirrors box two's delete handling for position 2.
        requireView().findViewById<AppCompatEditText>(R.id.codeThreeEdittext).setOnKeyListener(
            View.OnKeyListener { view, keyCode, event ->


                if (event.action != KeyEvent.ACTION_DOWN) {
                    return@OnKeyListener true
                }

                if (keyCode == 67) {
                    if (codeThreeFlag) {
                        codeThreeFlag = false
                        requireView().findViewById<AppCompatEditText>(R.id.codeThreeEdittext)
                            .setText("")
                        requireView().findViewById<AppCompatEditText>(R.id.codeTwoEdittext)
                            .requestFocus()

                    } else {
                        code = code.removeAt(2)
                        codeThreeFlag = true

                    }
                }

                false
            }
        )


        // Same pattern for position 3.
        var codeFourFlag = false

        requireView().findViewById<AppCompatEditText>(R.id.codeFourEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    when (s.toString().length) {
                        1 -> {
                            requireView().findViewById<AppCompatEditText>(R.id.codeFiveEdittext)
                                .requestFocus()
                            code = code.addAt(3, s.toString())
                            codeFourFlag = false


                        }
                    }


                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE
                }

            })

        // Delete handling for position 3; the second press moves focus to box three.
        requireView().findViewById<AppCompatEditText>(R.id.codeFourEdittext).setOnKeyListener {

                view: View, keyCode: Int, event: KeyEvent ->

            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener true
            }

            if (keyCode == 67) {
                if (codeFourFlag) {
                    codeFourFlag = false
                    requireView().findViewById<AppCompatEditText>(R.id.codeFourEdittext)
                        .setText("")
                    requireView().findViewById<AppCompatEditText>(R.id.codeThreeEdittext)
                        .requestFocus()

                } else {
                    code = code.removeAt(3)
                    codeFourFlag = true

                }
            }

            false
        }

        // Same pattern for position 4.
        var codeFiveFlag = false
        requireView().findViewById<AppCompatEditText>(R.id.codeFiveEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {

                    when (s.toString().length) {
                        1 -> {
                            requireView().findViewById<AppCompatEditText>(R.id.codeSixEdittext)
                                .requestFocus()
                            code = code.addAt(4, s.toString())
                            codeFiveFlag = false
                        }
                    }

                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE
                }

            })

        // Delete handling for position 4; the second press moves focus to box four.
        requireView().findViewById<AppCompatEditText>(R.id.codeFiveEdittext).setOnKeyListener {
                view: View, keyCode: Int, event: KeyEvent ->

            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener true
            }

            if (keyCode == 67) {
                if (codeFiveFlag) {
                    codeFiveFlag = false
                    requireView().findViewById<AppCompatEditText>(R.id.codeFiveEdittext)
                        .setText("")
                    requireView().findViewById<AppCompatEditText>(R.id.codeFourEdittext)
                        .requestFocus()

                } else {
                    code = code.removeAt(4)
                    codeFiveFlag = true

                }
            }

            false
        }


        // Same pattern for the last box, position 5.
        var codeSixFlag = false
        requireView().findViewById<AppCompatEditText>(R.id.codeSixEdittext)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    when (s.toString().length) {
                        1 -> {
                            // As the last box, it stores its digit without moving focus anywhere.
                            code = code.addAt(5, s.toString())
                            codeSixFlag = false
                        }

                    }

                    requireView().findViewById<AppCompatButton>(R.id.confirmButton).isEnabled =
                        code.length == SIZE && CAN_SEND_CODE
                }

            })

        // Delete handling for position 5; the second press moves focus to box five.
        requireView().findViewById<AppCompatEditText>(R.id.codeSixEdittext).setOnKeyListener {
                view: View,
                keyCode: Int,
                event: KeyEvent ->

            if (event.action != KeyEvent.ACTION_DOWN) {
                return@setOnKeyListener true
            }

            if (keyCode == 67) {
                if (codeSixFlag) {
                    codeSixFlag = false
                    requireView().findViewById<AppCompatEditText>(R.id.codeSixEdittext)
                        .setText("")
                    requireView().findViewById<AppCompatEditText>(R.id.codeFiveEdittext)
                        .requestFocus()

                } else {
                    code = code.removeAt(5)
                    codeSixFlag = true

                }
            }

            false
        }



        requireView().findViewById<AppCompatButton>(R.id.confirmButton)?.setOnClickListener {
            // Sends whatever is in code; the button is only enabled when it holds SIZE characters.
            viewModel.sendCode(code)
        }
        requireView().findViewById<AppCompatTextView>(R.id.resendButton)?.setOnClickListener {
            // Requests a new code; success restarts the countdown and failure shows the retry
            // snackbar.
            viewModel.verifyPhone()
        }

        requireView().findViewById<AppCompatButton>(R.id.skipButton)?.setOnClickListener {
            // Leaves the screen without verifying, the same way the success dialog exits.
            activity?.onBackPressed()
        }



    }

    private fun showPhoneSuccessDialog() {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Validación exitosa")
            .setMessage(getString(R.string.message_phone_verified_success))
            .setPositiveButton(
                "Aceptar"
            ) { dialog, which ->
                dialog.dismiss()
                // After verification the screen is left through the activity's back handling.
                activity?.onBackPressed()
            }
            .show()
    }


    private fun startTimerResend() {
        requireView().findViewById<AppCompatTextView>(R.id.resendButton).isEnabled = false
        // 20000 ms total with 1000 ms ticks gives roughly one label update per second.
        timerResend = timer(20000, 1000)
        timerResend?.start()
    }

    /**
     * Whole seconds remaining, truncated, padded to two digits behind a fixed "00:" prefix. For
     * example, 19500 ms gives 19 and "00:19"; 5000 ms gives "00:05".
     */
    internal fun timeString(millisUntilFinished: Long): String {

        return String.format(
            Locale.getDefault(),
            "00:%02d",

            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        )
    }

    private fun timer(length: Long, interval: Long): CountDownTimer {
        return object : CountDownTimer(length, interval) {
            override fun onTick(millisUntilFinished: Long) {
                val initialTime = timeString(millisUntilFinished)
                // Shows the remaining time on the resend control itself while it is disabled.
                requireView().findViewById<AppCompatTextView>(R.id.resendButton).text =
                    "Reenviar (${initialTime})"
            }

            override fun onFinish() {
                // Clearing the reference lets the SentCodeFailure branch enable resend again.
                timerResend = null
                requireView().findViewById<AppCompatTextView>(R.id.resendButton).apply {
                    this.visibility = View.VISIBLE
                    this.isEnabled = true
                    this.text = getString(R.string.send_again)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.rx_fragment_verify_phone_user,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so the timer does not keep updating after the fragment is destroyed.
        timerResend?.cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Everything below, including setupUI and setupObservers, runs only when the fragment is
        // attached to an activity.
        this.activity?.let {
            baseMainViewModel =
                ViewModelProvider(it, ViewModelLoadFactory(it))
                    .get(BaseMainViewModel::class.java)
            baseMainViewModel.setToolbarState(
                ToolbarStateSealed.TextCollapsed("Información"))


            // Scoped to this fragment, so the model and its last state survive configuration
            // changes while the fragment is retained.
            viewModel =
                ViewModelProvider(this, ViewModelLoadFactory(requireContext())).get(
                    VerifyPhoneViewModel::class.java
                )

            // An existing state means a request was already made for this model, so recreating the
            // view does not request a second code.
            if (viewModel.uiMutable.value == null) {
                viewModel.verifyPhone()
            }


            // Listeners are installed first, then observers; LiveData delivers states only once
            // the view lifecycle is started.
            setupUI()
            setupObservers()
        }
    }
}
