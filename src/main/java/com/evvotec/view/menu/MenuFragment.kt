/*
 * Builds the menu screen. Flags in BuildConfig decide which menu rows, level bar, badges or
 * services appear, and each visible row opens another activity when tapped. Setup runs in
 * onViewCreated: the session is read, the grid and one adapter are created, and the presenter is
 * asked for the extra benefit program unless the clean menu flag hides that content. The presenter
 * answers through the ProfileContract.View callbacks. renderBenefitProgramExtra fills the level
 * bar and the adapter created earlier. setLoadingIndicator sets the isLoadingView flag, which also
 * blocks logout while data is loading. A successful result from the code entry screen triggers a
 * refetch and a message dialog.
 */
package com.evvotec.view.menu

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.base.BaseFragment
import com.evvotec.base.OnSuccessClickObject
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Level
import com.evvotec.models.Locality_DTO
import com.evvotec.models.UserBederr
import com.evvotec.presentation.BaseMainActivity
import com.evvotec.util.PresenterUtils
import com.evvotec.util.SessionManager
import com.evvotec.util.Util_Fonts
import com.evvotec.util.textStyle
import com.evvotec.view.areas.activities.ListAreasActivity
import com.evvotec.view.areas.activities.ListCountryWithAreasActivity
import com.evvotec.view.common.AppActivity
import com.evvotec.view.common.WebActivity
import com.evvotec.view.menu.adapters.BadgeAdapter
import com.evvotec.view.menu.adapters.LevelAdapter
import com.evvotec.view.menu.adapters.ServicesAdapter
import com.evvotec.view.menu.dialogs.InfoDialog
import com.evvotec.view.places.activities.ListPlacesActivity
import com.evvotec.view.points.activities.ListPointsActivity
import com.evvotec.view.profile.activities.EditProfileActivity
import com.evvotec.view.profile.contracts.ProfileContract
import com.evvotec.view.qr.activities.PointsManualCodeActivity
import com.evvotec.view.qr.activities.PointsQrCodeActivity
import com.evvotec.view.redemptions.activities.ListRedemptionsActivity
import kotlinx.android.synthetic.main.fragment_menu.*
import java.util.Locale

/**
 * Serves as the profile View for the presenter, which is injected through setPresenter, and as the
 * click target for Locality_DTO items.
 */
class MenuFragment : BaseFragment(), ProfileContract.View, OnSuccessClickObject<Locality_DTO> {

    private var infoDialog: InfoDialog? = null
    /**
     * Scanner activity class remembered by launchScannerActivity when the camera permission has to
     * be requested first.
     */
    private var mClss: Class<*>? = null

    private var sessionManager: SessionManager? = null

    /**
     * Assigned through setPresenter. Every use goes through ?., so calls are silently skipped
     * while it is null.
     */
    private var presenter: ProfileContract.Presenter? = null
    /**
     * True from showLoad or showLoadDialog until hideLoad or hideLoadDialog. isLoading reports it,
     * and the logout click checks it.
     */
    private var isLoadingView: Boolean = false
    /**
     * configComponentsInfo creates only one of servicesAdapter and badgeAdapter, chosen by
     * BuildConfig.REWARD. The other stays null, so its ?. calls do nothing.
     */
    private var servicesAdapter: ServicesAdapter? = null
    private var badgeAdapter: BadgeAdapter? = null
    private var levelAdapter: LevelAdapter? = null
    /**
     * Request code passed with the camera permission request. onActivityResult also compares
     * against it.
     */
    private val ZXING_CAMERA_PERMISSION = 15

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onResume() {
        // Hides the host activity's floating button on every resume, not only when renderToolbar
        // runs. The safe cast skips this when the host has no such button.
        super.onResume()
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton)?.hide()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be created before renderToolbar, which reads the stored user from it.
        sessionManager = SessionManager(activity as Context)
        // Three-column grid. configComponentsInfo attaches its adapter.
        rv_list.layoutManager = GridLayoutManager(activity as Context, 3)
        rv_list.setHasFixedSize(true)
        // Has to run before any presenter callback arrives, because it creates the adapter that
        // renderBenefitProgramExtra fills and then starts the fetch.
        configComponentsInfo()

