/*
 * Shows a company's detail screen, where the company's flags decide which action buttons appear
 * and CompanyViewModel's program state drives a loyalty-program card. onViewCreated hides the
 * card, gets the activity-scoped BaseMainViewModel and the fragment-scoped CompanyViewModel,
 * requests the first program, and only then attaches observers. The company observer sets button
 * visibility and wires the buttons to other activities or to navigation. The program observer
 * switches panels by LOADING, SUCCESS or ERROR status, and purchase flows come back through
 * onActivityResult.
 */
package com.evvotec.presentation.companies.companies_detail

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.evvotec.R
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseFragment
import com.evvotec.util.GeneralState
import com.evvotec.util.RequestMethods
import com.evvotec.util.textStyle
import com.evvotec.view.payment_method.activities.RequestOrderSuccessActivity
import com.evvotec.view.places.activities.ListChoosePlacesActivity
import com.evvotec.view.places.activities.ListPlacesActivity
import kotlinx.android.synthetic.main.rx_fragment_company.*

class CompanyFragment : RxBaseFragment() {

    // Scoped to this fragment and null until onViewCreated, so every use goes through a safe call.
    private var viewModel: CompanyViewModel? = null
    // Scoped to the activity, so its company data and toolbar state are shared through the
    // activity's view model store.
    private var baseMainViewModel: BaseMainViewModel? = null

