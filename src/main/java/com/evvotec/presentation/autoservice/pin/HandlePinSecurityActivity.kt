/*
 * An Android screen that creates or changes a six-digit security PIN. The intent's mode extra
 * decides the flow. In create mode the digits come from an on-screen keypad into the shared code
 * field. In modify mode the user types the current PIN twice into text fields; the view model's
 * Success result then reconfigures the same screen, through setupUI, to take the new PIN twice.
 * setupObservers turns every view model result into showing or dismissing the loading dialog, a
 * success dialog or a warning.
 */
package com.evvotec.presentation.autoservice.pin

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.evvotec.R
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.dialogs.MessageDialog
import com.evvotec.presentation.autoservice.helper.KeyBoardUtils
import com.evvotec.presentation.autoservice.helper.PINSecurityUpdate
import com.evvotec.presentation.autoservice.helper.PinSecurityResult
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.util.encrypt
import com.evvotec.util.removeLastChar
import kotlinx.android.synthetic.main.rx_activity_handle_pin_security.*

class HandlePinSecurityActivity : RxBaseActivity() {

    companion object {
        const val CONFIRM_NEW_PIN = "confirm_new_pin"
        const val MODIFY_PIN = "modify_pin"
        const val CREATE_PIN = "create_pin"

        const val MODE_PIN = "mode"

        /**
         * Required PIN length, checked both by the keypad and by validatePINInput.
         */
        private const val SIZE = 6
    }

