/*
 * Collects a six-digit PIN on an on-screen keypad and sends it to PinSecurityViewModel, either for
 * validation or, after the user taps the forgot-PIN link, as a recovery update. onCreate sets up
 * the toolbar from the EXTRA_TITLE extra, starts a five-minute countdown and the keypad handlers,
 * builds six dot indicators and then observes the view model's uiMutable stream. Key presses grow
 * the shared code string and redraw the dots. View-model results either finish the screen or clear
 * the code and dots for another try. When the countdown ends, a dialog appears whose button closes
 * the screen.
 */
package com.evvotec.presentation.qr

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.evvotec.R
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.autoservice.helper.KeyBoardUtils
import com.evvotec.presentation.autoservice.helper.PINSecurityUpdate
import com.evvotec.presentation.autoservice.helper.PinSecurityResult
import com.evvotec.presentation.autoservice.pin.PinSecurityViewModel
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.util.removeLastChar
import kotlinx.android.synthetic.main.rx_activity_enter_pin.*

class EnterPinSecurityActivity : RxBaseActivity() {

    // Assigned in startTimer, which setupUI calls. It is cancelled on success and in onDestroy, so
    // onFinish cannot show a dialog over a finished screen.
    private lateinit var timer: CountDownTimer

    private lateinit var viewModel: PinSecurityViewModel
    // When true, typing the sixth digit no longer triggers validation. The PIN is then sent only
    // by btn_next, as a RECOVER update.
    var isRecoverPinSecurity = false

    // Digits entered so far, never longer than SIZE. Its length decides how many dots are active.
    private var code: String = ""
    private val SIZE = 6
    private val NUMBER_ATTEMPTS = 3
    private var CONT_ATTEMPTS = 1
    // Countdown length in milliseconds: 300000 / 1000 = 300 seconds, which is five minutes.
    private val TIME = 300000L

    // Kept so onDestroy can dismiss the time-out dialog if the activity goes away while the dialog
    // is open.
    private var dialog: AlertDialog? = null

    // Redraws the dots. With reset false, children below limit are active and the rest inactive;
    // for example, limit 4 lights dots 0–3 and leaves 4–5 dim. With reset true, every dot is
    // inactive whatever limit is. Every child of containerLinearlayout is cast to ImageView, so
    // the container must hold only the dots added by setupCodeIndicator.
    private fun setCodeIndicator(limit: Int, reset: Boolean) {
        val childs = containerLinearlayout.childCount
        repeat(childs) {
            val imageView = containerLinearlayout.getChildAt(it) as ImageView
            if (!reset) {
                if (it < limit) {
                    imageView.setImageDrawable(getDrawable(R.drawable.rx_point_active))
                } else {
                    imageView.setImageDrawable(getDrawable(R.drawable.rx_point_inactive))
                }
            } else {
                imageView.setImageDrawable(getDrawable(R.drawable.rx_point_inactive))
            }
        }
    }

    private fun setupCodeIndicator() {
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // setMargins takes pixels, so the gap is 10 px on each side regardless of screen density.
        // The one params object is shared by all six dots.
        layoutParams.setMargins(10, 0, 10, 0)

        // Adds one dot per PIN digit, all starting inactive.
        repeat(SIZE) {
            val imageView = ImageView(this)
            imageView.setImageDrawable(getDrawable(R.drawable.rx_point_inactive))
            imageView.layoutParams = layoutParams
            containerLinearlayout.addView(imageView)
        }
    }

