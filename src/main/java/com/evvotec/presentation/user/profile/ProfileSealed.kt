/*
 * Profile update states that PasswordForm observes: Loading, Success with a nullable user, or
 * Error with a nullable ErrorAccount, each parcelable.
 */
package com.evvotec.presentation.user.profile

import android.os.Parcelable

import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.models.UserBederr

import kotlinx.android.parcel.Parcelize

sealed class ProfileSealed: Parcelable {
    @Parcelize
    data class Success(var user: UserBederr?): ProfileSealed()

    @Parcelize
    data class Error(var error: ErrorAccount?): ProfileSealed()

    @Parcelize
    object Loading: ProfileSealed()
}
