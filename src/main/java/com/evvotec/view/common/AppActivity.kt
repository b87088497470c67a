/*
 * Shows either the privacy policy or the terms and conditions of the loaded app as HTML-formatted
 * text, chosen by the "type" extra. onCreate sets up a toolbar with up navigation and may tint it
 * from the session's default benefit program. It then observes the view model's app state and maps
 * Success, Error and Loading onto the single text view.
 */
package com.evvotec.view.common

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.evvotec.BuildConfig
import com.evvotec.R
import com.evvotec.presentation.AppSealed
import com.evvotec.presentation.BaseMainViewModel
import com.evvotec.presentation.ViewModelLoadFactory
import com.evvotec.presentation.base.htmlField
import com.evvotec.util.SessionManager
import com.evvotec.util.isColorDark

class AppActivity : AppCompatActivity() {

    private lateinit var viewModel: BaseMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Only "politics" and "terms" fill the text on Success. Any other or missing type leaves
        // the text view untouched.
        val type = intent.getSerializableExtra("type") as? String
        val title = intent.getSerializableExtra("title")

        supportActionBar?.title = ""

        if (BuildConfig.COLOR_LEVEL) {
            // Falls back to white when there is no default program or color. Color.parseColor
            // throws if the value with "#" prefixed is not a valid color string.
            val color = SessionManager(this).getDefaultBenefitProgram()?.getSafeColor() ?: "FFFFFF"

            findViewById<Toolbar>(R.id.toolbar).background = ColorDrawable(Color.parseColor("#$color"))
            supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#$color")))

            if (color.isColorDark()) {
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left)
            } else {
                findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_chevron_left_dark)
            }
        }

        // ViewModelProvider hands back the same view model instance across configuration changes,
        // so the loaded app survives rotation.
        viewModel = ViewModelProvider(this, ViewModelLoadFactory(this)).get(BaseMainViewModel::class.java)
        // A null state means nothing is loaded yet, so the elvis branch calls getFullApp. The when
        // block yields a non-null Unit, so a Success, Error or Loading value never triggers
        // another load.
        viewModel.app.observe(this) {
            it?.let {
                when (it) {
                    is AppSealed.Success -> {
                        if (type == "politics") {
                            findViewById<TextView>(R.id.tv_text).text = it.app.site?.privacy_policies?.htmlField()
                        } else if (type == "terms") {
                            findViewById<TextView>(R.id.tv_text).text = it.app.site?.terms_and_conditions?.htmlField()
                        }
                    }
                    is AppSealed.Error -> {
                        findViewById<TextView>(R.id.tv_text).text = "No se ha podido cargar correctamente esta información"
                    }
                    is AppSealed.Loading -> {
                        findViewById<TextView>(R.id.tv_text).text = "Cargando..."
                    }
                }
            } ?: viewModel.getFullApp()
        }
    }


    /**
     * Up navigation acts like the back button and finishes this screen rather than resolving a
     * parent activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
