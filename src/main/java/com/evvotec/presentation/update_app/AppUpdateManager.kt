package com.evvotec.presentation.update_app

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Manages the application update functionality by comparing the current app version with the latest version available.
 * Shows an update dialog if a newer version is available.
 *
 * @param fragment The fragment from which the manager is used, required for showing dialogs and launching intents.
 */
class AppUpdateManager(private val fragment: Fragment) {

    /**
     * Displays a dialog prompting the user to update the application.
     * The dialog contains an option to update the app by directing the user to the Google Play Store
     * or to postpone the update by continuing without updating.
     *
     * @param latestVersionCode The latest version code of the app available for update.
     * @param onContinue The callback to be invoked when the user chooses to continue without updating.
     */
    private fun showUpdateDialog(latestVersionCode: Int, onContinue: () -> Unit) {
        if (!fragment.isAdded) return

        val builder = AlertDialog.Builder(fragment.requireContext())
            .setTitle("Actualización disponible")
            .setMessage("Hay una nueva versión disponible. Por favor, actualice para obtener las últimas mejoras.")
            .setCancelable(false) // Prevents canceling the dialog by touching outside or pressing back

        builder.setPositiveButton("Actualizar") { _, _ ->
            // Redirects the user to the app's page in the Google Play Store.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=${fragment.requireContext().packageName}")
            )
            fragment.startActivity(intent)
        }

        builder.setNegativeButton("Más tarde") { dialog, _: Int ->
            dialog.dismiss()
            onContinue()
        }

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Checks if a new version of the application is available.
     * If a newer version is found, it shows an update dialog.
     *
     * @param latestVersionCode The latest version code of the app available for update.
     * @param onContinue The callback to be invoked if no update is available or the user chooses not to update.
     */
    fun checkForUpdates(latestVersionCode: Int?, onContinue: () -> Unit) {
        if (latestVersionCode == null) {
            // If no value for the latest version code is provided, just continue without update.
            onContinue()
            return
        }

        try {
            // Get the current version code of the app.
            val packageInfo = fragment.requireContext().packageManager.getPackageInfo(fragment.requireContext().packageName, 0)
            val localVersionCode = packageInfo.versionCode

            if (latestVersionCode > localVersionCode) {
                showUpdateDialog(latestVersionCode, onContinue)
            } else {
                // No update needed, continue with the current version.
                onContinue()
            }
        } catch (e: Exception) {
            onContinue()
        }
    }
}
