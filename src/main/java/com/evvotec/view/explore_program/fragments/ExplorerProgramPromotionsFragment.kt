/*
 * Shows a paged list of benefit-program promotions, with advert sliders mixed in, filtered by a
 * chosen section. The chain runs as follows: initView sets up the adapters and calls getData,
 * which asks the presenter for sections. setListSections then either shows category cards or picks
 * the first section. Choosing a section calls getBanners, and the presenter answers with
 * initBanners, which groups adverts into sliders and then requests promotions.
 * setListProgramPromotions mixes the sliders into the first page and appends later pages, which
 * the scroll listener requests using the shared nextPage and isLoading state. The filter and area
 * screens return through onActivityResult and restart parts of this chain.
 */
package com.evvotec.view.explore_program.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.models.Box
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.util.SessionManager
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.areas.fragments.ListAreasFragment
import com.evvotec.view.explore_program.activities.MainActivity
import com.evvotec.view.explore_program.adapters.CategoriesAdapter
import com.evvotec.view.explore_program.adapters.listeners.OnSuccessClickTag
import com.evvotec.view.explore_program.adapters.TagAdapter
import com.evvotec.view.explore_program.contracts.ExplorerProgramPromotionContract
import com.evvotec.view.explore_program.presenters.ExploreProgramPromotionsPresenter
import com.evvotec.view.filters.activities.FiltersActivity
import com.evvotec.view.filters.fragments.FiltersFragment
import com.evvotec.view.polls.activities.DetailPollActivity
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.adapters.EntityMixedAdapter
import com.evvotec.view.promotions.adapters.data_helpers.ListItem
import com.evvotec.view.promotions.adapters.data_helpers.PromotionMixedEntity
import com.evvotec.view.promotions.adapters.data_helpers.SliderMixedEntity
import com.evvotec.view.satisfaction_survey.activities.SatisfactionSurveyDetail
import com.evvotec.view.search.activities.SearchActivity
import com.evvotec.view.tutorial.SliderListener

/**
 * Holds the View callbacks that the presenter calls and the SliderListener callbacks, most of
 * which do nothing here.
 */
class ExplorerProgramPromotionsFragment : BaseFragment(), ExplorerProgramPromotionContract.View,SliderListener {


    /**
     * Paging cursor taken from the last non-empty page. getProgramPromotions resets it to an empty
     * string for a fresh list, and a null value or the text "null" stops further paging.
     */
    private var nextPage: String? = ""

    /**
     * Set while a request is running. The scroll listener uses it to avoid sending the same page
     * request twice.
     */
    private var isLoading: Boolean = false

    /**
     * Created lazily in getData unless setPresenter has already supplied one.
     */
    private var mPresenter: ExplorerProgramPromotionContract.Presenter? = null

    private var sessionManager: SessionManager? = null

    private var categoriesAdapter: CategoriesAdapter? =null

    private var tagAdapter: TagAdapter? = null

    private var customLinearLayoutManager: LinearLayoutManager? =null

    private var programPromotionsAdapter: EntityMixedAdapter? = null

    private var section: Section? = null

    /**
     * Copy of the latest adverts received in initBanners. The filter result clears it.
     */
    private var adverts: ArrayList<Advert>?= null

    /**
     * Slider entries built by initBanners, each with one to three adverts. Only the first page of
     * promotions uses them, and getBanners and the filter result clear them.
     */
    private var mixedSlider: ArrayList<SliderMixedEntity>? = ArrayList()


