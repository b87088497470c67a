/*
 * Shows the promotions of one box in a list, with how many uses remain, and opens the offer detail
 * screen when a usable promotion is tapped. newInstance stores the box JSON and a first flag in
 * the arguments, and onCreate reads them back. onViewCreated then builds the session, runs
 * initView to set up the adapter and presenter and request the box detail, and adjusts the host's
 * toolbar. The presenter answers through the view callbacks detailBox, setLoadingIndicator and
 * setError, and detailBox refills the adapter each time.
 */
package com.evvotec.view.boxes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.BoxDetail
import com.evvotec.models.ProgramPromotionList
import com.evvotec.util.SessionManager
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.adapters.EntityMixedAdapter
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity

class DetailBoxFragment : BaseFragment(), BoxesContract.View {


    /**
     * Set by setPresenter when one is supplied; otherwise initView creates a BoxesPresenter on
     * first use.
     */
    private var mPresenter: BoxesContract.Presenter? = null
    private var adapter: EntityMixedAdapter? = null
    private var isLoading: Boolean = false
    private var box: Box? = null
    var benefitProgram: BenefitProgram? = null
    private var loader: LinearLayout? = null
    private var session_manager: SessionManager? = null
    /**
     * Replaced in onCreate by the "first" argument, and decides which presenter request initView
     * makes.
     */
    private var first : Boolean? = true
    companion object {
        /**
         * boxStr is expected to be the JSON of a Box, and an empty string leaves box null. Both
         * values go in with putSerializable, and onCreate reads them back with getString and
         * getBoolean.
         */
        fun newInstance(boxStr: String, first: Boolean = false): DetailBoxFragment {
            val detailBoxFragment = DetailBoxFragment()
            val bundle = Bundle()
            bundle.putSerializable("box", boxStr)
            bundle.putSerializable("first", first)

            detailBoxFragment.arguments = bundle
            return detailBoxFragment
        }
    }


    /**
     * The checks run in order, so a promotion that is both used and blocked shows the "used"
     * message. A null promotion does nothing, and the isAdded check keeps a detached fragment from
     * starting an activity.
     */
    private fun enterProgramPromotion(promotion: ProgramPromotionList?) {
        if (promotion != null) {

            if (promotion.is_used > 0) {
                Toast.makeText(activity, "Ya usaste este beneficio", Toast.LENGTH_SHORT).show()
            } else if (promotion.is_blocked) {
                Toast.makeText(activity, "Ya has usado el limite de promociones", Toast.LENGTH_SHORT)
                    .show()
            } else {
                if (isAdded) {
                    val intent = Intent(activity, DetailOfferActivity::class.java)

                    intent.putExtra("offer", promotion.uid)
                    intent.putExtra("name", promotion.title)
                    intent.putExtra("locals", true)
                    intent.putExtra("related", false)

                    startActivity(intent)
                }
            }

        }
    }

