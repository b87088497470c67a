/*
 * Shows a home explorer screen that fills three lists from a presenter and routes taps to offer,
 * tag listing, box detail, browser or tab screens. After the view is created, initView wires the
 * adapters and asks the presenter for boxes, banners and, when enabled, satisfaction surveys;
 * results come back through the ExplorerContract.View callbacks. Boxes and sections load in
 * sequence: setListBoxes rebuilds listHome and only then requests sections, so setListSections
 * knows how many grid slots remain. The toolbar views belong to the host activity and are redrawn
 * on creation and after an area is picked in ListAreasActivity.
 */
package com.evvotec.view.explore_program.fragments

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.models.Box
import com.evvotec.models.Section
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.areas.fragments.ListAreasFragment
import com.evvotec.view.boxes.DetailBoxActivity
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.explore_program.adapters.HomeSquareAdapter
import com.evvotec.view.explore_program.adapters.SectionAdapter
import com.evvotec.view.explore_program.adapters.data_helpers.BoxMixedEntity
import com.evvotec.view.explore_program.adapters.data_helpers.HomeItem
import com.evvotec.view.explore_program.adapters.data_helpers.SectionMixedEntity
import com.evvotec.view.explore_program.contracts.ExplorerContract
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.activities.ListProgramPromotionsByTagActivity
import com.evvotec.view.promotions.adapters.EntityMixedAdapter
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity
import com.evvotec.view.satisfaction_survey.activities.SatisfactionSurveyDetail
import kotlinx.android.synthetic.main.fragment_explorer_tags.*

class SectionsSquareExplorerFragment : BaseFragment(), ExplorerContract.View {