    /*Views*/

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.rx_fragment_company, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached activity nothing is set up and no observers are added.
        activity?.let { activity ->

            setupUI()

            baseMainViewModel = ViewModelProvider(activity, ViewModelLoadFactory(activity)).get(BaseMainViewModel::class.java).apply {
                showToolbar()
            }

            // Both view models must exist before setupViewModel runs, because it skips any that is
            // still null.
            viewModel = ViewModelProvider(this, ViewModelLoadFactory(activity)).get(CompanyViewModel::class.java).apply {
                getFirstProgram()
            }

            setupViewModel()
        }
    }

    // The program card stays hidden until a program state decides what to show.
    private fun setupUI() {
        cv_program.visibility = View.GONE
    }

    /*ViewsModel*/

    private fun setupViewModel() {

        // Runs on each company emission, resetting button visibility and replacing the click
        // listeners with ones bound to the latest company.
        baseMainViewModel?.company?.observe(viewLifecycleOwner, {
            it?.run {
                btn_products?.visibility = if (ecommerce_enabled) View.VISIBLE else View.GONE
                btn_my_subscription?.visibility = if (subscription_enabled) View.VISIBLE else View.GONE
                btn_subscription?.visibility = if (subscription_enabled.not()) View.GONE else View.VISIBLE

                btn_places?.setOnClickListener {
                    startActivity(Intent(requireActivity(), ListPlacesActivity::class.java).apply {
                        this.putExtra("byCompany", true)
                        // this@run is the company, because inside apply the receiver is the
                        // Intent.
                        this.putExtra("companyUid", this@run.uid)
                    })
                }

                btn_my_subscription?.setOnClickListener {
                    findNavController().navigate(CompanyFragmentDirections.actionCompanyDetailFragmentToSubscriptionsListFragment())
                }

                // This button and the products button both open the place chooser with the
                // PAYMENT_SUCCESS request code; only the subscription flag differs, and the result
                // is read in onActivityResult.
                btn_subscription?.setOnClickListener {
                    startActivityForResult(Intent(requireActivity(), ListChoosePlacesActivity::class.java).apply {
                        this.putExtra("isSubscription", true)
                    }, RequestMethods.PAYMENT_SUCCESS.requestCode)
                }

                btn_products?.setOnClickListener {
                    startActivityForResult(Intent(requireActivity(), ListChoosePlacesActivity::class.java), RequestMethods.PAYMENT_SUCCESS.requestCode)
                }
            }
        })

        viewModel?.programState?.observe(viewLifecycleOwner, {
            // A null state hides the whole program card.
            if (it == null) {
                cv_program.visibility = View.GONE
                return@observe
            }
            when (it.status) {
                GeneralState.LOADING -> {
                    // With programResume present, the card stays and the add button is disabled
                    // and shows the load text; without it, the loading panel replaces both program
                    // panels.
                    it.programResume?.run {
                        cv_program.visibility = View.VISIBLE
                        ll_load_program.visibility = View.GONE
                        btn_add_program.text = getText(R.string.text_load)
                        btn_add_program.isEnabled = false


                    } ?: run {
                        ll_load_program.visibility = View.VISIBLE
                        ll_no_program.visibility = View.GONE
                        ll_program.visibility = View.GONE
                        cv_program.visibility = View.VISIBLE
                    }
                }
                GeneralState.SUCCESS -> {
                    ll_load_program.visibility = View.GONE
                    // When isAdded is false, the no-program panel is shown with a button that
                    // calls addProgram.
                    if (it.isAdded) {
                        it.program?.let { program ->
                            cv_program.visibility = View.VISIBLE

                            ll_no_program?.visibility = View.GONE
                            ll_program?.visibility = View.VISIBLE
                            // There are three cases: a current and a next level give a progress
                            // bar, a current level alone gives a full bar, and no current level
                            // shows the program name with an empty bar and --/-- points.
                            program.selectLevel?.let {

                                program.nextLevel?.let { level ->

                                    tv_level.text = program.selectLevel?.title ?: ""
                                    // The points still needed are the next level's points minus
                                    // the earned points, e.g. 200 - 50 = 150.
                                    tv_info.text = textStyle(text = "Acumula *${(program.nextLevel?.points
                                            ?: 0) - program.points}pts* para subir de nivel *${program.selectLevel?.title
                                            ?: 0}* a nivel *${program.nextLevel?.title ?: 0}*", font = ResourcesCompat.getFont(requireActivity(), R.font.open_sans_semibold))


                                    tv_points.text = "${program.points}/${program.nextLevel?.points ?: 0}"
                                    // The weights split 100 by progress: with 200 next-level
                                    // points and 50 earned, dif is 0.5 and difTotal is 25, so the
                                    // filled view gets weight 25 and the other view 75.
                                    val dif = 100f / (program.nextLevel?.points ?: 1)
                                    val difTotal = dif * program.points
                                    view_percent_positive.layoutParams = (LinearLayout.LayoutParams(0, 40, difTotal))
                                    view_percent_negative.layoutParams= (LinearLayout.LayoutParams(0, 0, 100f - difTotal))

                                } ?: run {

                                    tv_info.text = textStyle(text = "Usted tiene *${program.selectLevel?.points}pts.* acumulados y está en el nivel *${program.selectLevel?.title
                                            ?: ""}*", font = ResourcesCompat.getFont(requireActivity(), R.font.open_sans_semibold))


                                    // With no next level, all the weight goes to the filled view.
                                    view_percent_positive.layoutParams = (LinearLayout.LayoutParams(0, 40, 1.0f))
                                    view_percent_negative.layoutParams =(LinearLayout.LayoutParams(0, 0, 0.0f))
                                    tv_points.text = "${program.points}"
                                }
                            } ?: kotlin.run {
                                tv_level.text = "Programa ${program.name}"
                                tv_info.text = "Debes realizar consumos para asignarte un nivel"
                                // With no level yet, all the weight goes to the unfilled view.
                                view_percent_positive.layoutParams = (LinearLayout.LayoutParams(0, 0, 0.0f))
                                view_percent_negative.layoutParams =(LinearLayout.LayoutParams(0, 0, 1.0f))
                                tv_points.text = "--/--"
                            }
                        }
                    } else {
                        cv_program.visibility = View.VISIBLE
                        ll_no_program?.visibility = View.VISIBLE
                        ll_program?.visibility = View.GONE
                        // setOnClickListener returns Unit, so the elvis branch runs only when
                        // btn_add_program is null, and then it hides the card.
                        btn_add_program?.setOnClickListener {
                            viewModel?.addProgram()
                        } ?: run {
                            cv_program.visibility = View.GONE
                        }
                    }
                }
                GeneralState.ERROR -> {
                    ll_load_program.visibility = View.GONE
                    // When programResume is present, the card stays, the subscribe button is
                    // re-enabled and a snackbar reports the failure; otherwise the card is hidden.
                    if (it.programResume != null) {
                        cv_program.visibility = View.VISIBLE
                        btn_add_program.isEnabled = true
                        btn_add_program.text = getText(R.string.btn_program_subscribe)
                        Snackbar.make(container, "Ups se produjo un error intentando agregar el programa", Snackbar.LENGTH_LONG).show()
                    } else {
                        cv_program.visibility = View.GONE
                    }
                }
                else -> {
                    cv_program.visibility = View.GONE
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Shows the toolbar again on each resume, such as when returning from a launched activity.
        baseMainViewModel?.showToolbar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for the PAYMENT_SUCCESS request opens the order success screen; any
        // other code or result does nothing here.
        if (resultCode == RESULT_OK && requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
            startActivity(Intent(requireActivity(), RequestOrderSuccessActivity::class.java))
        }
    }
}
