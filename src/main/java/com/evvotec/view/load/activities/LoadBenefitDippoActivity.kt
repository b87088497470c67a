/*
 * Splash-style screen that refreshes the stored default benefit program and then opens its detail
 * screen, passing along any forced banners. On a fast connection in the DIPPO build it shows the
 * program logo. With no default program it returns to the program list. Otherwise it asks the
 * presenter for the program details. The presenter answers through setProgram, which requests
 * forced banners, and setForcedBanners then navigates away. Errors show the message and reveal the
 * close button, and the isLoad flag backs isLoading so the presenter can tell whether a request is
 * running.
 */
package com.evvotec.view.load.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.gson.Gson
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.models.Advert
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Country
import com.evvotec.models.UserBederr
import com.evvotec.models.Version_DTO
import com.evvotec.util.Connectivity
import com.evvotec.util.SessionManager
import com.evvotec.view.dipoo.DetailProgramActivity
import com.evvotec.view.dipoo.DipooActivity
import com.evvotec.view.load.contracts.LoadDataContract
import com.evvotec.view.load.presenters.LoadDataPresenter

class LoadBenefitDippoActivity : BaseActivity(), LoadDataContract.View {
    private var isLoad: Boolean = false
    lateinit var loadPresenter: LoadDataContract.Presenter
    lateinit var mFusedLocationClient: FusedLocationProviderClient
    companion object {
        const val REQUEST_LOCATION_PERMISSION = 155
    }
    lateinit var sessionManager: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        sessionManager = SessionManager(this)
        loadPresenter = LoadDataPresenter(this, sessionManager)
        // On a slow connection nothing is loaded and only the close button is shown. On a fast
        // connection in a non-DIPPO build the screen stays as laid out and no request is sent.
        if (Connectivity.isConnectedFast(this)) {
            if (BuildConfig.DIPPO) {
                Glide.with(findViewById<ImageView>(R.id.iv_logo).context)
                    .load(sessionManager.defaultBenefitProgram?.companyLogo)
                    .centerCrop()
                    .transition(GenericTransitionOptions.with(R.anim.fab_in))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.transparent)
                    .error(R.drawable.logo_business)
                    .into(findViewById<ImageView>(R.id.iv_logo))

                // Without a default program there is nothing to refresh, so the list screen opens
                // instead.
                if (sessionManager.defaultBenefitProgram == null) {
                    backListPrograms()
                } else {
                    findViewById<ImageButton>(R.id.btn_close).setOnClickListener { backListPrograms() }
                    updateProgram()
                }
            }
        } else {
            showMessageError("Usted no tiene una conexión de internet rápida")
            findViewById<ImageButton>(R.id.btn_close).visibility = View.VISIBLE
        }
    }

    private fun backListPrograms() {
        startActivity(Intent(baseContext, DipooActivity::class.java))
        // Finishing removes this screen, so pressing back from the list does not return here.
        finish()
    }

    private fun updateProgram() {
        findViewById<TextView>(R.id.tv_description).text = "Actualizando programa de Beneficio"
        // If the stored program or its uid is null, a fixed uid is sent instead.
        loadPresenter.getDetailUserProgram(
            this, sessionManager.defaultBenefitProgram?.uid ?: "j8DeEW",
            false
        )
    }

    override fun hideLoad() {

    }

    override fun showLoad() {

    }

    override fun successUpdateUser(user: UserBederr?) {

    }

    /**
     * The received program is not used here. Its arrival only triggers the forced-banner request,
     * whose result comes back through setForcedBanners.
     */
    override fun setProgram(program: BenefitProgram) {

        loadPresenter.getForcedBanners(this)
    }

    override fun changeCity(success: Boolean) {
    }

    override fun setLoadingIndicator(visible: Boolean) {
        // Only records the flag for isLoading; nothing on screen changes.
        isLoad = visible

    }

    override fun successVersionApp(version_dto: Version_DTO?) {

    }

    override fun isActive(): Boolean {
        return true
    }

    override fun setError(msg: String) {
        findViewById<TextView>(R.id.tv_description).text = msg
        showMessageError(msg)
        findViewById<ImageButton>(R.id.btn_close).visibility = View.VISIBLE
    }

    override fun isLoading(): Boolean {
        return isLoad
    }

    override fun setForcedBanners(adverts: MutableList<Advert>?) {
        val intent = Intent(baseContext, DetailProgramActivity::class.java)
        // Navigation happens whether or not banners exist. The extra is added only for a non-empty
        // list, serialized with Gson as a ListResponseBanners whose count equals the list size;
        // for example, three adverts give a count of 3.
        if (adverts != null && !adverts.isEmpty()) {
            val load = ListResponseBanners()
            load.results = adverts as java.util.ArrayList<Advert>
            load.count = adverts.size
            intent.putExtra("forced_banners", Gson().toJson(load))
        }
        // The no-animation flag together with overridePendingTransition(0, 0) makes the switch
        // instant, and finish keeps this screen off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()
    }

    override fun setPresenter(presenter: LoadDataContract.Presenter) {
        // Lets the presenter replace the one created in onCreate.
        this.loadPresenter = presenter
    }

    override fun renderCities(areas: List<Area>) {

    }

    override fun renderCountries(countries: List<Country>) {

    }
}
