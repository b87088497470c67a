/*
 * Builds the NavDirections for navigation actions leaving the document-login screen. The companion
 * functions are the only entry points. Actions without arguments return an
 * ActionOnlyNavDirections. Actions with arguments return a private data class that packs its
 * values into a Bundle under fixed string keys. The destination screens must read those same keys.
 */
package com.evvotec.presentation.auth.login

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.evvotec.R

class LoginOnlyDocumentFragmentDirections private constructor() {
  /**
   * Carries the document code and number. The arguments getter builds a fresh Bundle with the keys
   * "document_type" and "document_number" each time it is read.
   */
  private data class ActionLoginDocumentFragmentToRegisterMemberFragment(
    public val documentType: String = "\"\"",
    public val documentNumber: String = "\"\""
  ) : NavDirections {
    public override val actionId: Int = R.id.action_loginDocumentFragment_to_registerMemberFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("document_type", this.documentType)
        result.putString("document_number", this.documentNumber)
        return result
      }
  }

  /**
   * Carries one Boolean under the key "load". LoginOnlyDocumentFragment passes true when login
   * reports that a password is required.
   */
  private data class ActionLoginDocumentFragmentToPasswordFragment(
    public val load: Boolean = false
  ) : NavDirections {
    public override val actionId: Int = R.id.action_loginDocumentFragment_to_passwordFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putBoolean("load", this.load)
        return result
      }
  }

  public companion object {
    public fun actionLoginDocumentFragmentToLoadFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginDocumentFragment_to_loadFragment)

    /**
     * The default values apply only when a caller omits an argument. renderErrors always passes
     * both the document code and the typed number.
     */
    public fun actionLoginDocumentFragmentToRegisterMemberFragment(documentType: String = "\"\"",
        documentNumber: String = "\"\""): NavDirections =
        LoginOnlyDocumentFragmentDirections.ActionLoginDocumentFragmentToRegisterMemberFragment(documentType,
        documentNumber)

    public fun actionLoginDocumentFragmentToRegisterFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_loginDocumentFragment_to_registerFragment)

    public fun actionLoginDocumentFragmentToPasswordFragment(load: Boolean = false): NavDirections =
        LoginOnlyDocumentFragmentDirections.ActionLoginDocumentFragmentToPasswordFragment(load)
  }
}
