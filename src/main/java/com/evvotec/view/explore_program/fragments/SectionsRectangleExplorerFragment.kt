/*
 * Shows a program-explorer screen with a list of sections, a list of boxes and, when the build
 * enables it, a list of banner images, and fills the host activity's header with the user's name
 * and area. The fragment is the view side of ExplorerContract: it asks mPresenter for data through
 * getBoxes, getSections, getBanners and getSatisfactionSurveys, and the presenter answers through
 * setListSections, setListBoxes, initBanners, initSurvey and the loader methods. onViewCreated
 * must assign sessionManager and firebaseAnalytics before initView, because initView starts the
 * fetches and builds click handlers that log to analytics. Picking a new area in the header
 * reloads both lists and the header.
 */
package com.evvotec.view.explore_program.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.ktx.Firebase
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
import com.evvotec.util.TrackApp
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.areas.fragments.ListAreasFragment
import com.evvotec.view.boxes.DetailBoxActivity
import com.evvotec.view.explore_program.Boxes2Adapter
import com.evvotec.view.explore_program.activities.ImageActivity
import com.evvotec.view.explore_program.adapters.ImageAdapter
import com.evvotec.view.explore_program.adapters.Section2Adapter
import com.evvotec.view.explore_program.contracts.ExplorerContract
import com.evvotec.view.promotions.activities.ListProgramPromotionsByTagActivity
import com.evvotec.view.satisfaction_survey.activities.SatisfactionSurveyDetail

class SectionsRectangleExplorerFragment : BaseFragment(), ExplorerContract.View {

    /**
     * All three adapters are built in initView; until then they are null and the presenter
     * callbacks that fill them do nothing.
     */
    private var boxesAdapter: Boxes2Adapter? = null
    private var sectionsAdapter: Section2Adapter? = null
    private var imageAdapter: ImageAdapter? = null
    /**
     * Assigned in onViewCreated before initView runs, because the adapter click handlers read it
     * and a lateinit read before assignment throws.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    /**
     * Only setPresenter assigns this, and every request goes through a safe call, so requests made
     * while it is null are silently skipped.
     */
    private var mPresenter: ExplorerContract.Presenter? = null

    private var sessionManager: SessionManager? = null

    /**
     * Backs isLoading(). showLoad and showLoaderEntities set it, and hideLoad and
     * hideLoaderEntities clear it.
     */
    private var isLoadingView = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_explorer_tags_2, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        sessionManager = SessionManager(requireActivity())
        firebaseAnalytics = Firebase.analytics

        // A presenter is requested only when none is held yet, so a fragment whose view is
        // recreated keeps the presenter it already has.
        if (mPresenter == null) {
            PresenterUtils.setExplorerPresenter(activity, this)
        }

