/*
 * Runs a two-step account deletion screen backed by the activity-scoped BaseMainViewModel. In the
 * first step the action button stays disabled until both consent checkboxes are ticked, and
 * pressing it asks the view model to delete the account. The view model's deleteAccount LiveData
 * then shows a loading dialog and, on success, switches to the second step. There the same button
 * logs out through BaseMainActivity. Because the view model comes from the activity's
 * ViewModelProvider, this fragment shares the same instance with the activity.
 */
package com.evvotec.presentation.user.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.evvotec.R
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.DeleteAccountResult
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment

class DeleteAccountFragment : RxBaseFragment() {

    /**
     * The two steps of the screen; setupUI uses the value both to lay out the views and to choose
     * what the action button does.
     */
    enum class TYPE_VIEW {
        FIRST,
        SECOND
    }

    /**
     * Assigned only in onViewCreated when an activity is attached; onResume reads it, so it relies
     * on that assignment having happened first.
     */
    private lateinit var baseMainViewModel: BaseMainViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.rx_fragment_delete_account, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            val factory = ViewModelLoadFactory(it)
            baseMainViewModel = ViewModelProvider(it, factory).get(BaseMainViewModel::class.java)

           // Runs before the checkbox listeners are set, so the button starts disabled with the
           // confirm text until both boxes are ticked.
           setupUI(TYPE_VIEW.FIRST)
            setupObservers()

            // The button is enabled only when both boxes are checked: ticking the first while the
            // second is unchecked gives false, and unticking either one disables it again.
            requireView().findViewById<CheckBox>(R.id.deleteAccountFirstFirstCheckBox).setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<Button>(R.id.deleteAccountActionButton).isEnabled =
                    (isChecked && requireView().findViewById<CheckBox>(R.id.deleteAccountFirstSecondCheckBox).isChecked)
            }

            requireView().findViewById<CheckBox>(R.id.deleteAccountFirstSecondCheckBox).setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<Button>(R.id.deleteAccountActionButton).isEnabled =
                    (isChecked && requireView().findViewById<CheckBox>(R.id.deleteAccountFirstFirstCheckBox).isChecked)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        baseMainViewModel.showToolbar()
    }

    private fun setupObservers() {
        // Observed with viewLifecycleOwner, so updates stop when the fragment's view is destroyed
        // and resume for a recreated view.
        baseMainViewModel.deleteAccount.observe(viewLifecycleOwner) {
            when (it) {
                is DeleteAccountResult.ShowLoading -> {
                    showLoadingDialog()
                }
                is DeleteAccountResult.ShowSuccess -> {
                    dismissLoadingDialog()
                    setupUI(TYPE_VIEW.SECOND)
                }
                is DeleteAccountResult.ShowError -> {
                    // On error only the loading dialog is closed; the first step stays visible
                    // with its click listener, so the user can try again.
                    dismissLoadingDialog()
                }
            }
        }
    }

    /**
     * Every call also replaces the button's click listener, so the button always performs the
     * action of the step last shown.
     */
    private fun setupUI(typeView: TYPE_VIEW) {
        when (typeView) {
            TYPE_VIEW.FIRST -> {
                requireView().findViewById<ConstraintLayout>(R.id.firstContentLayout).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.secondContentLayout).visibility = View.GONE

                requireView().findViewById<Button>(R.id.deleteAccountActionButton).let {
                    it.isEnabled = false
                    it.text = getString(R.string.confirm_down)
                }
            }
            TYPE_VIEW.SECOND -> {
                requireView().findViewById<ConstraintLayout>(R.id.firstContentLayout).visibility = View.GONE

                //TODO: Get app name dynamically
                requireView().findViewById<TextView>(R.id.deleteAccountSecondSubtitleTextView).text =
                    String.format(getString(R.string.subtitle_delete_account_second), "Brandco")
                requireView().findViewById<ConstraintLayout>(R.id.secondContentLayout).visibility = View.VISIBLE

                requireView().findViewById<Button>(R.id.deleteAccountActionButton).let {
                    it.isEnabled = true
                    it.text = getString(R.string.menu_hamburger_close_session)
                }
            }
        }
        // typeView is captured here: in the first step the click starts deletion, and after
        // success it logs out.
        requireView().findViewById<Button>(R.id.deleteAccountActionButton).setOnClickListener {
            if (typeView == TYPE_VIEW.FIRST) {
                baseMainViewModel.deleteAccount()
            } else {
                (activity as BaseMainActivity).logout()
            }
        }
    }
}
