/*
 * Account deletion states: success, loading, or an error carrying a message string; ShowSuccess
 * and ShowLoading are singletons.
 */
package com.evvotec.presentation

sealed class DeleteAccountResult {
    object ShowSuccess : DeleteAccountResult()
    object ShowLoading : DeleteAccountResult()
    data class ShowError(val message: String) : DeleteAccountResult()
}