    private lateinit var viewModel: PinSecurityViewModel
    // Digits typed on the keypad in create mode; only encrypt() of it is ever shown, and it is
    // what createPinSecurity receives.
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rx_activity_handle_pin_security)
        viewModel =
            ViewModelProvider(this, ViewModelLoadFactory(this)).get(PinSecurityViewModel::class.java)

        val mode = intent.extras?.getString(MODE_PIN)

        // The intent must carry a MODE_PIN extra, or the non-null assertion throws; a value
        // matching no branch of setupUI leaves the inflated layout unconfigured.
        setupUI(mode = mode!!)
        setupToolbar()
        setupObservers()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setupObservers() {
        // Success is the only result that changes the screen's mode, moving it to new-PIN entry;
        // the create and update results just show the success dialog, and an Error without a
        // message falls back to a fixed warning text.
        viewModel.uiMutable.observe(this) {
            if (it is PinSecurityResult.Success) {
                dismissLoadingDialog()
                setupUI(mode = CONFIRM_NEW_PIN)
            } else if (it is PinSecurityResult.Loading) {
                showLoadingDialog()
            } else if (it is PinSecurityResult.UpdatePINSuccess) {
                dismissLoadingDialog()
                showCreatePinSecuritySucces(it.message)
            } else if (it is PinSecurityResult.CreatePINSuccess) {
                dismissLoadingDialog()
                showCreatePinSecuritySucces(it.message)
            } else if (it is PinSecurityResult.Error) {
                dismissLoadingDialog()
                showDialogMessage("Advertencia",
                    it.message ?: "Lo sentimos, no ha sido posible procesar la solicitud") {
                }
            }
        }
    }

    private fun setupPINSecurityKeyboard() {
        val keys = KeyBoardUtils.generateKeyBoard()

        val listNumeroButtons = mutableListOf<AppCompatButton>().apply {
            add(oneButton)
            add(twoButton)
            add(threeButton)
            add(fourButton)
            add(fiveButton)
            add(sixButton)
            add(sevenButton)
            add(eightButton)
            add(nineButton)
            add(tenButton)
        }

        // Button labels and the digits they append both come from the first element of each pair
        // in keys, so the keypad order follows that list. Taps stop adding once code reaches SIZE:
        // after six taps createButton is enabled and a seventh tap is ignored.
        for (index in 0 until 10) {
            listNumeroButtons[index].text = keys[index].first.toInt().toString()
            listNumeroButtons[index].setOnClickListener {
                if (code.length != SIZE) {
                    code = "$code${keys[index].first.toInt()}"
                    codeTextview.text = code.encrypt()
                    createButton.isEnabled = code.length == SIZE
                }
            }
        }

        // Deleting from an empty code does nothing; removing one digit from a full code disables
        // createButton again.
        deleteButton.setOnClickListener {
            if (code.isNotEmpty()) {
                code = code.removeLastChar()
                codeTextview.text = code.encrypt()
                createButton.isEnabled = code.length == SIZE
            }
        }
    }

    private fun setupToolbar() {
        // Density converts the 14 dp title margin below into pixels, e.g. density 2.0 gives a 28
        // px margin.
        val density = resources.displayMetrics.density
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        toolbar?.visibility = View.VISIBLE
        app_bar?.setExpanded(false, false)
        toolbar?.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.primary))
        collapsing_toolbar_layout.setContentScrim(ContextCompat.getDrawable(applicationContext,
            R.color.primary))

        // The scrolling behaviour is attached only when content sits in a CoordinatorLayout;
        // otherwise the safe cast yields null and nothing is set.
        val layoutParams = content?.layoutParams as? CoordinatorLayout.LayoutParams
        layoutParams?.behavior = AppBarLayout.ScrollingViewBehavior()
        content?.requestLayout()

        view_only_title.background =
            ContextCompat.getDrawable(applicationContext, R.color.primary)
        view_only_title?.visibility = View.VISIBLE
        collapsing_toolbar_layout?.expandedTitleGravity = Gravity.BOTTOM
        collapsing_toolbar_layout?.setExpandedTitleMarginBottom((14 * density).toInt())
        collapsing_toolbar_layout?.title = "PIN de seguridad"
        collapsing_toolbar_layout.setCollapsedTitleTextColor(ContextCompat.getColor(this,
            R.color.white))
        collapsing_toolbar_layout.setExpandedTitleColor(ContextCompat.getColor(this, R.color.white))
        // Tints the up arrow white so it matches the title colours set above.
        val upArrow: Drawable? = toolbar.navigationIcon
        if (upArrow != null) {
            upArrow.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this,
                R.color.white), PorterDuff.Mode.SRC_ATOP)
            toolbar.navigationIcon = upArrow
        }
    }

    // Called from onCreate and again on each Success result. CONFIRM_NEW_PIN changes only texts
    // and the listener, so the visibility settings made by MODIFY_PIN carry over.
    private fun setupUI(mode: String) {
        when (mode) {
            MODIFY_PIN -> {
                inputPINView.visibility = View.VISIBLE
                tv_title.text = resources.getString(R.string.currentPinSecurity)
                tv_title.setTextColor(resources.getColor(R.color.primary))
                tv_inputLabel.text = resources.getString(R.string.inputCurrentPin)
                tv_confirmInputLabel.text = resources.getString(R.string.inputAgainCurrentPint)
                et_pin.setText("")
                et_confirmPin.setText("")
                tv_subtitle.visibility = View.GONE
                view_pin.visibility = View.GONE
                divider.visibility = View.GONE
                createButton.text = resources.getString(R.string.continueStep)
                // setOnClickListener replaces any earlier listener, so after the switch to
                // CONFIRM_NEW_PIN the same button calls updatePinSecurity instead of
                // validatePinSecurity.
                createButton.setOnClickListener {
                    if (validatePINInput()) {
                        viewModel.validatePinSecurity(et_pin.text.toString())
                    }
                }
            }

            CONFIRM_NEW_PIN -> {
                tv_title.text = resources.getString(R.string.newPinSecurity)
                tv_inputLabel.text = resources.getString(R.string.inputNewSecurityPin)
                tv_confirmInputLabel.text = resources.getString(R.string.confirmInputNewSecurityPin)
                // Clearing both fields makes the user type the new PIN instead of resubmitting the
                // current one.
                et_pin.setText("")
                et_confirmPin.setText("")
                createButton.text = resources.getString(R.string.modify)
                createButton.setOnClickListener {
                    if (validatePINInput()) {
                        viewModel.updatePinSecurity(et_pin.text.toString(), PINSecurityUpdate.UPDATE)
                    }
                }
            }

            // In create mode there is no confirmation field. The button starts disabled, the
            // keypad enables it at six digits, and code is sent as typed.
            CREATE_PIN -> {
                createButton.isEnabled = false
                setupPINSecurityKeyboard()
                createButton.setOnClickListener {
                    viewModel.createPinSecurity(code)
                }
            }
        }
    }

    // Used for both create and update success; the dialog shows the view model's message with the
    // success icon.
    private fun showCreatePinSecuritySucces(message: String) {
        MessageDialog.newInstance(R.drawable.ic_pay_success,
            message,
            withDuration = false,
            withClose = true).show(supportFragmentManager, "MessageDialog")
    }

    // Accepts only when both fields hold exactly SIZE characters and match. "123456" with "12345"
    // fails the length check first, so the user sees the length warning, not the mismatch one.
    // "123456" with "123457" reaches the mismatch warning.
    private fun validatePINInput(): Boolean {
        val confirmPin = et_confirmPin.text.toString()
        val pin = et_pin.text.toString()

        return if ((pin.length != SIZE) or (confirmPin.length != SIZE)) {
            showDialogMessage("Advertencia",
                "Debe ingresar su PIN de seguridad correctamente") {
            }
            false
        } else if (pin != confirmPin) {
            showDialogMessage("Advertencia",
                "Los PINES de seguridad ingresados no coinciden.") {
            }
            false
        } else {
            true
        }
    }
}
