/*
 * Shows a vertically paged list of program promotions, filtered by the search text, locality and
 * section tag passed in its arguments. onCreate reads those arguments, then onViewCreated builds
 * the session, calls initView to attach the adapter and request the first page, and adds a scroll
 * listener for later pages. The presenter reports back through setListProgramPromotions, which
 * appends items and stores the next-page token. The loading flag changes only together with the
 * loader view, and the scroll listener reads it to avoid overlapping page requests.
 */
package com.evvotec.view.promotions.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.models.Advert
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Box
import com.evvotec.models.Locality_DTO
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Section
import com.evvotec.util.SessionManager
import com.evvotec.view.explore_program.contracts.ExplorerProgramPromotionContract
import com.evvotec.view.explore_program.presenters.ExploreProgramPromotionsPresenter
import com.evvotec.view.program_promotions.activities.DetailOfferActivity
import com.evvotec.view.promotions.adapters.ProgramPromotionsListAdapter

import kotlinx.android.synthetic.main.fragment_explorer_entities_search.view.*

class ListProgramPromotionsFragment : BaseFragment(), ExplorerProgramPromotionContract.View {

    var benefitProgram: BenefitProgram? = null

    private var sessionManager: SessionManager? = null

    private var promotionAdapter: ProgramPromotionsListAdapter? = null

    private var mPresenter: ExplorerProgramPromotionContract.Presenter? = null

    private var layoutManager: LinearLayoutManager? = null

    // Set only in showLoaderProgramPromotions and read through isLoading by the scroll listener.
    private var loading = false

    private var s: String? = ""
    private var locality: Locality_DTO? = null
    private var sections: String? = ""

    // Changed only when a non-empty page arrives; the scroll listener asks for more pages only
    // while this is non-null.
    private var nextPage: String? = ""

    // Checks run in order: already used and unavailable, then blocked; type GIFT_CARD skips both.
    // For example, is_used 1, is_available false and type COUPON gives the first toast, while the
    // same values with GIFT_CARD open the detail screen.
    private fun enterProgramPromotion(entity: ProgramPromotionList?) {
        if (entity != null) {
            if (entity.is_used > 0 && !entity.is_available && (entity.type != "GIFT_CARD")) {
                Toast.makeText(activity, "Ya usaste este beneficio", Toast.LENGTH_SHORT).show()
            } else if (entity.is_blocked && entity.type != "GIFT_CARD") {
                Toast.makeText(activity, "Ya has usado el limite de promociones", Toast.LENGTH_SHORT).show()
            } else {
                // Without this check, a click after the fragment is detached would build the
                // Intent with a null activity.
                if (isAdded) {
                    val intent = Intent(activity, DetailOfferActivity::class.java)
                    intent.putExtra("offer", entity.uid)
                    intent.putExtra("name", entity.title)
                    intent.putExtra("locals", true)
                    intent.putExtra("related", false)
                    startActivity(intent)
                }
            }
        }
    }

    override fun hideLoad() {
        showLoaderProgramPromotions(false)
    }

    override fun initBanners(items: List<Advert>?) {

    }

    override fun initSurvey(answer: String?) {

    }

    override fun initView() {
        super.initView()
        sessionManager = SessionManager(requireActivity())
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().rv_entities.layoutManager = layoutManager
        // The list starts empty and grows through addItems; a tap on a row goes to
        // enterProgramPromotion.
        promotionAdapter = ProgramPromotionsListAdapter(arrayListOf()) { enterProgramPromotion(it) }
        requireView().rv_entities.adapter = promotionAdapter
        // Keeps a presenter already given through setPresenter, so a second one is not created.
        if (mPresenter == null) {
            mPresenter = ExploreProgramPromotionsPresenter(SessionManager(requireActivity()), this)
        }
        // An absent locality, or a locality without a uid, becomes an empty string for the
        // request.
        var uid = locality?.uid
        if (uid == null) {
            uid = ""
        }
        // Without a default benefit program, no first request is made, so neither the list nor the
        // empty view is shown.
        if (sessionManager?.getDefaultBenefitProgram() != null) {
            mPresenter?.getProgramPromotions(requireActivity(), sections,
                "",  "", uid, s, "", false)
        }
    }

    override fun isActive(): Boolean {
        return isAdded
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        s = arguments?.getString("s", "")
        val localityStr = arguments?.getString("locality", "")
        val gson = Gson()
        // Parsing runs for a non-empty JSON string or when the arguments have no entry; Gson
        // returns null for null input, so locality stays null in that case and for an empty
        // string.
        if (localityStr?.isNotEmpty() == true || localityStr == null) {
            locality = gson.fromJson(localityStr, Locality_DTO::class.java)
        }
        sections = arguments?.getString("tag", "")


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_explorer_entities_search, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sessionManager = SessionManager(requireActivity())
        // Set before initView, which makes its own default-program check on the same session.
        benefitProgram = sessionManager!!.getDefaultBenefitProgram()
        initView()
        // Request the next page once the list is scrolled to its end
        requireView().rv_entities.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls (dy > 0) can request another page.
                if(dy > 0){
                    val visibleItemCount = layoutManager?.childCount ?: 0
                    val totalItemCount = layoutManager?.itemCount ?: 0
                    val pastVisiblesItems = layoutManager?.findFirstVisibleItemPosition() ?: 0

                    if (!isLoading()) {
                        // For example, 5 visible rows with the first at position 15 and 20 items
                        // in total gives 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (nextPage != null) {
                                mPresenter?.getMoreProgramPromotions(requireActivity(), nextPage ?: "")
                            }
                        }
                    }
                }
            }
        })
    }

    override fun setError(error: String) {
        (requireActivity() as BaseActivity).showMessageError(error)
    }

    override fun setListBoxes(list: java.util.ArrayList<Box>?) {

    }

    override fun setListProgramPromotions(list: ArrayList<ProgramPromotionList>?, next: String?) {
        // An empty or null page keeps the earlier token. The empty view appears only when no next
        // token is stored.
        if (list != null && list.isNotEmpty()) {
            promotionAdapter?.addItems(list!!)
            nextPage = next
        } else {
            if(nextPage.isNullOrEmpty()){
                requireView().ll_empty.visibility = View.VISIBLE
            }
        }
    }

    override fun setListSections(sections: java.util.ArrayList<Section>?) {

    }

    override fun setLoadingIndicator(active: Boolean) {
        showLoaderProgramPromotions(active)
    }

    override fun showLoad() {
        showLoaderProgramPromotions(true)
    }

    // The view and the flag always change together, so the pagination gate matches what the user
    // sees.
    override fun showLoaderProgramPromotions(active: Boolean) {
        if (active) {
            requireView().ll_loader_data.visibility = View.VISIBLE
            loading = true
        } else {
            requireView().ll_loader_data.visibility = View.GONE
            loading = false
        }
    }

    override fun setPresenter(presenter: ExplorerProgramPromotionContract.Presenter) {
        mPresenter = presenter
    }

    companion object {

        /**
         * All three values are stored under the keys that onCreate reads with getString. The value
         * for locality is the JSON form of a Locality_DTO.
         */
        fun newInstance(s: String, locality: String, tag: String): ListProgramPromotionsFragment {
            val fragment = ListProgramPromotionsFragment()
            val args = Bundle()
            args.putSerializable("s", s)
            args.putSerializable("locality", locality)
            args.putSerializable("tag", tag)
            fragment.arguments = args
            return fragment
        }

    }
}