        buildMenuOptions()
        renderToolbar()
    }

    override fun renderBenefitProgramExtra(benefitProgram: BenefitProgram) {
        ll_level_detail.visibility = View.GONE
        // Value for the level bar. Each active level overwrites it, so the last active level in
        // the list decides the final value, and it can exceed 100 when points pass the next
        // threshold.
        var locationProgressBar = 0

        if (BuildConfig.SHOW_LEVEL_BAR) {
            val levels = benefitProgram.levels

            // Level whose title is shown. As with the progress value, the last active level wins,
            // and it stays null when no level is active.
            var findShowLevel: Level? = null
            // Level after findShowLevel. It is null when findShowLevel is the last level, and the
            // points text then shows only the total.
            var nextLevel: Level? = null
            var isLast = false
            // Cleared first so that repeated callbacks do not stack level item views.
            ll_levels.removeAllViews()

            // The level section is shown only when there are levels and the program uses a points
            // system; otherwise the points row is hidden as well.
            if (levels.size > 0 && benefitProgram.points_system) {
                ll_levels_content.visibility = View.VISIBLE
            } else {
                ll_levels_content.visibility = View.GONE
                ll_points.visibility = View.GONE
            }

            // For each level, the first block updates the bar state (active levels only) and the
            // second builds a label view (every level).
            for((index, element) in levels.withIndex()) {
                val level = element
                try {
                    if (level.is_active) {
                        if (index == levels.size - 1) {
                            isLast = true
                        }
                        // In reward or points builds, the bar shows progress toward the next
                        // level's threshold. With next.points 500 and 200 program points: 100 /
                        // 500.0 * 200 = 40. The last level shows 100.
                        locationProgressBar = try {
                            if (BuildConfig.REWARD || BuildConfig.POINTS) {
                                if (isLast) {
                                    findShowLevel = level
                                    nextLevel = null
                                    100
                                } else {
                                    nextLevel = levels[index + 1]
                                    findShowLevel = level
                                    ((100 / (nextLevel?.points ?: 1).toDouble() *
                                            benefitProgram.points).toInt())
                                }
                            } else {
                                // Other builds place the bar at the level's index over equal
                                // steps, using integer division. With 4 levels, steps is 3 and 100
                                // / 3 = 33, so index 2 gives 66 and the last index gives 99 rather
                                // than 100.
                                findShowLevel = level
                                // Avoid dividing by zero when there is a single level
                                var steps = levels.size - 1
                                if (steps == 0) {
                                    steps = 1
                                }
                                (index * (100 / steps))
                            }
                        }catch (ex :Exception){
                            // On failure the level is still remembered, but continue skips its
                            // label view.
                            findShowLevel = level
                            continue
                        }
                    }
                }catch (ex: Exception){
                    // Any other failure while reading the level skips it entirely, including its
                    // label view.
                    continue
                }

                try {
                    // Reward and points builds hide the label strip. Other builds inflate one
                    // label per level, weighted 1 so that every level gets an equal share of the
                    // row.
                    if (BuildConfig.REWARD || BuildConfig.POINTS) {
                        ll_levels.visibility = View.GONE
                    } else {
                        val li = activity?.applicationContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val itemView = li.inflate(R.layout.item_level, null)

                        itemView.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                1f)

                        // Level name
                        val tv_level_name = itemView.findViewById(com.repsol.repsolyou.R.id.tv_level_name) as TextView
                        tv_level_name.text = level.title
                        if (BuildConfig.SHOW_LEVEL) {
                            tv_level_name.visibility = View.VISIBLE
                        } else {
                            tv_level_name.visibility = View.GONE
                        }
                        val tv_level_points = itemView.findViewById(com.repsol.repsolyou.R.id.tv_level_points) as TextView
                        // Shows the level description when present, otherwise the level's points
                        // followed by a points suffix.
                        tv_level_points.text = if ((level.description ?: "").isNotEmpty()) level.description.toString() else "${level.points} Pts."

                        // Alignment
                        if (index == 0 && levels.size > 1) {
                            tv_level_name.gravity = Gravity.LEFT
                            tv_level_points.gravity = Gravity.LEFT
                        }
                        if (index == levels.size - 1 && levels.size > 1) {
                            tv_level_name.gravity = Gravity.RIGHT
                            tv_level_points.gravity = Gravity.RIGHT
                            tv_level_points.text = "${level.points} Pts. a más"
                        }
                        // Font
                        if (level.is_active) {
                            tv_level_points.typeface = Util_Fonts.setFontSemiBold(activity as Context)
                            tv_level_name.typeface = Util_Fonts.setFontSemiBold(activity as Context)
                        } else {
                            tv_level_points.typeface = Util_Fonts.setFontLight(activity as Context)
                            tv_level_name.typeface = Util_Fonts.setFontLight(activity as Context)
                        }
                        // Add view to content
                        ll_levels.addView(itemView, ll_levels.childCount)

                    }
                } catch (ex: Exception) {

                }
            }

            // Uses the level found in the loop. Without SHOW_LEVEL, or when no level is active,
            // the level title row is hidden.
            if (BuildConfig.SHOW_LEVEL && findShowLevel != null) {
                tv_level.text = findShowLevel.title
                ll_level.visibility = View.VISIBLE
                tv_level.visibility = View.VISIBLE
            } else {
                ll_level.visibility = View.GONE
                tv_level.visibility = View.GONE
            }

            // Levels bar
            progressBarLevels.scaleY = 8f
            progressBarLevels.max = 100
            progressBarLevels.progress = locationProgressBar

            // Points
            if(benefitProgram.points_system) {

                // In reward and points builds the title shows current/next points. The text below
                // shows the points still missing, for example 500 - 200 = 300, and the value turns
                // negative if points already exceed the next threshold.
                if (BuildConfig.REWARD || BuildConfig.POINTS) {
                    tv_title_progress_bar.text = "Barra de Progreso"
                    findShowLevel?.let { level ->

                        nextLevel?.let { next ->
                            val missingPoints = next.points - benefitProgram.points
                            tv_title_progress_bar.text = "Barra de Progreso (${benefitProgram.points}/${next.points})"
                            tv_levels.text = "Te faltan $missingPoints puntos,\npara ser cliente ${next.title ?: ""}"
                        } ?: kotlin.run {
                            // findShowLevel is the last level, so only the point total is shown.
                            tv_levels.text = "Tienes ${benefitProgram.points}"
                        }
                    } ?: kotlin.run {
                        // No active level was found in the loop.
                        tv_levels.text = "Aún no tienes un nivel, realiza consumos y redime puntos para poder obtener uno"
                    }

                    tv_levels.visibility = View.VISIBLE
                } else {
                    tv_title_progress_bar.text = "Barra de Progreso"
                }
            }
        } else {
            // With the level bar flag off, the bar, the label strip and the level text are all
            // hidden.
            ll_content_bar_levels.visibility = View.GONE
            ll_levels.visibility = View.GONE
            tv_levels.visibility = View.GONE
        }

        // Uses whichever adapter configComponentsInfo created under the same REWARD flag. Clearing
        // before adding replaces the list instead of appending to it.
        if (BuildConfig.REWARD) {
            // Badges
            if (benefitProgram.badges.isNotEmpty()) {
                // The list and its title are shown only when there are items.
                rv_list.visibility = View.VISIBLE
                tv_services_title.visibility = View.VISIBLE
                tv_services_title.text = "Tus Insignias"
            } else {
                rv_list.visibility = View.GONE
                tv_services_title.visibility = View.GONE
            }
            badgeAdapter?.clear()
            badgeAdapter?.addItems(benefitProgram.badges)
        } else {
            // Services
            if (benefitProgram.services.isNotEmpty()) {
                rv_list.visibility = View.VISIBLE
                tv_services_title.visibility = View.VISIBLE
                tv_services_title.text = getString(R.string.title_products)
            } else {
                rv_list.visibility = View.GONE
                tv_services_title.visibility = View.GONE
            }
            servicesAdapter?.clear()
            servicesAdapter?.addItems(benefitProgram.services.toMutableList())
        }
    }

    /**
     * Most rows follow a build flag: hidden when the flag is off, and opening the matching screen
     * when it is on. The addresses, terms, privacy and logout rows are wired regardless of flags.
     */
    private fun buildMenuOptions() {
        if (BuildConfig.CHAT) {
            ll_chat.visibility = View.VISIBLE
            ll_chat.setOnClickListener { }
        } else {
            ll_chat.visibility = View.GONE
        }
        if (BuildConfig.MOVEMENTS) {
            ll_movements.visibility = View.VISIBLE
            ll_movements.setOnClickListener { startActivity(Intent(activity as Context, ListRedemptionsActivity::class.java)) }
        } else {
            ll_movements.visibility = View.GONE
        }
        if (BuildConfig.QR_CODE) {
            ll_qr.visibility = View.VISIBLE
            // Started with QR_RESULT so that onActivityResult can refresh the program and show the
            // returned message.
            ll_qr.setOnClickListener { startActivityForResult(Intent(activity, PointsManualCodeActivity::class.java), PointsQrCodeActivity.QR_RESULT) }
        } else {
            ll_qr.visibility = View.GONE
        }
        if (BuildConfig.POINTS) {
            ll_points.visibility = View.VISIBLE
            ll_points.setOnClickListener { startActivity(Intent(activity, ListPointsActivity::class.java)) }
        } else {
            ll_points.visibility = View.GONE
        }
        if (BuildConfig.COMPANY_LOCALS) {
            ll_company_locals.visibility = View.VISIBLE
            ll_company_locals.setOnClickListener {
                val intent = Intent(activity, ListPlacesActivity::class.java)
                // Tells the places list to show the company's locals.
                intent.putExtra("byCompany", true)
                startActivity(intent)
            }
        } else {
            ll_company_locals.visibility = View.GONE
        }
        if (BuildConfig.MENU_PERSONAL_INFO) {
            // When the flag is on, the row keeps its layout visibility and only gets the click.
            ll_edit_profile.setOnClickListener { startActivity(Intent(activity as Context, EditProfileActivity::class.java)) }
        } else {
            ll_edit_profile.visibility = View.GONE
        }
        ll_addresses.setOnClickListener {
            // DIPPO builds open the country list instead of the plain areas list.
            if (BuildConfig.DIPPO) startActivity(Intent(activity as Context, ListCountryWithAreasActivity::class.java))
            else startActivity(Intent(activity as Context, ListAreasActivity::class.java))
        }
        ll_payment.setOnClickListener { }
        ll_payment.visibility = View.GONE
        ll_notification_config.setOnClickListener { }
        if (BuildConfig.LOGO_BOTTOM) {
            logo_business.visibility = View.VISIBLE
        } else {
            logo_business.visibility = View.GONE
        }
        ll_notification_config.visibility = View.GONE
        ll_faq.setOnClickListener {
            val open_web = Intent(activity as Context, WebActivity::class.java)
            open_web.putExtra("title", "")
            open_web.putExtra("url", "https://faq.example/faqs")
            startActivity(open_web)
        }
        if ("Acme".toLowerCase(Locale.ROOT) == "zenith") ll_faq.visibility = View.VISIBLE
        else ll_faq.visibility = View.GONE
        ll_terms_and_conditions.setOnClickListener {
            val open_terms = Intent(activity as Context, AppActivity::class.java)
            open_terms.putExtra("title", "")
            open_terms.putExtra("type", "terms")
            startActivity(open_terms)
        }
        ll_privacy_politics.setOnClickListener {
            val open_privacy_policy = Intent(activity as Context, AppActivity::class.java)
            open_privacy_policy.putExtra("title", "")
            open_privacy_policy.putExtra("type", "politics")
            startActivity(open_privacy_policy)
        }
        ll_privacy_politics.setOnLongClickListener {
            // Shows a fixed text as a toast. Returning true consumes the long press.
            Toast.makeText(activity as Context, "1.9.25 ( 117 )", Toast.LENGTH_SHORT).show()
            true
        }
        ll_close_session.setOnClickListener {
            // Ignored while a load is in progress, so logout cannot start during a fetch.
            if (!this.isLoadingView) {
                presenter?.logout(activity as Context)
            }
        }
    }

    private fun getExtraBenefitDetail() {
        // CLEAN_MENU hides the level, product, loader and chat sections and never asks the
        // presenter for data, so renderBenefitProgramExtra is not triggered from here.
        if (BuildConfig.CLEAN_MENU) {
            ll_level.visibility = View.GONE
            ll_levels_content.visibility = View.GONE
            ll_products_content.visibility = View.GONE
            ll_extra_final_text.visibility = View.GONE
            ll_loader_data.visibility = View.GONE
            ll_chat.visibility = View.GONE
        }else{
            presenter?.getExtraBenefitProgram(activity as Context)
        }
    }

    /**
     * Launch scanner activity validating the camera permission
     */
    private fun launchScannerActivity(clss: Class<*>) {
        if (ContextCompat.checkSelfPermission(activity as Context,
                        Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Remembered so the scanner can be launched after the permission request.
            mClss = clss

            // Request permission
            requestPermissions(arrayOf(Manifest.permission.CAMERA),
                    ZXING_CAMERA_PERMISSION)
        } else {
            val i = Intent(activity, clss)
            // With the permission granted, the scanner starts with QR_RESULT, the same code the QR
            // row uses.
            startActivityForResult(i, PointsQrCodeActivity.QR_RESULT)
        }
    }

    /**
     * Fills the level detail card from plain values and loads the level image.
     */
    private fun renderDetailBenefit(nameLevel: String?, points: Int, nextLevelPoints: Int, nextLevelname: String?,
                                    image: String?) {
        level_name_detail.text = nameLevel ?: "--"
        level_points_detail.text = "${points}pts"
        // Three cases. With both names present, the missing points are shown, for example 500 -
        // 200 gives 300pts. Without a current level, a prompt to make purchases is shown. With a
        // current level but no next name, only the current total and level are shown.
        if (nextLevelname != null && nameLevel != null) {
            val text = "Acumula *${nextLevelPoints - points}pts* para subir de nivel *$nameLevel* a nivel *$nextLevelname* y consigue más promociones."
            // Text between asterisks is passed to textStyle along with the given font.
            text_levels.text = text.textStyle(ResourcesCompat.getFont(activity as Context, R.font.regular))
        } else if (nameLevel == null) {
            text_levels.text = "Debes realizar consumos para asignarte un nivel"
        } else {
            val text = "Usted tiene *${points}pts.* acumulados y está en el nivel *$nameLevel*."
            text_levels.text = text.textStyle(ResourcesCompat.getFont(activity as Context, R.font.open_sans_semibold))
        }
        // Loads into img_level with a center crop and a fade-in transition, caching on disk. The
        // placeholder shows while loading and also on error or a null image.
        Glide.with(img_level.context)
                .load(image)
                .centerCrop()
                .transition(GenericTransitionOptions.with(R.anim.fab_in))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.placeholder_list)
                .error(R.drawable.placeholder_list)
                .into(img_level)
    }

    /**
     * Shows the content again. The safe calls skip the update when the view lookup yields null.
     */
    override fun hideLoad() {
        isLoadingView = false
        ll_products_content?.visibility = View.VISIBLE
        ll_loader_data?.visibility = View.GONE
    }

    /**
     * The dialog variant only clears the flag and touches no views.
     */
    override fun hideLoadDialog() {
        isLoadingView = false
    }

    override fun isActive(): Boolean {
        // True only while the fragment is added to an activity.
        return isAdded
    }

    override fun isLoading(): Boolean {
        return isLoadingView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On a successful code entry, the program is fetched again to refresh points. The message
        // from the result is shown in a dialog, or an empty one if there is no message.
        if (resultCode == Activity.RESULT_OK && requestCode == PointsQrCodeActivity.QR_RESULT) {
            presenter?.getExtraBenefitProgram(activity as Context)
            MaterialDialog
                    .Builder(activity as Context)
                    .content(data?.getStringExtra("message") ?: "")
                    .positiveText("Aceptar")
                    .show()
        }

        if (resultCode == Activity.RESULT_OK && requestCode == ZXING_CAMERA_PERMISSION) {
            launchScannerActivity(PointsQrCodeActivity::class.java)
        }
    }

    override fun errorUpdateUser(error: String) {

    }

    override fun successEditProfile(userBederr: UserBederr?) {

    }

    override fun successLogout() {
        // Starts the main activity and then finishes the host, so back does not return to the
        // menu.
        startActivity(Intent(activity, BaseMainActivity::class.java))
        activity?.finish()
    }

    override fun setUser(userBederr: UserBederr?) {

    }

    override fun setError(msg: String) {
        (activity as BaseActivity).showMessageError(msg)
    }

    override fun setLoadingIndicator(visible: Boolean) {
        // Maps the presenter's indicator onto the same flag and views as showLoad and hideLoad.
        if (visible)
            showLoad()
        else
            hideLoad()
    }

    override fun showLoad() {
        // Hides the product content behind the loader and sets the flag that blocks logout.
        isLoadingView = true
        ll_products_content?.visibility = View.GONE
        ll_loader_data?.visibility = View.VISIBLE
    }

    override fun showLoadDialog() {
        isLoadingView = true
    }

    private fun renderToolbar() {
        (activity?.findViewById<View>(com.repsol.repsolyou.R.id.fab) as? FloatingActionButton)?.hide()
        // The host must contain tv_name and tv_city, since these casts to non-null TextView throw
        // when a view is missing.
        val tv_name = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_name) as TextView
        val tv_city = activity?.findViewById<View>(com.repsol.repsolyou.R.id.tv_city) as TextView
        val card_image = activity?.findViewById<View>(R.id.cardView) as? CardView

        // Shows the capitalized first name of the stored user, or an empty text when there is no
        // session user.
        tv_name.text = sessionManager?.userBederr?.firstNameUnique()?.capitalize() ?: ""
        // DIPPO builds make the image card invisible, keeping its space, and remove the city text.
        // Other builds keep the card and leave the city invisible.
        if (BuildConfig.DIPPO) {
            card_image?.visibility = View.INVISIBLE
        } else {
            card_image?.visibility = View.VISIBLE
        }
        if (BuildConfig.DIPPO) {
            tv_city.visibility = View.GONE
        } else {
        tv_city.visibility = View.INVISIBLE
        }
        activity?.findViewById<View>(com.repsol.repsolyou.R.id.cl_toolbar) as? ConstraintLayout
        (activity?.findViewById<View>(R.id.cl_place) as? ConstraintLayout)?.visibility = View.GONE
    }

    /**
     * Chooses the list adapter by REWARD and then requests the benefit data, so the adapter exists
     * before the presenter can answer.
     */
    fun configComponentsInfo() {


        logo_levels.visibility = View.GONE
        // Reward builds hide the info button, level text and product sections. They show badges
        // with a click handler that does nothing.
        if (BuildConfig.REWARD) {
            btn_info.visibility = View.GONE
            tv_levels.visibility = View.GONE
            ll_levels_content.visibility = View.GONE
            ll_products_content.visibility = View.GONE
            tv_services_title.text = getString(com.evvotec.R.string.your_badges)
            badgeAdapter = BadgeAdapter(mutableListOf(), { })
            rv_list.adapter = badgeAdapter
        }else{
            servicesAdapter = ServicesAdapter(mutableListOf(),
            {
                var urlStr = (it.link ?: "")
                if(urlStr.isNotEmpty()) {
                    urlStr = if(urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                        urlStr
                    }else{
                        "http://$urlStr"
                    }
                    val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                    startActivity(openURL)
                }
            })
            rv_list.adapter = servicesAdapter
        }
        if (presenter != null) {
            getExtraBenefitDetail()
        } else {
            // PresenterUtils.setProfilePresenter is given this fragment when no presenter is set.
            // If it sets none, the fetch inside getExtraBenefitDetail is skipped.
            PresenterUtils.setProfilePresenter(activity, this)
            getExtraBenefitDetail()
        }
    }

    override fun renderData() {

    }

    override fun onClickObject(dto: Locality_DTO) {
        // Returns the chosen locality to the host as JSON under "locality" with RESULT_OK, then
        // finishes the host activity.
        val data = Intent()
        data.putExtra("locality", Gson().toJson(dto))
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    override fun setPresenter(presenter: ProfileContract.Presenter?) {
        this.presenter = presenter
    }

    fun urlStart(urlLink :String?){
        if (urlLink != null && urlLink.isNotEmpty()) {
            var urlStr = urlLink
            urlStr = if(urlStr.startsWith("http://") || urlStr.startsWith("https://")) {
                urlStr
            }else{
                "http://$urlStr"
            }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)))
        }
    }

    companion object {

        fun newInstance() : MenuFragment {
            // Attaches an empty arguments bundle. No values are passed in.
            val args = Bundle()
            val fragment = MenuFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