        initView()
        renderToolbar()
    }

    /**
     * Writes mostly into views owned by the host activity, not this fragment's layout. The
     * non-null casts mean the host must contain every one of these ids, or this throws.
     */
    private fun renderToolbar() {

        val tv_city = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as TextView
        val tv_title_city = activity?.findViewById<View>(R.id.tv_title_city) as TextView
        val tv_name = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as TextView
        val cv_map = activity?.findViewById<View>(R.id.cardView) as CardView

        val cl_place = activity?.findViewById<View>(R.id.cl_place) as ConstraintLayout
        cl_place.visibility = View.VISIBLE

        val cv_city = activity?.findViewById<View>(com.repsol.repsolyou.R.id.cv_city) as CardView
        // Opens the area picker. Its result comes back to onActivityResult under the same request
        // code.
        cv_city.setOnClickListener {
            val intent = Intent(requireActivity(), ListAreasActivity::class.java)
            startActivityForResult(intent, ListAreasFragment.RESULT_OK)
        }

        // The safe cast lets a host without this button pass. onResume, by contrast, casts it
        // without a check.
        val fab = activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton

        fab?.hide()


        val user = sessionManager?.userBederr

        // A null user also takes the else branch, because its first name is then null. The header
        // then shows the main benefit program's company name, or nothing.
        if (!user?.firstNameUnique().isNullOrEmpty()) {
            tv_name.text = user?.firstNameUnique()?.capitalize()
        } else {
            tv_name.text =
                sessionManager?.getMainBenefitProgram()?.company?.name ?: ""
        }

        tv_city.visibility = View.VISIBLE

        tv_city.text = "Bienvenido(a)"


        tv_title_city.text =
            "${user?.area?.name}, ${user?.area?.country?.name}".toUpperCase()

        cv_map.visibility = View.VISIBLE

        // The DIPPO build flag hides the greeting even though it was just made visible.
        if (BuildConfig.DIPPO) {
            tv_city.visibility = View.GONE
        }

        // These two cards belong to the fragment's own layout and are always hidden here.
        requireView().findViewById<CardView>(R.id.cv_ffvv).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.cv_marearoja).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as FloatingActionButton).hide()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Runs only when the picker returned RESULT_OK for the request code used in renderToolbar.
        // It then reloads both lists and the header for the newly chosen area.
        if (resultCode == Activity.RESULT_OK && requestCode == ListAreasFragment.RESULT_OK) {
            getBoxes()
            getSections()
            renderToolbar()
        }
    }

    override fun initView() {
        super.initView()

        // The LOGO_BOTTOM build flag alone decides whether the logo is shown.
        if (!BuildConfig.LOGO_BOTTOM) {
            requireView().findViewById<ImageView>(R.id.logo).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.logo).visibility = View.VISIBLE
        }

        sessionManager = SessionManager(requireActivity())

        requireView().findViewById<RecyclerView>(R.id.rv_sections)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rv_boxes)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Clicking a section logs the click, then opens the promotions screen. The section goes
        // along as JSON under the "tag" extra, so the receiving activity must parse it with the
        // same model.
        sectionsAdapter = Section2Adapter(
            ArrayList(),
            {
                try {
                    firebaseAnalytics.logEvent("CLICK_SECTION") {
                        param("item_id", it.uid ?: "undefined")
                        param("item_name", it.name ?: "undefined")
                        param("content_type", "section")
                    }
                } catch (e: Exception) {

                }


                val intent = Intent(activity, ListProgramPromotionsByTagActivity::class.java)
                intent.putExtra("tag", Gson().toJson(it))
                startActivity(intent)

            })

        // Clicking a box opens its detail screen with the box passed as JSON under "box".
        boxesAdapter = Boxes2Adapter(
            ArrayList(),
            {
                val intent = Intent(activity, DetailBoxActivity::class.java)
                intent.putExtra("box", Gson().toJson(it))
                startActivity(intent)
            })

        requireView().findViewById<RecyclerView>(R.id.rv_sections).setAdapter(sectionsAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_sections).isNestedScrollingEnabled = false
        // The fixed-size hint is off because the item count changes whenever data arrives.
        requireView().findViewById<RecyclerView>(R.id.rv_sections).setHasFixedSize(false)

        requireView().findViewById<RecyclerView>(R.id.rv_boxes).setAdapter(boxesAdapter)
        requireView().findViewById<RecyclerView>(R.id.rv_boxes).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rv_boxes).setHasFixedSize(false)


        if (BuildConfig.CHAT) {
            requireView().findViewById<CardView>(R.id.cv_chat).setOnClickListener {
            }
        } else {
            requireView().findViewById<CardView>(R.id.cv_chat).visibility = View.GONE
        }

        // Banners are set up and fetched only when IMAGE_FROM_MENU is on. Otherwise the list is
        // hidden and imageAdapter stays null, so initBanners does nothing.
        if (BuildConfig.IMAGE_FROM_MENU) {
            requireView().findViewById<RecyclerView>(R.id.rv_images).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            imageAdapter = ImageAdapter(ArrayList()) {

                // A banner without a link is reported twice, through TrackApp and through a direct
                // event. It then opens in ImageActivity with its title and image URL, or an empty
                // URL when that is null.
                if (it.link.isNullOrEmpty()) {
                    TrackApp.registerEvent(
                        firebaseAnalytics,
                        TrackApp.NameEvents.CLICK_BANNER,
                        mapOf(
                            TrackApp.ParamTrack.ITEM_ID to (it.uid ?: "undefined"),
                            TrackApp.ParamTrack.ITEM_NAME to it.title,
                            TrackApp.ParamTrack.CONTENT_TYPE to TrackApp.ContentTypeTrack.BANNER.toString()
                        )
                    )
                    try {
                        // The event name is the title with spaces turned into underscores, e.g.
                        // "Summer Deal" becomes "BANNER_Summer_Deal". No other characters are
                        // changed.
                        firebaseAnalytics.logEvent("BANNER_" + it.title.replace(" ", "_")) {
                            param("item_id", it.uid ?: "undefined")
                            param("item_name", it.title)
                            param("content_type", "banner")
                        }
                    } catch (e: Exception) {

                    }

                    val intent = Intent(activity, ImageActivity::class.java)
                    intent.putExtra("name", it.title)
                    intent.putExtra("url", it.web_image ?: "")
                    startActivity(intent)
                } else {

                    try {
                        firebaseAnalytics.logEvent("LINK_BANNER_" + it.title.replace(" ", "_")) {
                            param("item_id", it.uid ?: "undefined")
                            param("item_name", it.title)
                            param("content_type", "link_banner")
                        }
                    } catch (e: Exception) {

                    }


                    var url = it.link ?: ""
                    if (url.isNotEmpty()) {
                        if (!url.startsWith("http://") && !url.startsWith("https://"))
                            url = "http://$url"

                        val browse = Intent(
                            Intent.ACTION_VIEW, Uri.parse(url)
                        )
                        startActivity(browse)
                    }
                }
            }

            requireView().findViewById<RecyclerView>(R.id.rv_images)?.setAdapter(imageAdapter)
            requireView().findViewById<RecyclerView>(R.id.rv_images)?.isNestedScrollingEnabled =
                false
            requireView().findViewById<RecyclerView>(R.id.rv_images)?.setHasFixedSize(false)

            getBanners()
        } else {
            requireView().findViewById<View>(R.id.rv_images)?.visibility = View.GONE
        }


        // Boxes and sections are always requested. The survey is requested only when its build
        // flag is on and a default benefit program exists.
        getBoxes()
        getSections()
        if (BuildConfig.SATISFACTION_SURVEY) {
            sessionManager?.defaultBenefitProgram?.let {
                mPresenter?.getSatisfactionSurveys(requireActivity(), it)
            }
        }
    }

    /**
     * Empties the banner list, then requests the "uncategorized" banners for the main benefit
     * program. Without a main program, the list stays empty and no request is made.
     */
    fun getBanners() {
        imageAdapter?.clear()
        sessionManager?.mainBenefitProgram?.let {
            mPresenter?.getBanners(requireActivity(), it.uid, "uncategorized")
        }
    }

    /**
     * Empties sectionsAdapter, then requests boxes for the main benefit program. The results
     * arrive in setListBoxes.
     */
    fun getBoxes() {
        sectionsAdapter?.clear()
        sessionManager?.mainBenefitProgram?.let {
            mPresenter?.getBoxes(requireActivity(), it)
        }
    }

    /**
     * Empties boxesAdapter, then requests sections. Since setListBoxes appends, this clear is what
     * keeps the box list from growing when both reloads run, as they do in initView and
     * onActivityResult.
     */
    fun getSections() {
        boxesAdapter?.clear()
        sessionManager?.mainBenefitProgram?.let {
            mPresenter?.getSections(requireActivity(), it)
        }
    }

    override fun setPresenter(presenter: ExplorerContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * An error is shown only when the host is a BaseActivity. Otherwise the message is dropped.
     */
    override fun setError(msg: String) {
        (activity as? BaseActivity)?.showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        if (visible) {
            showLoad()
        } else {
            hideLoad()
        }
    }

    override fun showLoad() {
        isLoadingView = true

        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
    }

    override fun hideLoad() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
        isLoadingView = false
    }

    override fun isLoading(): Boolean = isLoadingView

    /**
     * Lets the presenter check that the fragment is still attached before it calls back.
     */
    override fun isActive(): Boolean = isAdded

    /**
     * Uses the same loader view and flag as showLoad, so the two pairs of methods can be mixed.
     */
    override fun showLoaderEntities() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.VISIBLE
        isLoadingView = true
    }

    override fun hideLoaderEntities() {
        requireView().findViewById<LinearLayout>(R.id.ll_loader_data)?.visibility = View.GONE
        isLoadingView = false
    }

    companion object {
        /**
         * Attaches an empty arguments bundle. The fragment reads no arguments.
         */
        fun newInstance(): SectionsRectangleExplorerFragment {
            return SectionsRectangleExplorerFragment().apply {
                arguments = Bundle()
            }
        }
    }

    /**
     * Replaces the whole section list. A null list clears it, and the full change is then
     * announced to the adapter.
     */
    override fun setListSections(sections: ArrayList<Section>?) {
        sectionsAdapter?.items = sections?.toList() ?: emptyList()
        sectionsAdapter?.notifyDataSetChanged()
    }

    /**
     * Appends to the existing boxes. A null list adds nothing.
     */
    override fun setListBoxes(boxes: ArrayList<Box>?) {
        boxesAdapter?.addItems(boxes = boxes ?: emptyList())
    }

    /**
     * Appends the adverts. getBanners is the call that empties this list first.
     */
    override fun initBanners(adverts: List<Advert>?) {
        imageAdapter?.addItems(adverts ?: ArrayList<Advert>())
    }

    /**
     * Passes the survey payload on as a string. A null or empty value opens nothing.
     */
    override fun initSurvey(surveys: String?) {
        if (!surveys.isNullOrEmpty()) {
            val intent = Intent(requireActivity(), SatisfactionSurveyDetail::class.java)
            intent.putExtra("satisfactionSurveys", surveys)
            startActivity(intent)
        }
    }
}