    private fun renderToolbar() {
        // The host's toolbar is changed only when this build flag is set. Each view is looked up
        // in the host activity with as?, so a missing view yields null and its update is skipped.
        if(BuildConfig.ONLY_FIRST_BOX) {
            val tvCity: TextView? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as? TextView
            val tvTitleCity: TextView? = activity?.findViewById<View>(R.id.tv_title_city) as? TextView
            val tvName: TextView? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as? TextView
            val card: CardView? = activity?.findViewById<View>(R.id.cardView) as? CardView
            val clPlace: ConstraintLayout? = activity?.findViewById<View>(R.id.cl_place) as? ConstraintLayout
            clPlace?.visibility = View.GONE
            val cardCity: CardView? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.cv_city) as? CardView
            cardCity?.setOnClickListener {

            }
            val fab: FloatingActionButton? =
                activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton
            fab?.hide()
            val userBederr = session_manager?.userBederr
            // The capitalized unique first name is shown when it is non-empty; otherwise the main
            // program's company name is shown, or an empty string.
            if (!userBederr?.firstNameUnique().isNullOrEmpty()) {
                tvName?.setText(userBederr?.firstNameUnique()?.capitalize())
            } else {
                tvName?.setText(session_manager?.mainBenefitProgram?.company?.name ?: "")
            }
            tvCity?.visibility =  View.VISIBLE
            tvCity?.setText("Bienvenido(a)")
            // For example, area "Lima" in country "Peru" becomes "LIMA, PERU".
            tvTitleCity?.setText(("${userBederr?.area?.name}, ${userBederr?.area?.country?.name}").toUpperCase())

            card?.visibility = View.VISIBLE
            // With this second flag, the greeting that was just made visible is hidden again.
            if(BuildConfig.DIPPO ) {
                tvCity?.visibility = View.GONE
            }
        }

    }

    /**
     * Called by the presenter with the loaded detail, and replaces the whole list each time rather
     * than appending to it.
     */
    override fun detailBox(box: BoxDetail) {

        adapter?.clear()
        requireView().findViewById<CardView>(R.id.cv_detail).visibility = View.VISIBLE
        // The remaining count is usage_limit minus used_promotions, so a limit of 5 with 2 used
        // reads "Te quedan 3 de 5".
        requireView().findViewById<TextView>(R.id.tv_title).setText("Te quedan ${box.usage_limit - box.used_promotions} de ${box.usage_limit}")
        requireView().findViewById<TextView>(R.id.tv_description).setText(box.description)
        val list = ArrayList<ListItem>()

        for (prom in box.promotions) {
            val programPromotionEntity = PromotionMixedEntity(ListItem.PROMOTION_TYPE)
            // Copying the box lock onto each promotion makes enterProgramPromotion refuse every
            // promotion of a locked box.
            prom.is_blocked = box.is_locked
            programPromotionEntity.programPromotion = prom
            list.add(programPromotionEntity)
        }

        adapter?.items = list
        adapter?.notifyDataSetChanged()

    }

    override fun hideLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
    }

    override fun initView() {
        super.initView()
        session_manager = SessionManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val list = ArrayList<ListItem>()
        // Only items of PROMOTION_TYPE react to a tap, and they are cast to PromotionMixedEntity,
        // which is the type detailBox builds them as.
        adapter =
            EntityMixedAdapter(list) { li, _ ->
                if (li.type == ListItem.PROMOTION_TYPE) {
                    enterProgramPromotion((li as PromotionMixedEntity).programPromotion)
                }
            }
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).isNestedScrollingEnabled = true
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).setHasFixedSize(false);
        if(mPresenter  == null) {
            mPresenter =
                BoxesPresenter(SessionManager(requireActivity()), this@DetailBoxFragment)
        }
        // Without a default benefit program no request is sent, and the list stays empty.
        if(session_manager?.defaultBenefitProgram != null){
            // The first box is fetched by the program uid alone; any other box also needs its own
            // uid, which is "" when no box was passed in.
            if(first == true) {
                mPresenter?.getDetailFirstBox(
                    requireActivity(),
                    session_manager?.defaultBenefitProgram?.uid ?: ""
                )
            }else{
                mPresenter?.getDetailBox(
                    requireActivity(),
                    session_manager?.defaultBenefitProgram?.uid ?: "", box?.uid ?: ""
                )
            }
        }

    }

    /**
     * Returns isAdded, so it becomes false once the fragment is detached from its activity.
     */
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    fun onClickListItem(li: ListItem) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty "box" argument leaves box null, which later sends an empty box uid.
        val boxStr: String = arguments?.getString("box", "") ?: ""
        first = arguments?.getBoolean("first", false) ?: false
        if(boxStr != "") {
            box = Gson().fromJson(boxStr, Box::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_detail_box, container, false)
    }

    /**
     * The host's floating button is hidden again on every resume, not only when the view is first
     * built.
     */
    override fun onResume() {
        super.onResume()
        val fab: FloatingActionButton? =
            activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton
        fab?.hide()
    }
    /**
     * The session must exist before initView, because initView reads its default benefit program.
     * renderToolbar also runs after initView and reads the same session.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        session_manager = SessionManager(requireActivity())
        benefitProgram = session_manager?.getDefaultBenefitProgram();
        initView()
        renderToolbar()


    }

    /**
     * Requires the host activity to be a BaseActivity, since the cast would otherwise throw.
     */
    override fun setError(msg: String) {
        (requireActivity() as BaseActivity).showMessageError(msg)
    }

    /**
     * Maps the presenter's loading state onto the visibility of ll_loader_data through showLoad
     * and hideLoad.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible)
            showLoad()
        else
            hideLoad()

    }

    override fun showLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
    }

    override fun setPresenter(presenter: BoxesContract.Presenter) {
        this.mPresenter = presenter
    }


}
