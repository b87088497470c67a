/*
 * Builds the navigation action from the preview screen to the payment summary. The factory wraps
 * the summary JSON string in a private NavDirections that stores it under resume_payment, and the
 * action id comes from resources.
 */
package com.evvotec.presentation.qr.fragments

import android.os.Bundle

import androidx.navigation.NavDirections

import com.evvotec.R

class PreviewQRFragmentDirections private constructor() {
  private data class ActionPreviewQRFragmentToResumePaymentFragment(
    val resumePayment: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_previewQRFragment_to_resumePaymentFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("resume_payment", this.resumePayment)
        return result
      }
  }

  companion object {
    fun actionPreviewQRFragmentToResumePaymentFragment(resumePayment: String): NavDirections =
        ActionPreviewQRFragmentToResumePaymentFragment(resumePayment)
  }
}
