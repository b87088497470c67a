/*
 * Holds an app's serializable configuration and derives views from it on demand. The getters
 * recompute from the constructor lists on every call, so nothing is cached. A null countries list
 * yields empty results rather than an error. Sign-in flags come from matching the type strings in
 * signin_methods.
 */
package com.evvotec.models

import java.io.Serializable

data class App(
    val uid: String,
    val name: String,
    val api_key: String,
    val company: Company?,
    val signin_methods: List<SigninMethods>,
    val allow_anonymous_navigation: Boolean = false,
    val maintenance_mode: Boolean = false,
    val android_version: Int? = 0,
    val fcm_key: String?,
    val countries: List<Country>?,
    val allowed_companies: List<Company>,
    val allowed_programs: List<ProgramApp>,
    var site: Site?,
    var require_pin: Boolean = false
) : Serializable {

    fun areasByCountry(countryUid: String): List<Area> {
        return this.countries?.firstOrNull { it.uid == countryUid }?.areas ?: emptyList()
    }

    val areas: List<Area> get() {
        return this.countries?.flatMap { it.areas ?: listOf() } ?: emptyList()
    }

    val curatedCountries: List<Country> get() {
        // A country whose areas is null counts as size 0, so it is dropped.
        return this.countries?.filter { it.areas?.size ?: 0 > 0 } ?: emptyList()
    }

    val loginByDocument: Boolean get() {
        // Either document type string turns on document login.
        val methods: SigninMethods? = this.signin_methods.firstOrNull { it.type == "ONLY_DOCUMENT" || it.type == "DOCUMENT" }
        return methods != null
    }

    val loginByEmail: Boolean get() {
        return this.signin_methods.any { it.type == "EMAIL" }
    }

    val loginByFacebook: Boolean get() {
        return this.signin_methods.any { it.type == "FACEBOOK" }
    }

    val isMultisite: Boolean get() {
        return this.allowed_companies.isNotEmpty()
    }


}
