/*
 * Loads the app's typefaces from font files in the assets folder, with one method per weight or
 * style. Each call reads the asset and builds a new Typeface, and nothing is cached between calls.
 */
package com.evvotec.util

import android.content.Context
import android.graphics.Typeface

object Util_Fonts {

    private const val SEMI_BOLD = "fonts/semibold.otf"
    private const val BOLD = "fonts/bold.otf"
    private const val REGULAR = "fonts/regular.otf"
    private const val LIGHT = "fonts/light.otf"
    private const val LIGHTOBLIQUE = "fonts/light_oblique.otf"

    fun setFontLight(paramContext: Context): Typeface {
        return Typeface.createFromAsset(paramContext.assets, LIGHT)
    }

    fun setFontCursivaLight(paramContext: Context): Typeface {
        return Typeface.createFromAsset(paramContext.assets, LIGHTOBLIQUE)
    }

    fun setFontSemiBold(paramContext: Context): Typeface {
        return Typeface.createFromAsset(paramContext.assets, SEMI_BOLD);
    }

    fun setFontBold(paramContext: Context): Typeface {
        return Typeface.createFromAsset(paramContext.assets, BOLD);
    }

}
