/*
 * Builds the account menu screen. On view creation it gets two view models scoped to the activity,
 * shows or hides menu rows, and wires each row to a navigation action or an activity. It also
 * observes the logout state and the benefit program. Rows for coupons, payment cards and
 * transactions go through navigateWithUserDataVerification, which hands the verify-mail and
 * verify-phone actions, with the user's verified flags, to the inherited
 * checkVerificationUserDataAndNavigate. Logout asks for the messaging token, then has
 * MenuViewModel either unsubscribe or close the session, and the state observer shows a blocking
 * dialog until SUCCESS or ERROR. drawLevel renders the level card and its two-part progress bar
 * from BenefitProgram data.
 */
package com.evvotec.presentation.menu

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.application.BederrApp
import com.evvotec.models.BenefitProgram
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ProgramSealed
import com.evvotec.presentation.UserStatus
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.InfoType
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.presentation.load_information.complete_info.CompleteInfoFragment
import com.evvotec.util.GeneralState
import com.evvotec.util.textStyle
import com.evvotec.view.areas.activities.ListCountryWithAreasActivity
import com.evvotec.view.common.WebActivity

/**
 * The host activity must be a BaseMainActivity, because the logout observer casts activity to it
 * on SUCCESS and ERROR.
 */
class MenuFragment : RxBaseFragment() {

    private lateinit var menuViewModel: MenuViewModel
    private lateinit var baseMainViewModel: BaseMainViewModel
    /**
     * Holds the non-cancelable progress dialog created while logout is LOADING; it is dismissed
     * only if it is still showing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Set to the user's email, or "no_user", at the end of onViewCreated. Click handlers read it
     * at click time, so the analytics events get the filled value.
     */
    private var userId: String = ""

    /**
     * A null program leaves the card untouched. Otherwise the card is made visible and one of
     * three layouts is chosen from selectLevel and nextLevel.
     */
    private fun drawLevel(selectProgram: BenefitProgram?) {
        selectProgram?.let { program ->
            requireView().findViewById<MaterialCardView>(R.id.levelCardview).visibility = View.VISIBLE
            // Both levels are known: the card shows the current and next level titles and a bar
            // split by progress toward the next level's points.
            if (selectProgram.selectLevel != null && program.nextLevel != null) {
                val infoTextview = requireView().findViewById<AppCompatTextView>(R.id.infoTextview)
                infoTextview.text = textStyle(
                    "Nivel Actual: ${program.selectLevel?.title}\n" +
                            "Siguiente Nivel:  ${program.nextLevel?.title}",
                    ResourcesCompat.getFont(requireContext(), R.font.open_sans_semibold)
                )

                val pointsTextview = requireView().findViewById<AppCompatTextView>(R.id.pointsTextview)
                pointsTextview.text = "${program.points}/${program.nextLevel?.points ?: 0} pts."

                // One point is worth 100 / nextLevel.points percent. For example, 50 points toward
                // a 200-point level gives 0.5 * 50 = 25, so the bar gets weights 25 and 75. If
                // nextLevel.points is null, the divisor falls back to 1.
                val percent: Float = 100f / (program.nextLevel?.points ?: 1)
                val result = percent * program.points.toFloat()
                val positivePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_positive)
                // Both bar parts have zero width and a height of 40, so their share of the row
                // comes only from the weights result and 100 - result.
                val lyParamsPositive = LinearLayout.LayoutParams(0, 40, result)
                positivePercent.layoutParams = lyParamsPositive

                val negativePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_negative)
                val lyParamsNegative = LinearLayout.LayoutParams(0, 40, 100 - result)
                negativePercent.layoutParams = lyParamsNegative
            } else if (selectProgram.selectLevel != null && program.nextLevel == null) {
                val infoTextview = requireView().findViewById<AppCompatTextView>(R.id.infoTextview)
                infoTextview.text = textStyle(
                    "Nivel Actual: ${program.selectLevel?.title}",
                    ResourcesCompat.getFont(requireContext(), R.font.open_sans_semibold)
                )

                val positivePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_positive)
                val lyParamsPositive = LinearLayout.LayoutParams(0, 40, 1f)
                positivePercent.layoutParams = lyParamsPositive