    private fun setupObservers() {
        // Drives the screen from view-model state. Loading only shows the progress dialog.
        viewModel.uiMutable.observe(this) {
            when (it) {
                is PinSecurityResult.Loading -> showLoadingDialog()
                is PinSecurityResult.Success -> {
                    timer.cancel()
                    dismissLoadingDialog()
                    // Only plain validation returns RESULT_OK to the caller. The recovery path
                    // below finishes without setting a result.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is PinSecurityResult.UpdatePINSuccess -> {
                    timer.cancel()
                    dismissLoadingDialog()
                    finish()
                }
                is PinSecurityResult.Error -> {
                    // Clearing the code and all dots lets the user type a fresh six digits. The
                    // countdown keeps running.
                    code = ""
                    setCodeIndicator(0, true)
                    dismissLoadingDialog()
                    showDialogMessage(
                        "Advertencia",
                        it.message
                            ?: "Lo sentimos, no ha sido posible validar su PIN de seguridad.",
                    ) {
                    }
                }
                else -> {}
            }
        }
    }

    private fun setupUI() {

        startTimer()

        // Each button's label is the first component of the matching generateKeyBoard entry,
        // converted to an integer. The same value is appended to code when that button is pressed.
        val simpleTextButtons = KeyBoardUtils.generateKeyBoard()
        val buttons = mutableListOf(
            oneButton,
            twoButton,
            threeButton,
            fourButton,
            fiveButton,
            sixButton,
            sevenButton,
            eightButton,
            nineButton,
            tenButton,
        )
        // Exactly ten digit buttons are set up, so generateKeyBoard must return at least ten
        // entries.
        repeat(10) { index ->
            buttons[index].text = simpleTextButtons[index].first.toInt().toString()
            buttons[index].setOnClickListener {
                // Presses after the sixth digit are ignored.
                if (code.length != SIZE) {
                    code += simpleTextButtons[index].first.toInt().toString()
                    val limit = code.length
                    setCodeIndicator(limit, false)
                    // Validation fires automatically on the sixth digit, but only outside recovery
                    // mode.
                    if (code.length == SIZE && !isRecoverPinSecurity) {
                        viewModel.validatePinSecurity(code)
                    }
                }
            }
        }

        deleteButton.setOnClickListener {
            // Does nothing when no digit has been typed yet.
            if (code.isNotEmpty()) {
                code = code.removeLastChar()
                setCodeIndicator(code.length, false)
            }
        }

        // Switches the screen into recovery mode. It reveals btn_next and the forgot-PIN hint,
        // hides this link, retitles the screen, and sets isRecoverPinSecurity so a completed code
        // is no longer validated. Digits already typed are kept.
        tv_forgotPassword.setOnClickListener {
            findViewById<AppCompatButton>(R.id.btn_next).setVisibility(View.VISIBLE)
            findViewById<AppCompatTextView>(R.id.tv_forgotPassword).setVisibility(View.GONE)

            findViewById<AppCompatTextView>(R.id.tv_info_forgot_pin).setVisibility(View.VISIBLE)

            findViewById<AppCompatTextView>(R.id.tv_title).setText(
                resources.getString(
                    R.string.restorePIN,
                ),
            )
            isRecoverPinSecurity = true
        }

        btn_next.setOnClickListener {
            // Sends only a complete six-digit code. A shorter code is ignored without any message.
            if (code.length == SIZE) {
                viewModel.updatePinSecurity(code, PINSecurityUpdate.RECOVER)
            }
        }
    }

