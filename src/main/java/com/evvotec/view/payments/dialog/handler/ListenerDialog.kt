/*
 * Callback through which a dialog returns a token that may be null.
 */
package com.evvotec.view.payments.dialog.handler

import com.evvotec.models.TokenCulqi

interface ListenerDialog {

    fun dialogTaskReturn(token: TokenCulqi?)

}