                val negativePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_negative)
                val lyParamsNegative = LinearLayout.LayoutParams(0, 0, 0f)
                negativePercent.layoutParams = lyParamsNegative

                val pointsTextview = requireView().findViewById<AppCompatTextView>(R.id.pointsTextview)
                pointsTextview.text = "${program.points} pts."
            } else {
                val infoTextview = requireView().findViewById<AppCompatTextView>(R.id.infoTextview)
                infoTextview.text = "Debes realizar consumos para asignarte un nivel"

                val positivePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_positive)
                val lyParamsPositive = LinearLayout.LayoutParams(0, 0, 0f)
                positivePercent.layoutParams = lyParamsPositive

                val negativePercent = requireView().findViewById<LinearLayout>(R.id.view_percent_negative)
                val lyParamsNegative = LinearLayout.LayoutParams(0, 40, 1f)
                negativePercent.layoutParams = lyParamsNegative

                val pointsTextview = requireView().findViewById<AppCompatTextView>(R.id.pointsTextview)
                pointsTextview.text = "--/--"
            }
        }
    }

    private fun setupUI() {

        // Row visibility here depends on which BederrApp constant the fixed identifier maps to.
        // Other values leave the layout defaults.
        when (BederrApp.from("com.repsol.repsolyou")) {
            BederrApp.REPSOL -> {
                requireView().findViewById<LinearLayout>(R.id.ganarPuntosLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_my_id).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_coupons).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_edit_profile).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_edit_password).visibility = View.VISIBLE
                // The card and transaction rows appear only when the shared view model's
                // flagAutoservice is set.
                if (baseMainViewModel.flagAutoservice) {
                    requireView().findViewById<LinearLayout>(R.id.ll_add_cards).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_transactions).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_add_cards).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ll_transactions).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.ll_terms_and_conditions).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_privacy_politics).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_faq).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.ll_close_session).visibility = View.VISIBLE

            }

            else -> {}
        }

        val ganarPuntosLayout = requireView().findViewById<LinearLayout>(R.id.ganarPuntosLayout)
        ganarPuntosLayout.setOnClickListener {}
        val tvVersion = requireView().findViewById<TextView?>(R.id.tv_version)
        tvVersion?.text = "Versión 1.9.24"

        val llCloseSession = requireView().findViewById<LinearLayout?>(R.id.ll_close_session)
        llCloseSession?.setOnClickListener {
            // Logout first needs the messaging token. A successful task unsubscribes with that
            // token, and a canceled task closes the session directly.
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // A null token result is passed on as an empty string rather than skipping
                        // the unsubscribe.
                        menuViewModel.unsubscribeNotification(task.result ?: "")
                    } else if (task.isCanceled) {
                        menuViewModel.closeSession()
                    }
                }
                .addOnFailureListener {
                    // A failed task is neither successful nor canceled, so the complete listener
                    // does nothing and this listener closes the session instead.
                    menuViewModel.closeSession()
                }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_edit_profile).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToProfileFragment()
            navigateTo(action)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_edit_password).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToPasswordFragment()
            navigateTo(action)
        }

        // FAQ stays hidden whatever the branch above set, though its click handler is still
        // attached.
        requireView().findViewById<LinearLayout>(R.id.ll_faq).apply {
            visibility = View.GONE
            setOnClickListener {
                startActivity(Intent(requireContext(), WebActivity::class.java).apply {
                    putExtra("title", "")
                    putExtra("url", "https://faq.example/faqs")
                })
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_cities).setOnClickListener {
            startActivity(Intent(requireContext(), ListCountryWithAreasActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.ll_terms_and_conditions).setOnClickListener {
            val action =
                MenuFragmentDirections.actionMenuFragmentToInfoSiteFragment(
                    "Terminos y condiciones",
                    InfoType.TERMS_AND_CONDITIONS
                )
            navigateTo(action)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_privacy_politics).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToInfoSiteFragment(
                "Políticas de privacidad",
                InfoType.POLITICS
            )
            navigateTo(action)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_coupons).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToCouponsFragment()
            // Coupons need verified user data. The CLICK_MY_COUPONS event is passed as the
            // callback to the verification helper rather than logged here.
            navigateWithUserDataVerification(action) {
                firebaseLogEvent("CLICK_MY_COUPONS", "menu", userId)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_add_cards).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToCompleteInformationFragment(
                true,
                CompleteInfoFragment.CompleteInfoFrom.PAYMENT_OPTIONS
            )
            navigateWithUserDataVerification(action)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_my_id).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuFragmentToCompleteInformationFragment(
                true,
                CompleteInfoFragment.CompleteInfoFrom.ID_CLIENT
            )
            // The ID row uses plain navigateTo, so it skips the email and phone checks.
            navigateTo(action) {
                firebaseLogEvent("CLICK_ID", "menu", userId)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_transactions).setOnClickListener {
            val action = MenuFragmentDirections.actionMenuToTransactionHistoryFragment()
            navigateWithUserDataVerification(action) {
                firebaseLogEvent("CLICK_TRANSACTIONS", "menu", userId)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_delete_account).setOnClickListener {
            // Navigates by destination id and pops back to menuFragment.
            navigateTo(R.id.deleteAccountFragment, popUpTo = R.id.menuFragment)
        }

    }

    //region ========================================================================= FUNCTIONS
    private fun navigateWithUserDataVerification(
        destination: NavDirections,
        firebaseEvent: () -> Unit = {}
    ) {
        // Each Pair couples a verification screen with the current flag from BaseMainViewModel.
        // The flags are read when the row is clicked, not when the listener is set up.
        checkVerificationUserDataAndNavigate(
            Pair(
                MenuFragmentDirections.actionMenuFragmentToVerifyMailUserFragment(),
                baseMainViewModel.isVerifiedEmailUser()
            ),
            Pair(
                MenuFragmentDirections.actionMenuFragmentToVerifyPhoneUserFragment(),
                baseMainViewModel.isVerifiedMobileUser()
            ),
            destination,
            firebaseEvent
        )
    }
    //endregion

    //region ===================================================================== OBSERVERS
    @SuppressLint("SetTextI18n")
    private fun setupObservers() {
        // Drives the logout feedback: LOADING shows the dialog, and SUCCESS and ERROR both dismiss
        // it and call openBaseMainActivity on the host, so a failed logout ends on the same
        // screen. Null states and other values are ignored.
        menuViewModel.state.observe(viewLifecycleOwner) { state ->
            state?.let {
                when (it) {
                    GeneralState.LOADING -> {
                        // Each LOADING value builds a new dialog and overwrites the reference, so
                        // only the latest one can be dismissed later.
                        dialog = MaterialAlertDialogBuilder(requireContext())
                            .setTitle(getString(R.string.menu_hamburger_close_session))
                            .setMessage(getString(R.string.text_load) + "...")
                            .setCancelable(false)
                            .show()
                    }
                    GeneralState.SUCCESS -> {
                        if (dialog?.isShowing == true) dialog?.dismiss()
                        (activity as BaseMainActivity).openBaseMainActivity()
                    }
                    GeneralState.ERROR -> {
                        if (dialog?.isShowing == true) dialog?.dismiss()
                        (activity as BaseMainActivity).openBaseMainActivity()
                    }

                    else -> {}
                }
            }
        }

        // When SHOW_LEVEL is off, the level card is hidden and benefitProgram is not observed at
        // all.
        if (BuildConfig.SHOW_LEVEL) {
            baseMainViewModel.benefitProgram.observe(viewLifecycleOwner) { state ->
                if (state is ProgramSealed.Loading) {
                    // Loading and Success both draw from state.program. Any other state leaves the
                    // card as last drawn.
                    drawLevel(state.program)
                } else if (state is ProgramSealed.Success) {
                    drawLevel(state.program)
                }
            }
        } else {
            requireView().findViewById<MaterialCardView>(R.id.levelCardview).visibility = View.GONE
        }
    }
    //endregion

    //region =================================================================== FRAGMENT LIFECYCLE
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.rx_fragment_menu, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached activity, nothing is set up and both lateinit view models stay
        // unassigned, which onResume relies on having been done.
        activity?.let { activityNotNull ->
            baseMainViewModel = ViewModelProvider(
                activityNotNull,
                ViewModelLoadFactory(activityNotNull)
            )[BaseMainViewModel::class.java]
            baseMainViewModel.showToolbar()
            baseMainViewModel.visibleBottomMenu(true)
            // Requests a fresh program; the result reaches drawLevel through the benefitProgram
            // observer.
            baseMainViewModel.updateProgram()
            menuViewModel = ViewModelProvider(
                activityNotNull,
                ViewModelLoadFactory(requireContext())
            )[MenuViewModel::class.java]
            // setupUI reads baseMainViewModel.flagAutoservice and the observers use menuViewModel,
            // so both calls must come after the view models are assigned.
            setupUI()
            setupObservers()
            // The user value is cast to a nullable UserStatus, so a missing user or email falls
            // back to "no_user" for analytics.
            userId = (baseMainViewModel.user.value as UserStatus?)?.user?.email ?: "no_user"
        }
    }

    /**
     * Runs again whenever the screen comes back, restoring the toolbar and bottom menu and asking
     * MenuViewModel to refresh the user.
     */
    override fun onResume() {
        super.onResume()
        baseMainViewModel.showToolbar()
        baseMainViewModel.visibleBottomMenu(true)
        menuViewModel.updateUserRepsol()
    }
    // endregion ______________________________________________________________________________
}
