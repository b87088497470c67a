/*
 * Shows a paged list of program promotions, filtered by a Section that arrives as JSON in the
 * "tag" argument, with an advert slider on top. It is the view side of the presenter contract:
 * getBanners and getItems issue requests, and the presenter answers through initBanners,
 * setListProgramPromotions and the loading callbacks. isLoading and nextPage decide when the
 * scroll listener asks for the next page. Tapping a row opens an offer, a poll or a browser. The
 * floating button opens the filters screen, whose result replaces the section and reloads the
 * list.
 */
package com.evvotec.view.promotions.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.util.SessionManager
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
import java.util.ArrayList

class ListProgramPromotionByTagFragment : BaseFragment(), ExplorerProgramPromotionContract.View {

    var benefitProgram: BenefitProgram? = null
    private var promotionsAdapter: EntityMixedAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Reset to "" on each fresh load and replaced by the presenter's next value after a non-empty
     * page. Once it is null, the scroll listener stops requesting pages.
     */
    private var nextPage: String? = ""
    private var section: Section? = null
    private var adverts: ArrayList<Advert>? = null
    private var sessionManager: SessionManager? = null
    /**
     * Set by showLoad and cleared by hideLoad. While it is true, scrolling does not request
     * another page.
     */
    private var isLoading = false
    private var mPresenter: ExplorerProgramPromotionContract.Presenter? = null

    private fun enterProgramPromotion(promotion: ProgramPromotionList?) {
        if (promotion != null) {
            // The checks run in order: "used and no longer available" first, then "blocked".
            // GIFT_CARD promotions skip both. isAdded keeps startActivity from running on a
            // detached fragment.
            if (promotion.is_used > 0 && !promotion.is_available && promotion.type != "GIFT_CARD") {
                Toast.makeText(activity, "Ya usaste este beneficio", Toast.LENGTH_SHORT).show()
            } else if (promotion.is_blocked && promotion.type != "GIFT_CARD") {
                Toast.makeText(activity, "Ya has usado el limite de promociones", Toast.LENGTH_SHORT).show()
            } else if (isAdded) {
                val i = Intent(activity, DetailOfferActivity::class.java)
                i.putExtra("offer", promotion.uid)
                i.putExtra("name", promotion.title)
                i.putExtra("locals", true)
                i.putExtra("related", false)
                startActivity(i)
            }
        }
    }

    /**
     * Both branches cast by type, so the ListItem type must match its subclass. A slider tap
     * always opens the slider's first advert. The array is never empty here, because initBanners
     * only adds a slider when it has at least one advert.
     */
    private fun onClickListItem(li: ListItem) {
        if (li.type == ListItem.PROMOTION_TYPE) {
            val promotion = (li as PromotionMixedEntity).programPromotion
            enterProgramPromotion(promotion)
        }
        if (li.type == ListItem.SLIDER_TYPE) {
            val array = (li as SliderMixedEntity).array
            enterAdvert(array[0])
        }
    }