    /**
     * Listens on the NestedScrollView rather than the RecyclerView because rv_entities has nested
     * scrolling turned off, so the list is laid out at full height and the bottom is found from
     * the scroll offset.
     */
    private fun addScrollListener() {
        requireView().findViewById<NestedScrollView>(R.id.scrollview).let { scrollView ->
            scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, oldScrollY ->
                val totalItemCount = customLinearLayoutManager?.itemCount
                // This is the index of the scroll view's last child, and the `!!` throws if the
                // callback gives no view.
                val childCount = v?.childCount!!-1
                // Worked example: with a last child 3000 px tall and a viewport of 1200 px,
                // scrollY must reach 1800 while moving down. The next cursor must also be neither
                // null nor "null", and the layout manager must not report zero items.
                val next = nextPage

                // load the next page when the bottom is reached while scrolling down
                if (  v.getChildAt(childCount) != null && scrollY >= ( v.getChildAt( v.childCount-1).measuredHeight - v.measuredHeight) && scrollY > oldScrollY  && next != null && (totalItemCount == null || totalItemCount != 0) && next!="null") {
                    // Requests stay blocked until hideLoad or showLoaderProgramPromotions(false)
                    // clears the flag.
                    if (next.isNotEmpty() && !isLoading) {
                        if (mPresenter != null) {
                            if (next.isNotEmpty()) {
                                // The presenter returns this page to setListProgramPromotions,
                                // where the adapter is not empty, so the page is appended without
                                // sliders.
                                mPresenter!!.getMoreProgramPromotions(requireActivity(), next)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The checks run in order: a used promotion (is_used above zero) shows a toast, then a blocked
     * one shows another toast. Only after both pass, and only while the fragment is attached, does
     * it open the offer detail.
     */
    private fun enterProgramPromotion(promotion: ProgramPromotionList?){
        if (promotion != null) {

            if(promotion.is_used> 0){
                Toast.makeText(activity,"Ya usaste este beneficio",Toast.LENGTH_SHORT).show()
            }else if(promotion.is_blocked){
                Toast.makeText(activity,"Ya has usado el limite de promociones",Toast.LENGTH_SHORT).show()
            }else if(isAdded) {
                val detallePromotion =
                    Intent(activity, DetailOfferActivity::class.java)
                // The detail screen receives the uid under "offer", the title under "name", and
                // the two flags locals=true and related=false.
                detallePromotion.putExtra("offer", promotion.uid)
                detallePromotion.putExtra("name", promotion.title)
                detallePromotion.putExtra("locals", true)
                detallePromotion.putExtra("related",false)
                startActivity(detallePromotion)
            }
        }
    }

    /**
     * Returns isAdded, which tells whether the fragment is currently attached to an activity.
     */
    override fun isActive():Boolean{
        return isAdded
    }

    /**
     * Hides the category grid, the empty view and the banner container, then starts a fresh first
     * page. Resetting nextPage and clearing the adapter makes the next result take the first-page
     * branch, which places the sliders.
     */
    private fun getProgramPromotions(section: Section?) {
        requireView().findViewById<RecyclerView>(R.id.rv_categories).visibility= View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility= View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_content_view_pages).visibility= View.GONE
        nextPage = ""

        if( section != null){

            programPromotionsAdapter?.clear()

            // Highlights the chosen section in the horizontal tag strip.
            tagAdapter?.selectItem(section)

            val categories= section.categoriesSelects
            val services=section.servicesSelects
            val localities= section.localitiesSelects

            // Sends the section uid and its selected categories, services and localities. With no
            // section, the else branch sends empty strings for all of these.
            mPresenter?.getProgramPromotions(requireActivity(), section.uid, categories, services, localities, "", "", true)
        }else{
            programPromotionsAdapter?.clear()


            mPresenter?.getProgramPromotions(requireActivity(), "", "", "", "","","",true)
        }

    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle; the fragment reads nothing from it.
         */
        fun newInstance(): ExplorerProgramPromotionsFragment {
            val fragment = ExplorerProgramPromotionsFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    /**
     * The adapters must exist before getData runs, because the presenter callbacks write into
     * them. The scroll listener is attached last.
     */
    override fun initView() {
        super.initView()
        sessionManager = SessionManager(requireActivity())

        customLinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false).apply {
            // Auto-measure lets the vertical list take its full content height inside the scroll
            // view.
            setAutoMeasureEnabled(true)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_entities).layoutManager = customLinearLayoutManager

        // The list starts empty. Taps go to onClickListItem, and the second lambda argument is
        // ignored.
        programPromotionsAdapter = EntityMixedAdapter(ArrayList<ListItem>(), listener =
        { entity, _ ->
            onClickListItem(entity)

        })
        requireView().findViewById<RecyclerView>(R.id.rv_entities).adapter = programPromotionsAdapter
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, which is
        // why paging listens to that view.
        requireView().findViewById<RecyclerView>(R.id.rv_entities).isNestedScrollingEnabled=false
        requireView().findViewById<RecyclerView>(R.id.rv_entities).setHasFixedSize(false)



        requireView().findViewById<RecyclerView>(R.id.rv_tags).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_tags).setHasFixedSize(true)
        // Tags and category cards both call selectSection, so either one starts the same
        // banners-then-promotions chain.
        tagAdapter = TagAdapter(ArrayList<Section>()) { item ->
            selectSection(item)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_tags).adapter = tagAdapter

        requireView().findViewById<RecyclerView>(R.id.rv_categories).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        categoriesAdapter = CategoriesAdapter(ArrayList<Section>(), object : OnSuccessClickTag {
            override fun onClickTag(section: Section) {
                selectSection(section)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_categories).adapter = categoriesAdapter


        getData()

        addScrollListener()
        // Hides the bottom logo when the LOGO_BOTTOM flag is off; setListProgramPromotions applies
        // the same rule again whenever a page arrives.
        if(!BuildConfig.LOGO_BOTTOM){
            requireView().findViewById<ImageView>(R.id.logo).visibility=View.GONE
        }

    }



    /**
     * Dispatches a tapped row by its type. A slider tap only ever uses the first advert of that
     * slider.
     */
    private fun onClickListItem(li: ListItem) {
        if (li.type == ListItem.PROMOTION_TYPE) {
            enterProgramPromotion((li as PromotionMixedEntity).programPromotion)
        }
        if (li.type == ListItem.SLIDER_TYPE) {
            // Index 0 always exists, because initBanners only creates sliders holding at least one
            // advert.
            onClickBanner((li as SliderMixedEntity).array.get(0))
        }
    }


    /**
     * Chooses the target in a fixed order: promotion uid, then poll uid, then link. Only when none
     * of these is set, and the host is MainActivity, does it map the mobileMenu value to a tab.
     */
    private fun onClickBanner(advertDto: Advert) {
        if (advertDto.promotion_uid != null && advertDto.promotion_uid!="") {
            val intent= Intent(activity, DetailOfferActivity::class.java)
            intent.putExtra("offer", advertDto.promotion_uid)
            intent.putExtra("title", advertDto.title)
            intent.putExtra("locals",true)
            startActivity(intent)
        }else if (advertDto.poll_uid != null  && advertDto.poll_uid != "") {
            val intent = Intent(activity, DetailPollActivity::class.java)
            intent.putExtra("id_poll",advertDto.poll_uid)
            startActivity(intent)
        }else if(!advertDto.link.isNullOrEmpty()){
            var url = advertDto.link?:""
            if (url.isNotEmpty()) {
                // prevent mal-formed url
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://$url"
                }
                // Opens the address with ACTION_VIEW in whatever app handles it.
                startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(url)))
            }

        }else if(activity is MainActivity) {
            // "CHAT" does nothing, and "PROFILE", "MORE_OPTIONS" and "ACCOUNT" all select the
            // ACCOUNT tab. Values not listed do nothing.
            when (advertDto.mobileMenu) {
                "HOME" -> {
                    (activity as MainActivity).selectMenu(MainActivity.HOME)
                }
                "CHAT" -> {
                }
                "PROFILE" -> {
                    (activity as MainActivity).selectMenu(MainActivity.ACCOUNT)
                }
                "NOTIFICATIONS" -> {
                    (activity as MainActivity).selectMenu(MainActivity.NOTIFICATIONS)
                }
                "SEARCH" -> {
                    val intent = Intent(activity, SearchActivity::class.java)
                    startActivity(intent)
                }
                "MORE_OPTIONS", "ACCOUNT" -> {
                    (activity as MainActivity).selectMenu(MainActivity.ACCOUNT)
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every later view lookup goes through requireView, so it depends on this inflated layout.
        return inflater.inflate(R.layout.fragment_explorer_program_promotions, container, false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Both branches need RESULT_OK. The request codes are the RESULT_OK constants of
     * FiltersFragment and ListAreasFragment, which were passed to startActivityForResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                // result of the filters screen
                FiltersFragment.RESULT_OK -> {
                    val tagString = data?.getStringExtra("tag")
                    // Reads back the section that the filters screen returned as JSON under "tag".
                    // A missing extra gives null, and then getProgramPromotions takes its
                    // unfiltered branch.
                    section = Gson().fromJson<Section>(tagString, Section::class.java)

                    programPromotionsAdapter?.clear()
                    adverts?.clear()
                    // initBanners does not run again on this path, so clearing the sliders means
                    // the filtered first page is shown without any.
                    mixedSlider?.clear()

                    getProgramPromotions(section)
                }
            }
        }

        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                ListAreasFragment.RESULT_OK-> {
                    // A new area restarts the whole chain (sections, then banners, then
                    // promotions) and refreshes the toolbar texts.
                    getData()
                    renderToolbar()
                }
            }
        }
    }

    /**
     * Creates the presenter only once, then clears the list and asks for sections.
     */
    private fun getData() {

        if (mPresenter == null) {
            mPresenter = ExploreProgramPromotionsPresenter(SessionManager(requireActivity()),this)
        }
        programPromotionsAdapter?.clear()
        getTags()
    }

    private fun getTags(){
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility= View.GONE

        // Asks for sections only when a main benefit program is stored. Without one, nothing loads
        // and the list stays empty.
        sessionManager?.mainBenefitProgram?.let {benefitProgram ->
            mPresenter?.getSections(requireActivity(), benefitProgram)
        }

        programPromotionsAdapter?.clear()

        requireView().findViewById<FrameLayout>(R.id.fl_content_view_pages).visibility= View.GONE



    }
    /**
     * The toolbar views belong to the host activity, so each one is found with a safe cast, and
     * any view the activity lacks is skipped.
     */
    private fun renderToolbar() {
        val tvCity: TextView? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as? TextView
        val tvName: TextView? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as? TextView
        val cardView: CardView? = activity?.findViewById<View>(R.id.cardView) as? CardView
        val fab: FloatingActionButton? = activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton
        val cvPlace: ConstraintLayout? = activity?.findViewById<View>(R.id.cl_place) as? ConstraintLayout
        cvPlace?.visibility = View.GONE

        // Opens the filters screen only once a section is chosen, passing it as JSON under "tag"
        // so that onActivityResult can read it back. With no section, it shows an error asking for
        // a category instead.
        fab?.setOnClickListener {
            try {
                if(section !=null) {
                    val tagString = Gson().toJson(section)
                    val intent = Intent(requireActivity(), FiltersActivity::class.java)
                    intent.putExtra("tag", tagString)
                    startActivityForResult(intent, FiltersFragment.RESULT_OK)
                }else{
                    setError("Elegir una categoría")
                }
            }catch (e: Exception) {
                // Any exception while opening the filters screen shows the same prompt.
                setError("Elegir una categoría")
            }
        }

        fab?.show()

        val userBederr = sessionManager?.userBederr
        // Shows the user's first name, capitalized. If that is empty, it falls back to the company
        // name of the main benefit program, and then to an empty string.
        if (!userBederr?.firstNameUnique().isNullOrEmpty()) {
            tvName?.text = userBederr?.firstNameUnique()?.capitalize()
        } else {
            tvName?.text = sessionManager?.mainBenefitProgram?.company?.name ?: ""
        }

        // When the DIPPO flag is set, the city is hidden. Otherwise the area name is shown in
        // upper case, and tapping it opens the area list for a result.
        if (BuildConfig.DIPPO) {
            tvCity?.visibility = View.GONE
        } else {
            tvCity?.visibility = View.VISIBLE
            tvCity?.text = (userBederr?.area?.name ?: "").toUpperCase()
            tvCity?.setOnClickListener {
                if (tvCity.visibility == View.VISIBLE) {
                    startActivityForResult(Intent(requireActivity(), ListAreasActivity::class.java), ListAreasFragment.RESULT_OK)
                }
            }
        }
        cardView?.visibility = View.VISIBLE

        if(BuildConfig.COLOR_LEVEL){
            // The color is kept as hex without the "#", with "FFFFFF" as the default. For example,
            // "FF0000" is parsed as "#FF0000".
            val color= sessionManager?.defaultBenefitProgram?.selectLevel?.getSafeColor()?:"FFFFFF"
            requireView().findViewById<LinearLayout>(R.id.ll_tag_data).background = ColorDrawable(Color.parseColor("#$color"))
        }

        if(BuildConfig.SATISFACTION_SURVEY){

            val benefitProgram = sessionManager?.defaultBenefitProgram

            if(benefitProgram!=null) {
                // The answer comes back through initSurvey.
                mPresenter?.getSatisfactionSurveys(requireActivity(), benefitProgram)
            }
        }

    }

    /**
     * Re-selecting a section with the same uid does nothing. Otherwise it hides the category grid,
     * stores the section and reloads the banners, which then reload the promotions.
     */
    private fun selectSection(item: Section) {
            if( section?.uid!=item.uid){

                requireView().findViewById<RecyclerView>(R.id.rv_categories).visibility= View.GONE

                section=item
                getBanners()

            }
    }

    override fun onResume() {
        super.onResume()
        // Resets the default benefit program to the main one on every resume. renderToolbar reads
        // this default for the level color and the survey request.
        sessionManager = SessionManager(requireActivity())
        sessionManager!!.setDefaultBenefitProgram(sessionManager!!.mainBenefitProgram)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager= SessionManager(requireActivity())
        // initView must run before renderToolbar, because the toolbar's FAB and color code use
        // state set up by initView.
        initView()
        renderToolbar()
    }

    override fun showLoad() {
        isLoading = true
    }

    /**
     * Boxes are ignored by this screen.
     */
    override fun setListBoxes(boxes: ArrayList<Box>?) {

    }

    /**
     * A non-empty page updates the logo, and when WHITELABEL is set it loads the company logo with
     * a fallback drawable. The current item count of the adapter decides whether the page is a
     * first page or an addition.
     */
    override fun setListProgramPromotions(programPromotions: ArrayList<ProgramPromotionList>?,next: String? ) {
        if (programPromotions != null && programPromotions.isNotEmpty())  {
            if (!BuildConfig.LOGO_BOTTOM) {
                requireView().findViewById<ImageView>(R.id.logo).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
            }

            if(BuildConfig.WHITELABEL) {
                val benefitProgram = sessionManager?.defaultBenefitProgram
                Glide.with(requireView().findViewById<ImageView>(R.id.logo).context)
                        .load(benefitProgram?.companyLogo)
                        .transition(GenericTransitionOptions.with(R.anim.fab_in))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.logo_business)
                        .error(R.drawable.logo_business)
                        .into(requireView().findViewById<ImageView>(R.id.logo))
            }

            val count=programPromotionsAdapter?.items?.size?:0

            if(count == 0) {
                // first page: a banner slider every four promotions, leftovers at the end
                var indexBenners = 0
                // Worked example: 10 promotions with 4 sliders give slider0, p0–p3, slider1,
                // p4–p7, slider2, p8, p9, and then slider3 is added by the loop below.
                programPromotions.forEachIndexed { i, programPromotion ->
                    if (i % 4 == 0) {
                        if (indexBenners < (mixedSlider?.size ?: 0)) {
                            mixedSlider?.get(indexBenners)?.let {

                                programPromotionsAdapter?.add(it)
                            }
                            indexBenners++
                        }
                    }
                    val entity = PromotionMixedEntity(ListItem.PROMOTION_TYPE)
                    entity.programPromotion = programPromotion
                    programPromotionsAdapter?.add(entity)

                }
                while (indexBenners < (mixedSlider?.size ?: 0)) {
                    mixedSlider?.get(indexBenners)?.let {
                        programPromotionsAdapter?.add(it)
                    }
                    indexBenners++
                }
            }else {
                programPromotions.forEach { promotion ->
                        val entity = PromotionMixedEntity(ListItem.PROMOTION_TYPE)
                        entity.programPromotion = promotion
                        programPromotionsAdapter?.add(entity)
                }
            }
            // The cursor is only updated by a non-empty page.
            this.nextPage = next
        }else{
            if (programPromotions != null) {
                requireView().findViewById<ImageView>(R.id.logo).visibility= View.GONE
            }
            // The empty view appears only when there is no cursor, as right after
            // getProgramPromotions resets it. An empty later page leaves the list already shown
            // untouched.
            if(nextPage.isNullOrEmpty()){
                requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility= View.VISIBLE
            }
        }
    }

    /**
     * Clears section so that selectSection's uid check cannot skip the first choice. An empty list
     * leaves both adapters unchanged.
     */
    override fun setListSections(sections: ArrayList<Section>?) {
        if (sections != null) {
            section=null
            if (sections.size > 0){
                tagAdapter?.setItems(sections)
                renderTags(sections)
            }
        }
    }

    /**
     * With SHOW_CATEGORIES_IMAGE set, it shows the category grid and waits for the user to pick
     * one. Otherwise it picks the first tag itself and loads its banners.
     */
    private fun renderTags(tags: ArrayList<Section>?) {

        if(BuildConfig.SHOW_CATEGORIES_IMAGE) {
            requireView().findViewById<RecyclerView>(R.id.rv_categories).visibility = View.VISIBLE
            if (tags != null) {
                categoriesAdapter?.setItems(tags)
            }
        }else{
            requireView().findViewById<RecyclerView>(R.id.rv_categories).visibility = View.GONE
            tags?.let {
                if (it.size > 0) {
                    this.section = tags[0]
                    getBanners()
                }
            }
        }
    }

    /**
     * Clears the sliders and the list before asking for banners for the main benefit program and
     * the chosen section, sending empty strings for any missing uid.
     */
    fun getBanners(){
        mixedSlider?.clear()
        programPromotionsAdapter?.clear()

       val benefitProgram = sessionManager?.mainBenefitProgram
        if(mPresenter!=null) {
            mPresenter?.getBanners(requireActivity(), benefitProgram?.uid?:"", section?.uid?:"")
        }

    }

    override fun initBanners(adverts: List<Advert>?) {
        // The banner pager stays hidden, because adverts are shown inside the list instead.
        requireView().findViewById<ViewPager>(R.id.vp_banners)?.visibility = View.GONE
        if(adverts!=null) {
            this.adverts=ArrayList(adverts)
        } else {
            this.adverts=null
        }
        // group the adverts in sliders of three
        var array=ArrayList<Advert>()
        // Worked example: 7 adverts give [a0, a1, a2] and [a3, a4, a5] inside the loop, and the
        // leftover [a6] is added below, making 3 sliders. A null or empty list gives no sliders.
        this.adverts?.forEachIndexed { index, advert ->
            array.add(advert)
            if(index%3==2){
                val sliderMixedEntity= SliderMixedEntity(ListItem.SLIDER_TYPE)
                sliderMixedEntity.array=array
                mixedSlider?.add(sliderMixedEntity)
                array= ArrayList()
            }

        }

        if(array.size > 0) {
            val sliderMixedEntity= SliderMixedEntity(ListItem.SLIDER_TYPE)
            sliderMixedEntity.array=array
            mixedSlider?.add(sliderMixedEntity)
        }

        // Requests promotions only after the sliders are built, so the first page can place them.
        getProgramPromotions(section)

    }

    /**
     * An empty or null survey payload does nothing. Otherwise the raw string is passed on to the
     * survey detail screen.
     */
    override fun initSurvey(surveys: String?){
        if(!surveys.isNullOrEmpty()){
            val intent = Intent(requireActivity(), SatisfactionSurveyDetail::class.java)
            intent.putExtra("satisfactionSurveys", surveys)
            startActivity(intent)
        }
    }

    /**
     * The message is shown only when the host is a BaseActivity.
     */
    override fun setError(msg: String) {
        (activity as? BaseActivity)?.showMessageError(msg)
    }

    /**
     * Switches the loader view and the isLoading flag together, so the scroll guard follows what
     * is shown on screen.
     */
    override fun showLoaderProgramPromotions(show: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility= if(show) View.VISIBLE else View.GONE
        isLoading=show
    }

    /**
     * This slider callback and the ones below it do nothing on this screen.
     */
    override fun finishSlider() {

    }

    override fun action(type: Int) {

    }

    override fun clickSlider(id: String) {

    }

    override fun setPresenter(presenter: ExplorerProgramPromotionContract.Presenter) {
        mPresenter = presenter
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    /**
     * Changes only the isLoading flag; no view is touched.
     */
    override fun setLoadingIndicator(active: Boolean) {
        if (active) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun hideLoad() {
        isLoading = false
    }

    /**
     * Moves the banner pager forward by one page; this is separate from the nextPage cursor field.
     */
    override fun nextPage() {
        val position=requireView().findViewById<ViewPager>(R.id.vp_banners).currentItem +1
        requireView().findViewById<ViewPager>(R.id.vp_banners).currentItem = position
    }

    override fun lastPage() {

    }

}
