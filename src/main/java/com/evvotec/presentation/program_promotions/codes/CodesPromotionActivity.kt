/*
 * Shows a promotion's external codes, which arrive as JSON intent extras, and lets the user open
 * an existing code or ask for a new one. setupUI parses the extras with Gson. Tapping a code, or a
 * successful generation from DetailProgramPromotionsViewModel, both go through
 * openPromotionExchange, which passes the promotion's validation flags and the code to
 * PromotionExchangeActivity and closes this screen. The promotionExchange stream controls the
 * loading dialog, the exchange button's enabled state and the error dialog.
 */
package com.evvotec.presentation.program_promotions.codes

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evvotec.R
import com.evvotec.models.ExternalCode
import com.evvotec.models.ProgramPromotion
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.RxBaseActivity
import com.evvotec.presentation.program_promotions.adapters.CodeAdapter
import com.evvotec.presentation.program_promotions.detail.DetailProgramPromotionsViewModel
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeActivity
import com.evvotec.presentation.program_promotions.exchange.PromotionExchangeResult

class CodesPromotionActivity : RxBaseActivity() {
    /**
     * Created in onCreate before setupObservers and setupUI, both of which read it.
     */
    private lateinit var viewModel: DetailProgramPromotionsViewModel
    private lateinit var codeAdapter: CodeAdapter
    /**
     * Set in setupUI only when the CURRENT_PROMOTION extra is present, and read by both exchange
     * paths, so the launching intent must carry that extra.
     */
    private lateinit var currentPromotion: ProgramPromotion
    /**
     * These are intent extra keys: CODES_PROMOTION and CURRENT_PROMOTION hold Gson JSON, and
     * PROMOTION_UID holds a plain string.
     */
    companion object {
        const val CODES_PROMOTION = "codes_promotions"
        const val CURRENT_PROMOTION = "current_promotion"
        const val PROMOTION_UID = "promotion_uid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.rx_activity_codes_promotion)
        setupToolbar()
        viewModel = ViewModelProvider(
            this ,
            ViewModelLoadFactory(this)
        ).get(DetailProgramPromotionsViewModel::class.java)

        setupObservers()
        setupUI()
    }

    private fun setupObservers(){
        // The exchange button is disabled while loading so it cannot be tapped again, and it is
        // re-enabled on success or error.
        viewModel.promotionExchange.observe(this){ state ->
            when (state) {
                is PromotionExchangeResult.ShowLoading -> {
                    this.showLoadingDialog()
                    findViewById<Button>(R.id.btn_exchange).isEnabled = false
                }
                is PromotionExchangeResult.ShowPromotionExchange -> {
                    dismissLoadingDialog()
                    findViewById<Button>(R.id.btn_exchange).isEnabled = true
                    // Missing promotion flags fall back to false and an empty validationBy, the
                    // same defaults the code-click handler uses.
                    val isValidationExtern = currentPromotion.is_validation_extern ?: false
                    val validationBy = currentPromotion.validation_by ?: ""
                    val showRawCode = currentPromotion.show_raw_code ?: false
                    openPromotionExchange(isValidationExtern, validationBy, showRawCode, state.codeExchange)
                }
                is PromotionExchangeResult.ShowError ->{
                    dismissLoadingDialog()
                    findViewById<Button>(R.id.btn_exchange).isEnabled = true
                    showErrorMessage(state.error)
                }
                else -> {}
            }
        }
    }


    /**
     * Up in the toolbar behaves like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.title = ""
        // The action bar title is blanked so that only this layout TextView shows the heading.
        findViewById<TextView>(R.id.tv_title).text = "Tus códigos"
    }

    private fun setupUI() {
        val currentString = intent.getStringExtra(CURRENT_PROMOTION)
        if (currentString != null){
            currentPromotion = Gson().fromJson(currentString, ProgramPromotion::class.java)
        }
        // The uid is read at click time, and a missing PROMOTION_UID extra sends an empty string
        // to generateExternalCodesPromotion.
        findViewById<Button>(R.id.btn_exchange).setOnClickListener {
            val promotionUid = intent.getStringExtra(PROMOTION_UID)
            viewModel.generateExternalCodesPromotion(promotionUid ?: "")
        }
        val recyclerView = findViewById<RecyclerView>(R.id.codeRecyclerView)
        // Without the CODES_PROMOTION extra, the list gets no adapter or layout manager and stays
        // empty.
        val codesString = intent.getStringExtra(CODES_PROMOTION)
        codesString?.let{
            // TypeToken keeps the List<ExternalCode> element type that Gson needs, so a JSON array
            // of two code objects yields a two-row list.
            val type = object : TypeToken<List<ExternalCode>>() {}.type
            val codes:List<ExternalCode> = Gson().fromJson(codesString, type)

            codeAdapter = CodeAdapter(codes)
            recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            recyclerView.adapter = codeAdapter
            // Tapping a row opens the exchange screen with that row's code directly, with no
            // generation request.
            codeAdapter.setOnCodeClickListener {
                val isValidationExtern = currentPromotion.is_validation_extern ?: false
                val validationBy = currentPromotion.validation_by ?: ""
                val showRawCode = currentPromotion.show_raw_code ?: false
                openPromotionExchange(isValidationExtern, validationBy, showRawCode, it.code)
            }
        }

    }

    /**
     * Extras go out under literal keys, and finish() removes this screen, so going back from the
     * exchange screen skips it.
     */
    private fun openPromotionExchange(isValidationExtern: Boolean, validationBy: String, showRawCode: Boolean, code: String) {
        startActivity(
            Intent(this, PromotionExchangeActivity::class.java).apply {
                putExtra("is_validation_extern", isValidationExtern)
                putExtra("validation_by", validationBy)
                putExtra("show_raw_code", showRawCode)
                putExtra("code", code)
            }
        )
        finish()
    }

    /**
     * The dialog has one button that only dismisses it, and the screen stays as it was.
     */
    private fun showErrorMessage(message:String){
        MaterialAlertDialogBuilder(this)
            .setTitle("Advertencia")
            .setMessage(message)
            .setPositiveButton("Aceptar") { dialog, which ->
                dialog.dismiss()
            }
            .show()

    }

}