    fun enterAdvert(advert_dto: Advert) {
        if (advert_dto.promotion_uid != null && advert_dto.promotion_uid != "") {
            val i = Intent(activity, DetailOfferActivity::class.java)
            i.putExtra("offer", advert_dto.promotion_uid)
            i.putExtra("title", advert_dto.title)
            i.putExtra("locals", true)
            startActivity(i)
        } else if (advert_dto.poll_uid != null && advert_dto.poll_uid != "") {
            val intent = Intent(activity, DetailPollActivity::class.java)
            intent.putExtra("id_poll", advert_dto.poll_uid)
            startActivity(intent)
        } else if ((advert_dto.link ?: "").isNotEmpty()) {
            val link = advert_dto.link ?: ""
            if (link.isNotEmpty()) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(if (link.startsWith("http://") || link.startsWith("https://")) link else "http://$link")))
            }
        }
    }

    /**
     * Clears the list, asks for banners for the main benefit program and the current section, then
     * reloads promotions. addFirst puts the slider at the top whenever its reply arrives.
     */
    fun getBanners() {
        promotionsAdapter?.clear()
        val benefitProgram = sessionManager?.mainBenefitProgram
        mPresenter?.getBanners(activity!!, benefitProgram?.uid ?: "",
                section?.uid ?: ""
        )
        getItems(section)
    }

    /**
     * Hides the empty state and resets paging before the new request. Nothing is requested without
     * a main benefit program. With no section, every filter is sent empty.
     */
    fun getItems(section: Section?) {
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        nextPage = ""
        if (sessionManager?.mainBenefitProgram != null) {
            if (section != null) {
                promotionsAdapter?.clear()
                val categories = section.categoriesSelects ?: ""
                val services = section.servicesSelects ?: ""
                val localities = section.localitiesSelects ?: ""
                mPresenter?.getProgramPromotions(activity!!,
                        section.uid ?: "", categories,
                        services, localities, "", "", true
                )
            } else {
                promotionsAdapter?.clear()
                mPresenter?.getProgramPromotions(activity!!, "", "", "", "", "", "", true)
            }
        }
    }

    override fun hideLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.GONE
        isLoading = false
    }

    /**
     * A null reply keeps the previously stored adverts, so the earlier banners are shown again.
     * The list is copied so the slider holds its own list.
     */
    override fun initBanners(adverts: List<Advert>?) {
        if (adverts != null) {
            this.adverts = ArrayList(adverts)
        }
        val list = ArrayList<Advert>()
        this.adverts?.forEach {
            list.add(it)
        }
        if (list.size > 0) {
            val map = SliderMixedEntity(ListItem.SLIDER_TYPE)
            map.array = list
            promotionsAdapter?.addFirst(map)
        }
    }

    override fun initSurvey(surveys: String?) {
    }

    override fun initView() {
        super.initView()
        sessionManager = SessionManager(activity!!)
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).layoutManager = layoutManager
        // The view argument is ignored; only the tapped item matters.
        promotionsAdapter = EntityMixedAdapter(ArrayList()) { item: ListItem, view: View? -> onClickListItem(item) }
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).adapter = promotionsAdapter
        // A presenter injected through setPresenter before this point is kept.
        if (mPresenter == null) {
            mPresenter = ExploreProgramPromotionsPresenter(sessionManager!!, this)
        }

        requireView().findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            if (section != null) {
                val tagJson = Gson().toJson(section)
                val intent = Intent(activity, FiltersActivity::class.java)
                intent.putExtra("tag", tagJson)
                // FiltersFragment.RESULT_OK serves as the request code, and onActivityResult
                // matches it against the same constant.
                startActivityForResult(intent, FiltersFragment.RESULT_OK)
            } else {
                setError("Elegir una categoría")
            }
        }

        // Loading starts only when a default benefit program exists. getItems also requires
        // mainBenefitProgram.
        if (sessionManager?.getDefaultBenefitProgram() != null) {
            getBanners()
        }
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoading
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val activity = activity
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FiltersFragment.RESULT_OK) {
                val tagJson = data?.getStringExtra("tag")
                // The section returned by the filters screen replaces the current one. Clearing
                // adverts keeps a null banner reply from bringing back the old slider.
                section = Gson().fromJson(tagJson, Section::class.java)
                promotionsAdapter?.clear()
                adverts?.clear()
                getBanners()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        val tagJson = bundle?.getString("tag", "")
        // Parses unless the string is empty. A missing "tag" key yields "" and leaves section
        // null.
        if (!(tagJson != null && tagJson.isEmpty())) {
            section = Gson().fromJson(tagJson, Section::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_promotions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initView, which uses sessionManager through the scroll listener and
        // presenter setup.
        sessionManager = SessionManager(activity!!)
        benefitProgram = sessionManager!!.defaultBenefitProgram
        initView()
        // Reacts only to downward scrolls. Example: 5 visible rows, first visible at position 15,
        // 20 items in total; 5 + 15 >= 20, so the next page is requested.
        requireView().findViewById<RecyclerView>(R.id.rv_promotions).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0) {
                    val visibleItemCount = layoutManager?.childCount ?: 0
                    val totalItemCount = layoutManager?.itemCount ?: 0
                    val pastVisibleItems = layoutManager?.findFirstVisibleItemPosition() ?: 0
                    if (!isLoading) {
                        if (nextPage != null && visibleItemCount + pastVisibleItems >= totalItemCount) {
                            mPresenter?.getMoreProgramPromotions(activity!!, nextPage ?: "")
                        }
                    }
                }
            }
        })
    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setListBoxes(boxes: ArrayList<Box>?) {
    }

    /**
     * Each promotion becomes a PROMOTION_TYPE row appended after any slider. nextPage advances
     * only on non-empty pages.
     */
    override fun setListProgramPromotions(programPromotions: ArrayList<ProgramPromotionList>?, next: String?) {
        if (programPromotions != null && !programPromotions.isEmpty()) {
            programPromotions.forEach { programPromotion: ProgramPromotionList ->
                val map = PromotionMixedEntity(ListItem.PROMOTION_TYPE)
                map.programPromotion = programPromotion
                promotionsAdapter?.add(map)
            }
            nextPage = next
        } else {
            // The empty state shows only when no further page is known. An empty page during
            // paging leaves the existing list visible.
            if (nextPage == null || nextPage!!.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            }
        }
    }

    override fun setListSections(sections: ArrayList<Section>?) {
    }

    /**
     * setLoadingIndicator and showLoaderProgramPromotions both toggle the same loader and
     * isLoading flag.
     */
    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun showLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data).visibility = View.VISIBLE
        isLoading = true
    }

    override fun showLoaderProgramPromotions(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun setPresenter(presenter: ExplorerProgramPromotionContract.Presenter) {
        mPresenter = presenter
    }

    companion object {
        /**
         * The section JSON is stored under "tag". The value is a String, so onCreate reads it back
         * with getString.
         */
        fun newInstance(section: String): ListProgramPromotionByTagFragment {
            val programPromotionsFragment = ListProgramPromotionByTagFragment()
            val args = Bundle()
            args.putSerializable("tag", section)
            programPromotionsFragment.arguments = args
            return programPromotionsFragment
        }
    }
}
