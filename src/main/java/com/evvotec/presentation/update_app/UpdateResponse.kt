package com.evvotec.presentation.update_app

import com.google.gson.annotations.SerializedName

/**
 * Data class representing the response received from the backend when fetching application update information.
 *
 * @property phoneType The mobile operating system type (e.g., "android").
 * @property forceUpdate Indicates whether the update is mandatory or not.
 * @property description A short description or notes about the new update, such as new features or fixes.
 * @property versionCode The version code of the latest version of the application.
 * @property versionName The name of the latest version of the application.
 */
data class UpdateResponse(
    @SerializedName("phone_type") val phoneType: String,        // The type of device (e.g. "android").
    @SerializedName("isForce_update") val forceUpdate: Boolean, // Whether the update is forced or not.
    @SerializedName("description") val description: String,    // A brief description of the new update.
    @SerializedName("version_code") val versionCode: Int,      // The version code of the new version.
    @SerializedName("version_name") val versionName: String    // The name of the new version.
)
