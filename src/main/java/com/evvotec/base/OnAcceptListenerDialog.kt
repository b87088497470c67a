/*
 * Contract for reacting when a dialog's accept action fires.
 */
package com.evvotec.base

import android.app.AlertDialog

interface OnAcceptListenerDialog {
    fun accept(alertDialog: AlertDialog?)
}
