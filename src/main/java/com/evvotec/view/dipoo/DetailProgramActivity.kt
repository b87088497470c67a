/*
 * Shows the detail screen for the benefit program that SessionManager holds as the default: a
 * level and points header, the company cover image, a promotions fragment in the content frame
 * and, when the launching intent carries a "forced_banners" JSON extra, a banner fragment shown
 * over the screen. onCreate reads the default program once for the header and reads it again for
 * the cover. Fragments are added only when savedInstanceState is null, so after recreation the
 * fragments the fragment manager restored are kept. The back button clears the default program and
 * returns to DipooActivity.
 */
package com.evvotec.view.dipoo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.gson.Gson
import com.evvotec.R
import com.evvotec.base.BaseActivity
import com.evvotec.data.handlers.ListResponseBanners
import com.evvotec.util.SessionManager
import com.evvotec.view.explore_program.fragments.ExplorerProgramPromotionsGeneralFragment
import com.evvotec.view.forced_banners.ForcedBannerFragment

class DetailProgramActivity: BaseActivity(){

    //
    // Data
    //
    private var sessionManager: SessionManager? = null
    /**
     * Set only by renderFragment, to the promotions fragment it last placed in the content frame.
     */
    private var explorerFragment: ExplorerProgramPromotionsGeneralFragment? = null
    /**
     * Becomes true when the intent has a "forced_banners" string; only the banner block later in
     * onCreate reads it.
     */
    private var showBanners = false

    //
    // Methods
    //

    fun hideBanner() {
        // Only the container is hidden; the ForcedBannerFragment stays attached to the fragment
        // manager.
        findViewById<FrameLayout>(R.id.layout_banners).visibility = View.GONE
    }

    //
    // View Life Cycle
    //

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_program)

        sessionManager = SessionManager(this)
        val defaultProgram = sessionManager?.getDefaultBenefitProgram()
        // The program name view is hidden on every launch, whatever the program holds.
        findViewById<TextView>(R.id.tv_name_program).visibility = View.GONE
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener{
            // The default program is cleared before DipooActivity starts, and DipooActivity's
            // onResume sets it to the main program again.
            sessionManager?.setDefaultBenefitProgram(null)
            val intent = Intent(baseContext, DipooActivity::class.java)
            startActivity(intent)
            finish()
        }

        // When there is no program or no selected level, the whole level block is hidden.
        if(defaultProgram?.selectLevel != null) {
            findViewById<LinearLayout>(R.id.ll_level).visibility = View.VISIBLE
            // With title "Oro" and 350 points this reads "Oro 350 PTS"; a null title gives
            // "DEFAULT 350 PTS".
            findViewById<TextView>(R.id.tv_level_name).text = "${defaultProgram.selectLevel?.title ?: "DEFAULT"} ${defaultProgram.points} PTS"
            // As the menu counts it: with 120 points and the next level at 500 the line reads
            // "te faltan 380 para" and the next level's title. Without a next level it falls back to
            // points minus points, which is 0, so the line still shows. Only a negative figure hides it.
            if (((defaultProgram.nextLevel?.points ?: defaultProgram.points) - defaultProgram.points) >= 0) {
                findViewById<TextView>(R.id.tv_level_points).text = "te faltan ${(defaultProgram.nextLevel?.points
                        ?: defaultProgram.points) - defaultProgram.points} para " +
                        "${defaultProgram.nextLevel?.title ?: "el siguiente nivel"}"
            } else {
                findViewById<TextView>(R.id.tv_level_points).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_level).visibility = View.GONE
        }

        // When there is no program or cover, the empty URL fails to load and the background
        // drawable is shown.
        Glide.with(findViewById<ImageView>(R.id.img_cover).context)
            .load(sessionManager?.getDefaultBenefitProgram()?.company?.cover ?: "")
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.placeholder_list)
            .error(R.drawable.background)
            .into(findViewById<ImageView>(R.id.img_cover))

        val intent = intent
        var extras : Bundle? = null
        if (intent != null) {
            extras = intent.extras
            // This only checks that the extra is present; the JSON is parsed further down, inside
            // the savedInstanceState check.
            if(intent.extras?.getString("forced_banners") != null){
                showBanners = true
            }
        }

        if (savedInstanceState == null) {
            renderFragment()
            if(showBanners) {
                var jsonResponse : String? = null
                if (extras != null) {
                    jsonResponse  = extras.getString("forced_banners", null)
                }
                if (jsonResponse != null) {
                    try{
                        // Malformed JSON throws here and is handled by the catch below, which
                        // hides the banner container.
                        val listBanners: ListResponseBanners = Gson().fromJson(jsonResponse, ListResponseBanners::class.java)
                        if(listBanners.count > 0){
                            findViewById<FrameLayout>(R.id.layout_banners).visibility = View.VISIBLE
                            // The fragment gets the raw JSON string, not the parsed list.
                            val forcedFragment = ForcedBannerFragment.newInstance(jsonResponse)
                            supportFragmentManager
                                .beginTransaction()
                                .replace(com.repsol.repsolyou.R.id.layout_banners, forcedFragment, ForcedBannerFragment::class.java.name)
                                .commit()
                        }else{
                            findViewById<FrameLayout>(R.id.layout_banners).visibility = View.GONE
                        }
                        // The extra is removed on both the success path and the failure path.
                        extras?.remove("forced_banners")
                    }
                    catch (ex : Exception){
                        extras?.remove("forced_banners")
                        findViewById<FrameLayout>(R.id.layout_banners).visibility = View.GONE
                    }

                }else{
                    findViewById<FrameLayout>(R.id.layout_banners).visibility = View.GONE
                }
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // While the banner is visible, the first up press only hides it and returns false; the
        // next press goes back.
        if(findViewById<FrameLayout>(R.id.layout_banners).visibility == View.VISIBLE) {
            hideBanner()
            return false
        }
        onBackPressed()
        return true
    }

    //
    // Methods
    //
    fun renderFragment() {
        // replace drops whatever fragment was in the content frame, and the class name is used as
        // the tag.
        explorerFragment = ExplorerProgramPromotionsGeneralFragment.newInstance()
        supportFragmentManager
                .beginTransaction()
                .replace(com.repsol.repsolyou.R.id.layout_content_frame,  explorerFragment!!,
                        ExplorerProgramPromotionsGeneralFragment::class.java.name)
                .commit()
    }

    /**
     * Errors are shown against the screen's coordinator layout through BaseActivity.showMessage.
     */
    override fun showMessageError(message: String) {
        super.showMessage(findViewById<View>(com.repsol.repsolyou.R.id.coordinatorLayout) as CoordinatorLayout, message)
    }
}