    // Assigned only in setPresenter; every request below goes through ?. so nothing is asked for
    // while this is null.
    private var mPresenter: ExplorerContract.Presenter? = null
    private var bannerAdapter: EntityMixedAdapter? = null
    private var mainSectionsAdapter: HomeSquareAdapter? = null
    private var sectionsAdapter: SectionAdapter? = null
    // Items for the two-column main grid: every box from setListBoxes, followed by as many
    // sections as it takes to reach two entries.
    private val listHome = mutableListOf<HomeItem>()
    private var sessionManager: SessionManager? = null
    // Mirrors whether ll_loader_data is visible; isLoading reports it.
    private var isLoadingView = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_explorer_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity!! throws when the fragment is detached, so this must run while it is attached.
        sessionManager = SessionManager(activity!!)
        // mPresenter is only filled by setPresenter, so PresenterUtils is consulted only when no
        // presenter has been attached yet.
        if (mPresenter == null) {
            PresenterUtils.setExplorerPresenter(activity, this)
        }
        initView()
        renderToolbar()
    }

    override fun onResume() {
        super.onResume()
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as FloatingActionButton).hide()
    }

    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity!!)

        // Main grid has two columns and the secondary sections grid three; banners sit in a
        // vertical list.
        rv_main_sections.layoutManager = GridLayoutManager(context, 2)
        rv_sections.layoutManager = GridLayoutManager(context, 3)
        rv_sliders.layoutManager = LinearLayoutManager(context)
        // Stays hidden until initBanners receives at least one advert.
        rv_sliders.visibility = View.GONE

        // A tap opens the linked promotion first; failing that, an external link; failing that, a
        // tab of the host MainActivity.
        bannerAdapter = EntityMixedAdapter(ArrayList(), false, { list, _ ->
            if (list.type == ListItem.SLIDER_TYPE) {
                // Only the first advert in the tapped entity decides where to go.
                val slider = (list as SliderMixedEntity).array[0]
                if (slider.promotion_uid != null && slider.promotion_uid != "") {
                    val intent = Intent(activity, DetailOfferActivity::class.java)
                    intent.putExtra("offer", slider.promotion_uid)
                    intent.putExtra("title", slider.title)
                    intent.putExtra("locals", true)
                    startActivity(intent)
                } else if ((slider.link ?: "").isNotEmpty()) {
                    val link = slider.link ?: ""
                    if (link.isNotEmpty()) {
                        var url = link
                        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                            url = "http://$url"
                        }
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(browserIntent)
                    }
                } else if (activity is MainActivity) {
                    // "PROFILE" and "ACCOUNT" both select the ACCOUNT tab; unmatched values do
                    // nothing.
                    when (slider.mobileMenu) {
                        "HOME" -> {
                            (activity as MainActivity).selectMenu(MainActivity.HOME)
                        }
                        "PROFILE" -> {
                            (activity as MainActivity).selectMenu(MainActivity.ACCOUNT)
                        }
                        "SEARCH" -> {
                        }
                        "NOTIFICATIONS" -> {
                            (activity as MainActivity).selectMenu(MainActivity.NOTIFICATIONS)
                        }
                        "ACCOUNT" -> {
                            (activity as MainActivity).selectMenu(MainActivity.ACCOUNT)
                        }
                    }
                }
            }
        })

        sectionsAdapter = SectionAdapter(ArrayList(), { section, view ->
            val intent = Intent(activity, ListProgramPromotionsByTagActivity::class.java)
            intent.putExtra("tag", Gson().toJson(section))
            // Falls back to the section uid when the tapped view has no transition name, so the
            // shared-element animation always has a name.
            val obj = ViewCompat.getTransitionName(view) ?: section.uid
            val opt = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, obj)
            startActivity(intent, opt.toBundle())
        })

        // Takes two callbacks: sections open the tag listing, boxes open DetailBoxActivity, each
        // passed as JSON.
        mainSectionsAdapter = HomeSquareAdapter(ArrayList(), { section, view ->
            val intent = Intent(activity, ListProgramPromotionsByTagActivity::class.java)
            intent.putExtra("tag", Gson().toJson(section))
            val obj = ViewCompat.getTransitionName(view) ?: section.uid
            val opt = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, obj)
            startActivity(intent, opt.toBundle())
        }, { box, view ->
            val intent = Intent(activity, DetailBoxActivity::class.java)
            intent.putExtra("box", Gson().toJson(box))
            val obj = ViewCompat.getTransitionName(view) ?: box.uid
            val opt = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, view, obj)
            startActivity(intent, opt.toBundle())
        })


        rv_main_sections.adapter = mainSectionsAdapter
        // Nested scrolling is off on all three lists; setHasFixedSize(false) because their item
        // counts change with each load.
        rv_main_sections.isNestedScrollingEnabled = false
        rv_main_sections.setHasFixedSize(false)

        rv_sliders.adapter = bannerAdapter
        rv_sliders.isNestedScrollingEnabled = false
        rv_sliders.setHasFixedSize(false)

        rv_sections.adapter = sectionsAdapter
        rv_sections.isNestedScrollingEnabled = false
        rv_sections.setHasFixedSize(false)

        // The chat card and bottom logo are shown or hidden by build flags.
        if (BuildConfig.CHAT) {
            cv_chat.visibility = View.VISIBLE
            cv_chat.setOnClickListener {
            }
        } else {
            cv_chat.visibility = View.GONE
        }

        if (!BuildConfig.LOGO_BOTTOM) {
            logo.visibility = View.GONE
        } else {
            logo.visibility = View.VISIBLE
        }
        // getBoxes clears both grids and starts the boxes-then-sections chain; banners load
        // independently.
        getBoxes()
        getSliders()
        if (BuildConfig.SATISFACTION_SURVEY) {
            // The survey request uses defaultBenefitProgram, while boxes, sections and banners use
            // mainBenefitProgram.
            sessionManager?.defaultBenefitProgram?.let { mPresenter?.getSatisfactionSurveys(activity!!, it) }
        }

    }

    // The message is shown only when the host is a BaseActivity; otherwise it is dropped.
    override fun setError(msg: String) {
        (activity as? BaseActivity)?.showMessageError(msg)

    }

    override fun setListBoxes(boxes: ArrayList<Box>?) {
        // Cleared first so a reload after an area change does not repeat old boxes.
        listHome.clear()
        boxes?.forEach {
            val item = BoxMixedEntity(HomeItem.BOX)
            item.entity = it
            listHome.add(item)
        }

        // Sections are requested only now, because setListSections sizes the main grid from
        // listHome.
        getSections()
    }

    override fun setListSections(sections: ArrayList<Section>?) {
        // Fill the main grid up to two items; the remaining sections go to the secondary list
        val pos = 2 - if (listHome.size < 2) listHome.size else 2

        sections
            ?.take(pos)
            ?.forEach {
                val item = SectionMixedEntity(HomeItem.SECTION)
                item.entity = it
                listHome.add(item)
            }

        mainSectionsAdapter?.items = listHome
        mainSectionsAdapter?.notifyDataSetChanged()

        // With 1 box and 5 sections, pos is 1: section 0 joins the box in the main grid and
        // takeLast(4) sends sections 1 to 4 here; when there are no more sections than pos, this
        // list is empty.
        val nSections = if ((sections?.size ?: 0) > pos && sections != null) sections.takeLast(sections.size - pos) else emptyList()
        sectionsAdapter?.items = nSections
        sectionsAdapter?.notifyDataSetChanged()
    }

    override fun initBanners(adverts: List<Advert>?) {
        // The list is revealed for a non-empty result but never hidden again here.
        if ((adverts?.size ?: 0) > 0) {
            rv_sliders.visibility = View.VISIBLE
        }
        // All adverts are wrapped in one slider entity, and each call appends another entity to
        // the adapter.
        val entitiesBanner = SliderMixedEntity(ListItem.SLIDER_TYPE)
        entitiesBanner.array = adverts?.toMutableList() ?: mutableListOf()
        bannerAdapter?.add(entitiesBanner)
    }

    override fun initSurvey(surveys: String?) {
        // The raw survey string is forwarded; a null or empty value opens nothing.
        if (!surveys.isNullOrEmpty()) {
            val intent = Intent(activity!!, SatisfactionSurveyDetail::class.java)
            intent.putExtra("satisfactionSurveys", surveys)
            startActivity(intent)
        }
    }

    override fun setPresenter(presenter: ExplorerContract.Presenter) {
        mPresenter = presenter
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    // If the session has no mainBenefitProgram, the grids end up cleared and nothing is requested.
    fun getBoxes() {
        mainSectionsAdapter?.clear()
        sectionsAdapter?.clear()
        sessionManager?.mainBenefitProgram?.let { mPresenter?.getBoxes(activity!!, it) }
    }

    fun getSections() {
        sessionManager?.mainBenefitProgram?.let { mPresenter?.getSections(activity!!, it) }
    }

    fun getSliders() {
        // Banners are requested by the program uid alone.
        sessionManager?.mainBenefitProgram?.let { mPresenter?.getBannersUncategorized(activity!!,it.uid) }
    }

    // Every view is looked up in the host activity and cast with as, so a missing view throws.
    private fun renderToolbar() {
        val tvCity = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as TextView
        val tvTitleCity = activity?.findViewById<View>(R.id.tv_title_city) as TextView
        val tvName = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as TextView
        val cardView = activity?.findViewById<View>(R.id.cardView) as CardView
        (activity?.findViewById<View>(R.id.cl_place) as ConstraintLayout).visibility = View.VISIBLE

        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.cv_city) as CardView).setOnClickListener {
            val intent = Intent(activity!!, ListAreasActivity::class.java)
            val bndlAnimation = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle()
            // ListAreasFragment.RESULT_OK doubles as the request code that onActivityResult
            // checks.
            startActivityForResult(intent, ListAreasFragment.RESULT_OK, bndlAnimation)
        }
        val cl_toolbar = activity?.findViewById<View>(com.repsol.repsolyou.R.id.cl_toolbar) as ConstraintLayout
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as FloatingActionButton).hide()

        val userBederr = sessionManager?.userBederr

        // Shows the user's first name capitalized, or the program's company name when there is
        // none.
        if (!userBederr?.firstNameUnique().isNullOrEmpty()) {
            tvName.text = userBederr?.firstNameUnique()?.capitalize()
        } else {
            tvName.text = sessionManager?.mainBenefitProgram?.company?.name ?: ""
        }
        if (BuildConfig.DIPPO) {
            tvCity.visibility = View.GONE
        } else {
            tvCity.visibility = View.VISIBLE
        }
        tvCity.text = "Bienvenido(a)"
        // The area and country are joined and upper-cased, e.g. "Lima" and "Peru" become "LIMA,
        // PERU".
        tvTitleCity.text = "${userBederr?.area?.name}, ${userBederr?.area?.country?.name}".toUpperCase()
        cardView.visibility = View.VISIBLE
    }

    override fun hideLoad() {
        ll_loader_data.visibility = View.GONE
        isLoadingView = false
    }

    override fun showLoad() {
        ll_loader_data.visibility = View.VISIBLE
        isLoadingView = true
    }

    override fun hideLoaderEntities() {
        ll_loader_data.visibility = View.GONE
        isLoadingView = false
    }

    override fun showLoaderEntities() {
        ll_loader_data.visibility = View.VISIBLE
        isLoadingView = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After a new area is chosen, boxes (and, through them, sections) and the toolbar are
        // reloaded; banners are not.
        if (resultCode == Activity.RESULT_OK && requestCode == ListAreasFragment.RESULT_OK) {
            getBoxes()
            renderToolbar()
        }
    }

    // True only while the fragment is added to an activity.
    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    companion object {

        /**
         * The arguments bundle is empty; nothing is read back from it.
         */
        fun newInstance(): SectionsSquareExplorerFragment {
            val args = Bundle()
            val fragment = SectionsSquareExplorerFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
