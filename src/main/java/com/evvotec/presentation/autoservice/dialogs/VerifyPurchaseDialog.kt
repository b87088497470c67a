package com.evvotec.presentation.autoservice.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evvotec.R
import com.evvotec.presentation.base.RxDialogFragment

/** Shown while the purchase's payment is being confirmed; the purchase screen dismisses it with the result. */
class VerifyPurchaseDialog : RxDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.NormalDialog)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.rx_dialog_verify_purchase, container, false)
    }
}
