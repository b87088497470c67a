/*
 * Shows a benefit program's promotions as one scrolling list, with a banner slider on top, filled
 * by a presenter through the contract's View callbacks. onViewCreated runs initView once per
 * inflated view; initView builds the adapter, wires the cards, calls getData to request banners
 * and the first promotions page, and attaches a scroll listener for paging. The presenter returns
 * results through initBanners, which prepends the slider, and setListProgramPromotions, which
 * appends items and stores the next-page token. The isLoading flag, set by the loader callbacks,
 * keeps the scroll listener from asking for a page while one is loading. Taps open offer or poll
 * details, a browser or a main menu tab, and onActivityResult reloads after an area change or
 * opens the order success screen after a payment.
 */
package com.evvotec.view.explore_program.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.models.Box
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.models.UserBederr
import com.evvotec.util.RequestMethods
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.areas.fragments.ListAreasFragment
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.explore_program.contracts.ExplorerProgramPromotionContract
import com.evvotec.view.explore_program.presenters.ExploreProgramPromotionsPresenter
import com.evvotec.view.payment_method.activities.RequestOrderSuccessActivity
import com.evvotec.view.places.activities.ListChoosePlacesActivity
import com.evvotec.view.places.activities.ListPlacesActivity
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.adapters.EntityMixedAdapter
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity
import com.evvotec.view.satisfaction_survey.activities.SatisfactionSurveyDetail