    @SuppressLint("CheckResult")
    internal fun showAttemptsLimit(title: String, message: String) {
        // Stored in the field so onDestroy can dismiss it. Its accept button closes both the
        // dialog and the activity. The lambda's dialog parameter is the DialogInterface, not the
        // field.
        dialog = MaterialAlertDialogBuilder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Aceptar") { dialog, which ->
                dialog.dismiss()
                finish()
            }.show()
    }

    private fun startTimer() {
        // Ticks every second for TIME milliseconds, but only onFinish does any work.
        timer = timer(
            TIME,
            1000,
        ).start()
    }

    private fun timer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            /**
             * Left empty, so no remaining time is displayed.
             */
            override fun onTick(millisUntilFinished: Long) {
            }

            // Callback function, fired
            // when the time is up
            override fun onFinish() {
                showAttemptsLimit(
                    "Advertencia",
                    "Su tiempo máximo para introducir el PIN ha expirado.",
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.rx_activity_enter_pin)

        // ViewModelLoadFactory builds the view model with this activity as its argument.
        // ViewModelProvider keeps the same instance across configuration changes.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(this))[PinSecurityViewModel::class.java]

        // A missing EXTRA_TITLE finishes the activity, but onCreate still goes on to set up the
        // keypad and observers.
        intent.getStringExtra(EXTRA_TITLE)?.let {
            setupToolbar(it)
        } ?: finish()

        // setupUI starts the countdown here, so the timer field is assigned before onDestroy or
        // the observers can cancel it.
        setupUI()
        setupCodeIndicator()
        setupObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog before the window goes away avoids a leaked window. Cancelling the
        // timer stops onFinish from firing after destruction.
        dialog?.dismiss()
        timer.cancel()
    }
    override fun onSupportNavigateUp(): Boolean {
        // Closes without calling setResult, so the caller receives the default RESULT_CANCELED.
        finish()
        return true
    }

    // Turns the collapsing app bar into a fixed, collapsed bar in the primary colour, with a white
    // title and a white up arrow, titled with the given text.
    fun setupToolbar(title: String) {
        val density = resources.displayMetrics.density

        // Must run before supportActionBar is read below. The !! relies on the layout's toolbar
        // making supportActionBar non-null.
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            visibility = View.VISIBLE
        }

        // Collapsed without animation, so the screen opens with the bar already closed.
        findViewById<AppBarLayout?>(R.id.app_bar)?.setExpanded(false, false)
        findViewById<Toolbar>(R.id.toolbar)?.apply {
            setBackgroundColor(
                ContextCompat.getColor(
                    applicationContext,
                    R.color.primary,
                ),
            )
        }

        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).apply {
            setContentScrim(
                ContextCompat.getDrawable(
                    applicationContext,
                    R.color.primary,
                ),
            )
        }

        (findViewById<CoordinatorLayout>(R.id.content)?.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
            // Makes the content sit below the app bar and scroll with it. The requestLayout call
            // below applies the new behaviour.
            behavior = AppBarLayout.ScrollingViewBehavior()
        }
        findViewById<CoordinatorLayout>(R.id.content)?.requestLayout()

        findViewById<View>(R.id.view_only_title).apply {
            background =
                ContextCompat.getDrawable(applicationContext, R.color.primary)
            visibility = View.VISIBLE
        }

        findViewById<CollapsingToolbarLayout?>(R.id.collapsing_toolbar_layout)?.apply {
            expandedTitleGravity = Gravity.BOTTOM
            // Converts 14 dp to pixels; for example, density 2.0 gives 28 px.
            expandedTitleMarginBottom = (14 * density).toInt()
            this.title = title
        }

        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout).apply {
            setCollapsedTitleTextColor(
                ContextCompat.getColor(
                    this@EnterPinSecurityActivity,
                    R.color.white,
                ),
            )
            setExpandedTitleColor(
                ContextCompat.getColor(
                    this@EnterPinSecurityActivity,
                    R.color.white,
                ),
            )
        }

        // The up arrow exists only after setDisplayHomeAsUpEnabled above. It is tinted white with
        // SRC_ATOP and then set back on the toolbar.
        val upArrow = findViewById<Toolbar>(R.id.toolbar).navigationIcon
        if (upArrow != null) {
            upArrow.colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(
                    this@EnterPinSecurityActivity,
                    R.color.white,
                ),
                PorterDuff.Mode.SRC_ATOP,
            )
            findViewById<Toolbar>(R.id.toolbar).navigationIcon = upArrow
        }
    }

    companion object {
        /**
         * Intent extra key for the screen title. Without this extra, the activity finishes.
         */
        const val EXTRA_TITLE = "title"
    }
}