class ExplorerProgramPromotionsGeneralFragment : BaseFragment(),
    ExplorerProgramPromotionContract.View {

    /**
     * Written by showLoaderProgramPromotions, showLoad and hideLoad, and read by the scroll
     * listener so no second page request is sent while one is in flight.
     */
    private var isLoading: Boolean = false
    /**
     * Supplied through setPresenter, or created by getData when still null; every data request
     * goes through it.
     */
    private var mPresenter: ExplorerProgramPromotionContract.Presenter? = null
    private var programPromotionsAdapter: EntityMixedAdapter? = null
    private var sessionManager: SessionManager? = null
    /**
     * Paging token from the last non-empty page; it starts as an empty string, so no page is
     * requested before the first response, and null or the literal "null" stops paging.
     */
    private var nextPage: String? = ""
    /**
     * Its itemCount tells the scroll listener whether the list holds any rows yet.
     */
    private var customLinearLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null

    companion object {
        fun newInstance(): ExplorerProgramPromotionsGeneralFragment {
            return ExplorerProgramPromotionsGeneralFragment().apply { arguments = Bundle() }
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View? {
        val view = inflater.inflate(R.layout.fragment_program_promotions, container, false)


        return view
    }

    /** Loads the next page when the scroll reaches the bottom */
    private fun addScrollListener() {
        // Needs the fragment's view to exist, so this may only be called from initView, after
        // onCreateView.
        val scrollview = view!!.findViewById<NestedScrollView>(R.id.scrollview)

        scrollview.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, oldY: Int ->
            val totalItemCount = customLinearLayoutManager?.itemCount
            // The bottom is reached when scrollY is at least the last child's height minus the
            // viewport height; with a 3000 px child and an 1800 px viewport, a request fires once
            // scrollY reaches 1200 while scrolling down.
            val view = v.getChildAt(v.childCount - 1)
            if (view != null) {
                // scrollY > oldY limits requests to downward scrolls; a null itemCount (no layout
                // manager yet) is allowed, but a known count of zero blocks paging.
                if (scrollY >= view.measuredHeight - v.measuredHeight && scrollY > oldY && nextPage != null && (totalItemCount == null || totalItemCount != 0) && nextPage != "null") {
                    if ((this.nextPage ?: "").isNotEmpty()) {
                        if (!isLoading) {
                            mPresenter?.getMoreProgramPromotions(activity as Context, this.nextPage ?: "")
                        }
                    }

                }
            }
        }
    }

    /** Init UI */
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity as Context)

        customLinearLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            context,
            androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
            false
        )
        // Auto-measure lets the RecyclerView size itself to its content inside the
        // NestedScrollView.
        customLinearLayoutManager!!.isAutoMeasureEnabled = true
        val defaultBenefitProgram = sessionManager?.defaultBenefitProgram

        view!!.findViewById<RecyclerView>(R.id.rv_program_promotions).layoutManager =
            customLinearLayoutManager


        val adapterData: ArrayList<ListItem> = arrayListOf()
        // The adapter starts empty and is filled later by the presenter callbacks; each tapped
        // item is passed to onClickListItem.
        programPromotionsAdapter = EntityMixedAdapter(adapterData, false) { li: ListItem, _: View? ->
            onClickListItem(li)
        }

        // Comparing with true treats a missing program or company as "does not sell products", so
        // the card is hidden.
        if (defaultBenefitProgram?.company?.sells_products == true) {
            view!!.findViewById<CardView>(R.id.cv_products).visibility = View.VISIBLE
            view!!.findViewById<CardView>(R.id.cv_products).setOnClickListener {
                // Started for a result with the PAYMENT_SUCCESS code so onActivityResult can open
                // the order success screen.
                startActivityForResult(
                    Intent(activity as Context, ListChoosePlacesActivity::class.java),
                    RequestMethods.PAYMENT_SUCCESS.requestCode
                )
            }
        } else {
            view!!.findViewById<CardView>(R.id.cv_products).visibility = View.GONE
        }

        view!!.findViewById<RecyclerView>(R.id.rv_program_promotions).adapter =
            programPromotionsAdapter
        // With nested scrolling off, the outer NestedScrollView does all scrolling, which is what
        // lets its listener drive paging.
        view!!.findViewById<RecyclerView>(R.id.rv_program_promotions).isNestedScrollingEnabled =
            false
        view!!.findViewById<RecyclerView>(R.id.rv_program_promotions).setHasFixedSize(false)

        view!!.findViewById<CardView>(R.id.cv_locals).setOnClickListener {
            val intent = Intent(activity as Context, ListPlacesActivity::class.java)
            intent.putExtra("byCompany", true)
            startActivity(intent)
        }

        // getData creates the presenter, so it must run before the survey request below, which
        // uses mPresenter.
        getData()
        addScrollListener()

        if (!BuildConfig.LOGO_BOTTOM) {
            view!!.findViewById<ImageView>(R.id.logo).visibility = View.GONE
        }

        // Surveys are requested only when the build flag is set and a default program is stored;
        // any result comes back through initSurvey.
        if (BuildConfig.SATISFACTION_SURVEY) {
            val defaultBenefitProgram = sessionManager?.defaultBenefitProgram
            if (defaultBenefitProgram != null) {
                mPresenter?.getSatisfactionSurveys(activity as Context, defaultBenefitProgram)
            }
        }
    }

    private fun getData() {
        // A presenter injected through setPresenter is kept; otherwise one is built here with this
        // fragment as its view.
        if (mPresenter == null) {
            mPresenter = ExploreProgramPromotionsPresenter(
                SessionManager(activity as Context), this
            )
        }

        programPromotionsAdapter?.clear()

        // Both requests are asynchronous; the slider is added with addFirst, so it ends up above
        // the promotions whichever response arrives first.
        getBanners()
        getProgramPromotions()
    }

    fun getBanners() {
        programPromotionsAdapter?.clear()
        val defaultBenefitProgram = sessionManager?.defaultBenefitProgram
        // With no default program the uid is sent as an empty string.
        mPresenter?.getBanners(activity as Context, defaultBenefitProgram?.uid ?: "", "")
    }

    /** Get Program Promotions */
    private fun getProgramPromotions() {
        programPromotionsAdapter?.clear()

        if (mPresenter != null) {
            mPresenter?.getProgramPromotions(activity as Context, "", "", "", "", "", "", true)
        }
    }

    private fun enterProgramPromotion(programPromotion: ProgramPromotionList?) {
        programPromotion?.let {
            when {
                // Checks run in order: used-and-unavailable first, then blocked; a GIFT_CARD skips
                // both. For example, is_used 1, is_available false and type GIFT_CARD falls
                // through to the detail screen.
                it.is_used > 0 && !it.is_available && it.type != "GIFT_CARD" -> {
                    Toast.makeText(
                        activity,
                        "Ya usaste este beneficio",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                it.is_blocked && it.type != "GIFT_CARD" -> {
                    Toast.makeText(
                        activity,
                        "Ya has usado el limite de promociones",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                else -> {
                    // Skips starting the activity when the fragment is no longer attached.
                    if (!isAdded) return
                    val intent = Intent(
                        activity,
                        DetailOfferActivity::class.java
                    )
                    intent.putExtra("offer", programPromotion.uid)
                    intent.putExtra("name", programPromotion.title)
                    intent.putExtra("locals", true)
                    intent.putExtra("related", false)
                    startActivity(intent)
                }
            }

        }
    }

    private fun onClickListItem(li: ListItem) {
        // Promotions open through enterProgramPromotion and sliders through onClickBanner; other
        // item types are ignored.
        if (li.type == ListItem.PROMOTION_TYPE) {
            val programPromotionAlb = (li as PromotionMixedEntity).programPromotion
            enterProgramPromotion(programPromotionAlb)
        }
        if (li.type == ListItem.SLIDER_TYPE) {
            // Only the first advert of the slider is used; initBanners creates a slider only when
            // it has at least one advert.
            val bannerDto = (li as SliderMixedEntity).array[0]
            onClickBanner(bannerDto)
        }
    }

    private fun onClickBanner(advertDto: Advert) {
        // Targets are tried in order: promotion uid, poll uid, link, then a main menu entry; null
        // and empty values count as absent.
        if (advertDto.promotion_uid != null && advertDto.promotion_uid != "") {
            val intent = Intent(
                activity,
                DetailOfferActivity::class.java
            )
            intent.putExtra("offer", advertDto.promotion_uid)
            intent.putExtra("title", advertDto.title)
            intent.putExtra("locals", true)
            startActivity(intent)
        } else if (advertDto.poll_uid != null && advertDto.poll_uid != "") {
            val intent = Intent(
                activity,
                DetailPollActivity::class.java
            )
            intent.putExtra("id_poll", advertDto.poll_uid)
            startActivity(intent)
        } else if (advertDto.link != null && advertDto.link!!.isNotEmpty()) {
            val linkText: String = advertDto.link!!
            val url: String = linkText
            if (url.isNotEmpty()) {
                var newUrl: String = url

                if (!url.startsWith("http://") && !url.startsWith("https://")) newUrl =
                    "http://$url"

                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
                this.startActivity(browserIntent)
            }
        } else {
            // Menu targets work only inside MainActivity; PROFILE and ACCOUNT both select the
            // account tab, while SEARCH and unknown values do nothing.
            if (activity is MainActivity) {
                when (advertDto.mobileMenu) {
                    "HOME" -> (activity as MainActivity).selectMenu(MainActivity.Companion.HOME)
                    "SEARCH" -> {}
                    "NOTIFICATIONS" -> (activity as MainActivity).selectMenu(MainActivity.Companion.NOTIFICATIONS)
                    "PROFILE" -> (activity as MainActivity).selectMenu(MainActivity.Companion.ACCOUNT)
                    "ACCOUNT" -> (activity as MainActivity).selectMenu(MainActivity.Companion.ACCOUNT)
                    else -> {}
                }
            }
        }
    }

    override fun initBanners(adverts: List<Advert>?) {
        val sliderItems = ArrayList<Advert>()
        adverts?.forEach {
            sliderItems.add(it)
        }
        // A null or empty advert list adds no slider.
        if (sliderItems.isNotEmpty()) {
            val sliderMixedEntity =
                SliderMixedEntity(ListItem.Companion.SLIDER_TYPE).apply { array = sliderItems }
            programPromotionsAdapter?.addFirst(sliderMixedEntity)
        }
    }

    override fun initSurvey(surveys: String?) {
        // The survey payload is passed on as a string extra; null or empty opens nothing.
        if (!surveys.isNullOrEmpty()) {
            val intent = Intent(activity as Context, SatisfactionSurveyDetail::class.java)
            intent.putExtra("satisfactionSurveys", surveys)
            startActivity(intent)
        }
    }

    /** Set Error */
    override fun setError(msg: String) {
        (activity as? BaseActivity)?.showMessageError(msg)
    }

    override fun showLoaderProgramPromotions(visible: Boolean) {
        // Besides toggling the loader row, this sets isLoading, so paging pauses while the loader
        // is visible.
        view!!.findViewById<LinearLayout>(R.id.ll_loader_data).visibility =
            if (visible) View.VISIBLE else View.GONE
        isLoading = visible
    }

    override fun setListProgramPromotions(
        programPromotions: ArrayList<ProgramPromotionList>?,
        next: String?
    ) {

        // A null list changes nothing; an empty list only shows the logo and leaves nextPage as it
        // was.
        if (programPromotions != null) {
            if (programPromotions.isNotEmpty()) {
                if (!BuildConfig.LOGO_BOTTOM) {
                    view!!.findViewById<ImageView>(R.id.logo).visibility = View.GONE
                } else {
                    view!!.findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
                }

                // Glide loads the company logo into the logo view, caching on disk and showing the
                // bundled business logo while loading and when the load fails.
                if (BuildConfig.WHITELABEL || BuildConfig.DIPPO) {
                    val defaultBenefitProgram = sessionManager?.defaultBenefitProgram
                    Glide.with(view!!.findViewById<ImageView>(R.id.logo).context)
                        .load(defaultBenefitProgram?.companyLogo)
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.logo_business)
                        .error(R.drawable.logo_business)
                        .into(view!!.findViewById<ImageView>(R.id.logo))
                }

                // Each promotion is wrapped as a promotion-type item and appended after the
                // existing rows.
                programPromotions.forEach { program ->
                    val promotionMixedEntity =
                        PromotionMixedEntity(ListItem.Companion.PROMOTION_TYPE).apply {
                            programPromotion = program
                        }
                    programPromotionsAdapter?.add(promotionMixedEntity)
                }

                // Stored for the scroll listener's next page request.
                nextPage = next
            } else {
                view!!.findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
            }
        }
    }

    override fun setListBoxes(boxes: ArrayList<Box>?) {}
    override fun setListSections(sections: ArrayList<Section>?) {}

    /** Set Loading Indicator */
    override fun setLoadingIndicator(visible: Boolean) {
        // Only the isLoading flag changes; no loader view is shown or hidden here.
        if (visible) showLoad() else hideLoad()
    }

    override fun setPresenter(presenter: ExplorerProgramPromotionContract.Presenter) {
        mPresenter = presenter
    }

    /** Load */
    override fun showLoad() {
        isLoading = true
    }

    /** Hide Load */
    override fun hideLoad() {
        isLoading = false
    }

    /** Is loading */
    override fun isLoading(): Boolean {
        return isLoading
    }

    /** isActive */
    override fun isActive(): Boolean {
        // The presenter can check this before calling back into the view.
        return isAdded
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(activity as Context)

        // initView runs for a freshly inflated view whose list has no adapter yet.
        if (view.findViewById<RecyclerView>(R.id.rv_program_promotions).adapter == null) {
            initView()
        }

        renderToolbar()
    }

    private fun renderToolbar() {
        // Toolbar views belong to the activity; as? yields null when a view is missing, and the ?.
        // calls below then do nothing.
        val tvCity = activity?.findViewById(com.repsol.repsolyou.R.id.tv_city) as? TextView
        val tvName = activity?.findViewById(com.repsol.repsolyou.R.id.tv_name) as? TextView
        val cardView = activity?.findViewById(R.id.cardView) as? CardView
        val clPlace = activity?.findViewById(R.id.cl_place) as? ConstraintLayout
        var userData: UserBederr? = sessionManager?.userBederr
        clPlace?.visibility = View.GONE

        // The capitalized first name is preferred; otherwise the main program's company name, or
        // an empty string.
        if (!userData?.firstNameUnique().isNullOrEmpty()) {
            tvName?.text = userData?.firstNameUnique()?.capitalize()
        } else {
            tvName?.text = sessionManager?.mainBenefitProgram?.company?.name ?: ""
        }


        // With DIPPO the city is hidden; otherwise it shows the upper-cased area name and opens
        // the area list, with ListAreasFragment.RESULT_OK as the request code.
        if (BuildConfig.DIPPO) {
            tvCity?.visibility = View.GONE
        } else {
            tvCity?.visibility = View.VISIBLE
            tvCity?.text = userData?.area?.name?.toString()?.toUpperCase() ?: ""
            tvCity?.setOnClickListener {
                if (tvCity?.visibility == View.VISIBLE) {
                    startActivityForResult(
                        Intent(
                            activity as Context,
                            ListAreasActivity::class.java
                        ), ListAreasFragment.RESULT_OK
                    )
                }

            }
        }
        cardView?.visibility = View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After an area is chosen, the data and the toolbar are reloaded.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ListAreasFragment.RESULT_OK) {
                getData()
                renderToolbar()
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            // After a successful payment flow, the order success screen opens.
            if (requestCode == RequestMethods.PAYMENT_SUCCESS.requestCode) {
                startActivity(
                    Intent(
                        activity as Context,
                        RequestOrderSuccessActivity::class.java
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onResume() {
        super.onResume()
        // The session manager is recreated on each resume.
        sessionManager = SessionManager(activity as Context)

    }
}
