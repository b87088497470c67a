/*
 * Keeps the signed-in session and various app settings in one private SharedPreferences file.
 * Model objects are stored as Gson JSON strings and simple values are stored directly, each under
 * a key from the companion object. Every write method stages its values on the single editor
 * created in init and then calls commit(), so the write is synchronous and anything staged earlier
 * on that editor is saved with it. The USER_LOGIN flag is set by openSession and cleared by
 * closeSession. Several getters check it and return null or 0 while logged out, even if a value is
 * still stored. The properties at the end mostly forward to the get and set functions, so both
 * forms use the same keys.
 */
package com.evvotec.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.evvotec.models.App
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Company_DTO
import com.evvotec.models.Country
import com.evvotec.models.PaymentCart
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol
import java.util.Date

class SessionManager(private val context: Context) {
    private val preferences: SharedPreferences
    /**
     * Created once and shared by every write method; values put on it stay pending until the next
     * commit(), whichever method calls it.
     */
    private val editor: SharedPreferences.Editor

    init {
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE, so the file is private to this
        // app.
        preferences = context.getSharedPreferences(PREFERENCE_NAME, PRIVATE_MODE)
        editor = preferences.edit()
    }

    /**
     * openSession sets this flag to true for a non-null user and closeSession sets it to false; it
     * reads false if the key was never written.
     */
    fun isLogin(): Boolean {
        return preferences.getBoolean(USER_LOGIN, false)
    }

    fun getUserToken(): String? {
        // Returns null while logged out even if a token is still stored, so a stale token cannot
        // be read through this method.
        return if (isLogin()) preferences.getString(USER_TOKEN, null) else null
    }

    fun getTimeSession(): Long {
        return preferences.getLong(TIME_SESSION, 0)
    }

    fun setTimeSession(timeSession: Long) {
        editor.putLong(TIME_SESSION, timeSession)
        editor.commit()
    }

    fun getFirebaseDeviceToken(): String? {
        return preferences.getString(USER_TOKEN_FIREBASE, null)
    }

    /**
     * Gson returns null for a null string, so a missing USER_JSON entry gives null rather than an
     * exception; the other login-gated JSON getters below rely on the same behaviour.
     */
    fun getUserBederr(): UserBederr? {
        return if (isLogin()) {
            Gson().fromJson(preferences.getString(USER_JSON, null), UserBederr::class.java)
        } else null
    }

    fun getUserRepsol(): UserRepsol? {
        return if (isLogin()) {
            Gson().fromJson(preferences.getString(USER_REPSOL, null), UserRepsol::class.java)
        } else null
    }

    fun isTutorial(): Boolean {
        return preferences.getBoolean(TUTORIAL, false)
    }

    /**
     * Stays null until setMainBenefitProgram stores a value, and closeSession removes it again.
     */
    fun getMainBenefitProgram(): BenefitProgram? {
        return if (isLogin()) {
            Gson().fromJson(
                preferences.getString(MAIN_BENEFIT, null),
                BenefitProgram::class.java
            )
        } else null
    }

    fun getDefaultBenefitProgram(): BenefitProgram? {
        return if (isLogin()) {
            Gson().fromJson(
                preferences.getString(DEFAULT_BENEFIT, null),
                BenefitProgram::class.java
            )
        } else null
    }

    /**
     * Reads the COUNTRY key, which setMainCountry writes and closeSession clears; unlike the user
     * getters it ignores the login flag.
     */
    fun getMainCountry(): Country? {
        val gson = Gson()
        return preferences.getString(COUNTRY, null)?.let {
            gson.fromJson(it, Country::class.java)
        }
    }

    /**
     * Reads the AREAS key rather than COUNTRY, so this and getMainCountry can hold two different
     * Country objects; closeSession does not clear this one.
     */
    fun getCountry(): Country? {
        val gson = Gson()
        return preferences.getString(AREAS, null)?.let {
            gson.fromJson(it, Country::class.java)
        }
    }

    fun getArea(): Area? {
        val gson = Gson()
        return preferences.getString(AREA, null)?.let {
            gson.fromJson(it, Area::class.java)
        }
    }

    /**
     * The stored App never has its site field, because setApp nulls it before saving.
     */
    fun getApp(): App? {
        val gson = Gson()
        return preferences.getString(APP, null)?.let {
            gson.fromJson(it, App::class.java)
        }
    }

    fun getDni(): String? {
        // Falls back to an empty string, not null, when nothing has been saved; getDocument_type
        // does the same.
        return preferences.getString(USER_DNI, "")
    }

    fun getDocument_type(): String? {
        return preferences.getString(USER_DOCUMENT_TYPE, "")
    }

    fun isRegisterDownland(): Boolean {
        return preferences.getBoolean(DOWNLAND, false)
    }

    fun getMailRemember(): String? {
        return preferences.getString(REMEMBER_MAIL, null)
    }

    fun isUserRemember(): Boolean {
        return preferences.getBoolean(REMEMBER_USER, false)
    }

    fun getClosePoll(): Boolean {
        return preferences.getBoolean(CLOSE_POLL, false)
    }

    fun getCloseCompleteData(): Boolean {
        return preferences.getBoolean(CLOSE_COMPLETE_DATA, false)
    }

    fun getFacebookId(): String? {
        return preferences.getString(FACEBOOK_ID, null)
    }

    fun getDateUpdate(): Long {
        // Gives 0 while logged out, which makes isTimeToUpdate measure from the epoch and return
        // true.
        return if (isLogin()) {
            preferences.getLong(TIME_TO_UPDATE, 0)
        } else {
            0
        }
    }

    fun getDateLocation(): String? {
        return if (isLogin()) {
            preferences.getString(DATE_LOCATION, null)
        } else {
            null
        }
    }

    fun getLatitude(): String? {
        // Coordinates survive closeSession but stay hidden behind the login check until the next
        // session; getLongitude and getDateLocation behave the same.
        return if (isLogin()) {
            preferences.getString(LATITUDE, null)
        } else {
            null
        }
    }

    fun getLongitude(): String? {
        return if (isLogin()) {
            preferences.getString(LONGITUDE, null)
        } else {
            null
        }
    }

    fun getUpdateArea(): Boolean {
        return preferences.getBoolean(UPDATE_AREA, false)
    }

    fun getCompany(): Company_DTO? {
        val gson = Gson()
        // The early return keeps null away from Gson; closeSession leaves both the company and its
        // UID in place.
        val store = preferences.getString(COMPANY, null) ?: return null
        return gson.fromJson(store, Company_DTO::class.java)
    }

    fun getCurrentlyCompanyUid(): String? {
        return preferences.getString(COMPANY_UID, null)
    }
    fun getFlagPagoQR(): Boolean {
        // Defaults to true, unlike the other flags here, so the feature counts as on until it is
        // set to false; getFlagAutoservice behaves the same.
        return preferences.getBoolean(FLAG_PAGO_QR, true)
    }

    fun getFlagAutoservice(): Boolean {
        return preferences.getBoolean(FLAG_AUTOSERVICE, true)
    }

    fun getListWords(): List<String> {
        val preference = preferences.getString(LAST_SEARCH, "") ?: ""
        // Entries are joined with "***". Splitting an empty store gives one empty string, which
        // the filter drops, so with no saved words the result is an empty list; "b***a***" becomes
        // [b, a].
        val list: List<String> = preference.split("***").filter { it.isNotEmpty() }
        return list
    }



    // ****************  Save Data  ****************

    fun openSession(token: String, userBederr: UserBederr?) {

        // A null user logs out: it clears the token, both user JSON entries, the session time and
        // the tutorial state.
        if (userBederr == null) {
            editor.putLong(TIME_SESSION, 0)
            editor.putString(USER_JSON, null)
            editor.putString(USER_TOKEN, null)
            editor.putString(USER_REPSOL, null)
            editor.putBoolean(USER_LOGIN, false)
            editor.putBoolean(USER_LOGIN, false)
            editor.putInt(TIMES_TUTORIAL, 0)
            editor.putBoolean(TUTORIAL, false)
            editor.commit()
        } else {
            // A non-null user starts a session. The token and user are stored, the tutorial
            // counter goes back to 0 so viewTutorial counts again, and TIME_SESSION gets the value
            // of ActivityUtils.currentTimeToLong(). The tutorial flag is left as it was.
            val userJson: String = Gson().toJson(userBederr)
            editor.putString(USER_JSON, userJson)
            editor.putString(USER_TOKEN, token)
            editor.putBoolean(USER_LOGIN, true)
            editor.putInt(TIMES_TUTORIAL, 0)
            editor.putLong(TIME_SESSION, ActivityUtils.currentTimeToLong())
            editor.commit()
        }
    }

    /**
     * Clears login, tokens, user data, area, main country, app, benefit programs, the poll flags
     * and the update time. It keeps the company and its UID, the AREAS country, DNI and document
     * type, the remembered mail and user, location, payment cart, search history, the two feature
     * flags and the tutorial counter.
     */
    fun closeSession() {

        editor.putBoolean(USER_LOGIN, false)
        editor.putString(USER_REPSOL, null)
        editor.putString(USER_TOKEN, null)
        editor.putString(USER_TOKEN_FIREBASE, null)
        editor.putString(USER_JSON, null)
        editor.putString(AREA, null)
        editor.putBoolean(TUTORIAL, false)
        editor.putBoolean(CLOSE_POLL, false)
        editor.putBoolean(CLOSE_COMPLETE_DATA, false)
        editor.putString(FACEBOOK_ID, null)
        editor.putString(COUNTRY, null)
        editor.putString(APP, null)
        editor.putString(DEFAULT_BENEFIT, null)
        editor.putString(FACEBOOK_TOKEN, null)
        editor.putString(MAIN_BENEFIT, null)
        editor.putLong(TIME_TO_UPDATE, 0)
        editor.putLong(TIME_SESSION, 0)
        editor.commit()
    }

    /**
     * A null argument leaves the stored value in place, but commit() still runs and saves anything
     * else pending on the editor. setUser, setCompany, setMainBenefitProgram, setDocument_type,
     * setDni, setDateLocation and setGeoLocation follow the same rule.
     */
    fun setUserRepsol(userRepsol: UserRepsol?) {
        if (userRepsol != null) {
            val userJson: String = Gson().toJson(userRepsol)
            editor.putString(USER_REPSOL, userJson)
        }
        editor.commit()
    }

    fun finishTutorial() {
        editor.putBoolean(TUTORIAL, true)
        editor.commit()
    }

    fun setFirebaseDeviceToken(token: String?) {
        editor.putString(USER_TOKEN_FIREBASE, token)
        editor.commit()
    }

    fun setUser(userBederr: UserBederr?) {
        if (userBederr != null) {
            val userJson: String = Gson().toJson(userBederr)
            editor.putString(USER_JSON, userJson)
            // Stamps the current time in milliseconds so isTimeToUpdate counts from this save; a
            // null user keeps the old stamp.
            editor.putLong(TIME_TO_UPDATE, Date().time)
        }
        editor.commit()
    }

    fun setCompany(company: Company_DTO?) {
        if (company != null) {
            val companyJson: String = Gson().toJson(company)
            editor.putString(COMPANY, companyJson)
        }
        editor.commit()
    }

    fun setMainBenefitProgram(benefitProgram: BenefitProgram?) {
        if (benefitProgram != null) {
            val benefitProgramJson: String = Gson().toJson(benefitProgram)
            editor.putString(MAIN_BENEFIT, benefitProgramJson)
        }
        editor.commit()
    }

    /**
     * Unlike setMainBenefitProgram, a null argument here removes the stored program;
     * setMainCountry, setCountry, setArea and setApp also clear on null.
     */
    fun setDefaultBenefitProgram(benefitProgram: BenefitProgram?) {
        if (benefitProgram != null) {
            val benefitProgramJson: String = Gson().toJson(benefitProgram)
            editor.putString(DEFAULT_BENEFIT, benefitProgramJson)
        } else {
            editor.putString(DEFAULT_BENEFIT, null)
        }
        editor.commit()
    }

    fun setMainCountry(country: Country?) {
        if (country != null) {
            val countryJson: String = Gson().toJson(country)
            editor.putString(COUNTRY, countryJson)
        } else {
            editor.putString(COUNTRY, null)
        }
        editor.commit()
    }

    fun setCountry(country: Country?) {
        if (country != null) {
            val countryJson: String = Gson().toJson(country)
            editor.putString(AREAS, countryJson)
        } else {
            editor.putString(AREAS, null)
        }
        editor.commit()
    }

    fun setArea(area: Area?) {
        if (area != null) {
            val areaJson: String = Gson().toJson(area)
            editor.putString(AREA, areaJson)
        } else {
            editor.putString(AREA, null)
        }
        editor.commit()
    }

    fun setApp(app: App?) {
        if (app != null) {
            // This also changes the caller's object: its site is set to null before serializing,
            // so neither the saved JSON nor the passed App keeps it.
            app.site = null
            val appJson: String = Gson().toJson(app)
            editor.putString(APP, appJson)
        } else {
            editor.putString(APP, null)
        }
        editor.commit()
    }

    fun setDocument_type(document_type: String?) {
        if (document_type != null) {
            editor.putString(USER_DOCUMENT_TYPE, document_type)
        }
        editor.commit()
    }

    fun setDni(dni: String?) {
        if (dni != null) {
            editor.putString(USER_DNI, dni)
        }
        editor.commit()
    }

    fun setRegisterDownland(bool: Boolean) {
        editor.putBoolean(DOWNLAND, bool)
        editor.commit()
    }

    fun setMailRemember(rememberMail: String?) {
        editor.putString(REMEMBER_MAIL, rememberMail)
        editor.commit()
    }

    fun setUserRemember(remember: Boolean) {
        editor.putBoolean(REMEMBER_USER, remember)
        editor.commit()
    }

    /**
     * Counts calls in TIMES_TUTORIAL and sets TUTORIAL only after the count has passed 1. Starting
     * from 0, the first two calls store 1 and 2 and leave the flag false; the third call sets it
     * true and stops incrementing.
     */
    fun viewTutorial() {
        val cont = preferences.getInt(TIMES_TUTORIAL, 0)
        if (cont > 1) {
            editor.putBoolean(TUTORIAL, true)
            editor.commit()
        } else {
            editor.putInt(TIMES_TUTORIAL, cont + 1)
            editor.putBoolean(TUTORIAL, false)
            editor.commit()
        }
    }

    fun setClosePoll(close: Boolean) {
        editor.putBoolean(CLOSE_POLL, close)
        editor.commit()
    }

    fun setCloseCompleteData(closeCompleteData: Boolean) {
        editor.putBoolean(CLOSE_COMPLETE_DATA, closeCompleteData)
        editor.commit()
    }

    fun setFacebookId(fbId: String) {
        editor.putString(FACEBOOK_ID, fbId)
        editor.commit()
    }

    fun setFacebookToken(fbToken: String) {
        editor.putString(FACEBOOK_TOKEN, fbToken)
        editor.commit()
    }

    fun setDateUpdate(date: Long) {
        // A 0 date is ignored, so this cannot reset the stamp; only closeSession writes 0.
        if (date != 0.toLong()) {
            editor.putLong(TIME_TO_UPDATE, date)
        }
        editor.commit()
    }

    fun setDateLocation(date: String?) {
        if (date != null) {
            editor.putString(DATE_LOCATION, date)
        }
        editor.commit()
    }

    fun setGeoLocation(latitude: String?, longitude: String?) {
        // Both coordinates must be non-null, or neither is written, so a stored latitude always
        // comes with its longitude.
        if (latitude != null && longitude != null) {
            editor.putString(LATITUDE, latitude)
            editor.putString(LONGITUDE, longitude)
        }
        editor.commit()
    }

    fun setUpdateArea(bool: Boolean) {
        editor.putBoolean(UPDATE_AREA, bool)
        editor.commit()
    }

    fun setCurrentlyCompanyUid(companyUid: String?) {
        editor.putString(COMPANY_UID, companyUid)
        editor.commit()
    }
    fun setFlagPagoQR(state: Boolean) {
        editor.putBoolean(FLAG_PAGO_QR, state)
        editor.commit()
    }

    fun setFlagAutoservice(state: Boolean) {
        editor.putBoolean(FLAG_AUTOSERVICE, state)
        editor.commit()
    }

    fun setWord(word: String) {
        // Prepends the new word and then applies distinct(), which keeps the first occurrence, so
        // a word searched again moves to the front instead of being duplicated.
        val preference =  preferences.getString(LAST_SEARCH, "") ?: ""
        val list = preference.split("***").toMutableList()
        list.add(0, word)
        val tempList = list.distinct().toMutableList()
        // limit = 100 keeps at most 100 entries; when there are more, joinToString still writes
        // the separator before stopping, and the empty truncated text adds nothing. From an empty
        // store, setWord("x") saves "x***" because the split left one empty entry; getListWords
        // filters such blanks out.
        editor.putString(LAST_SEARCH, tempList.joinToString("***", limit = 100, truncated = ""))
        editor.commit()
    }



    /**
     * Every value is stored under one of these keys; renaming a key makes data saved under the old
     * name unreachable.
     */
    companion object {
        // Shared preferences file name
        const val PREFERENCE_NAME = "Repsol7434b81e-7b35-4347-bea2-55d7948ff29a"
        var PRIVATE_MODE = 0

        const val FLAG_PAGO_QR = "pago_qr"
        const val FLAG_AUTOSERVICE = "autoservice_qr"

        const val USER_LOGIN = "userLogin"
        const val USER_TOKEN = "userToken"
        const val USER_TOKEN_FIREBASE = "userTokenFirebase"
        const val USER_JSON = "userJSON"
        const val USER_REPSOL = "USER_REPSOL"
        const val USER_DNI = "userDni"
        const val USER_DOCUMENT_TYPE = "userDocumentType"
        const val AREA = "area"
        const val COMPANY = "company"
        const val FACEBOOK_ID = "fbID"
        const val FACEBOOK_TOKEN = "fbToken"
        const val TUTORIAL = "tutorial"
        const val TIMES_TUTORIAL = "tutotimes"
        const val TIME_TO_UPDATE = "TimeToUpdate"
        const val TIME_SESSION = "time_session"
        const val COUNTRY = "COUNTRY"
        const val DOWNLAND = "DOWNLAND"
        const val APP = "APP"
        const val REMEMBER_MAIL = "REMEMBER_MAIL"
        const val REMEMBER_USER = "REMEMBER_USER"
        const val AREAS = "areas"
        const val DEFAULT_BENEFIT = "defaultBenefit"
        const val CLOSE_POLL = "CLOSE_POLL"
        const val CLOSE_COMPLETE_DATA = "CLOSE_COMPLETE_DATA"
        const val MAIN_BENEFIT = "mainBenefit"
        const val DATE_LOCATION = "DateGeoLoaction"
        const val LATITUDE = "Lat"
        const val LONGITUDE = "Long"
        const val UPDATE_AREA = "UPDATE_AREA"
        const val COMPANY_UID = "COMPANY_UID"
        const val PAYMENT_CART = "PAYMENT_CART"
        const val LAST_SEARCH = "Search"
    }

    /**
     * Never returns null: a missing entry, or JSON that Gson reads as null, gives a new cart with
     * an empty list, which is not saved until setPaymentCart is called.
     */
    fun getPaymentCart(): PaymentCart {
        val paymentCart =
            preferences.getString(PAYMENT_CART, null)?.let {
                Gson().fromJson(it, PaymentCart::class.java) ?: null
            } ?: kotlin.run { null }

        return paymentCart ?: PaymentCart(arrayListOf())
    }

    fun setPaymentCart(paymentCart: PaymentCart) {
        val paymentCartJson: String = Gson().toJson(paymentCart)
        editor.putString(PAYMENT_CART, paymentCartJson)
        editor.commit()
    }

    /**
     * Whole hours since the last stamp, truncated by integer division, must exceed 1. For example,
     * 90 minutes gives 1 and false, while 125 minutes gives 2 and true. While logged out
     * getDateUpdate returns 0, so the result is true.
     */
    fun isTimeToUpdate(): Boolean {
        val actual = Date().time
        val time = getDateUpdate()
        val diff = actual - time
        val hours = (diff / 1000 / 3600).toInt()
        return hours > 1
    }

    // Property forms of the accessors above (own JVM names, so they don't clash with the functions)
    val userToken: String?
        @JvmName("userTokenProperty") get() = getUserToken()
    var defaultBenefitProgram: BenefitProgram?
        @JvmName("defaultBenefitProgramProperty") get() = getDefaultBenefitProgram()
        @JvmName("defaultBenefitProgramProperty") set(value) { setDefaultBenefitProgram(value) }
    var company: Company_DTO?
        @JvmName("companyProperty") get() = getCompany()
        @JvmName("companyProperty") set(value) { setCompany(value) }
    val userBederr: UserBederr?
        @JvmName("userBederrProperty") get() = getUserBederr()
    var paymentCart: PaymentCart
        @JvmName("paymentCartProperty") get() = getPaymentCart()
        @JvmName("paymentCartProperty") set(value) { setPaymentCart(value) }
    var app: App?
        @JvmName("appProperty") get() = getApp()
        @JvmName("appProperty") set(value) { setApp(value) }
    var mainBenefitProgram: BenefitProgram?
        @JvmName("mainBenefitProgramProperty") get() = getMainBenefitProgram()
        @JvmName("mainBenefitProgramProperty") set(value) { setMainBenefitProgram(value) }
    var area: Area?
        @JvmName("areaProperty") get() = getArea()
        @JvmName("areaProperty") set(value) { setArea(value) }
    /**
     * Reads the same USER_JSON entry as userBederr, but writing through it goes through setUser
     * and so also updates the stamp that isTimeToUpdate checks.
     */
    var user: UserBederr?
        @JvmName("userProperty") get() = getUserBederr()
        @JvmName("userProperty") set(value) { setUser(value) }
    var mainCountry: Country?
        @JvmName("mainCountryProperty") get() = getMainCountry()
        @JvmName("mainCountryProperty") set(value) { setMainCountry(value) }
    var country: Country?
        @JvmName("countryProperty") get() = getCountry()
        @JvmName("countryProperty") set(value) { setCountry(value) }
    var mailRemember: String?
        @JvmName("mailRememberProperty") get() = getMailRemember()
        @JvmName("mailRememberProperty") set(value) { setMailRemember(value) }
    var closeCompleteData: Boolean
        @JvmName("closeCompleteDataProperty") get() = getCloseCompleteData()
        @JvmName("closeCompleteDataProperty") set(value) { setCloseCompleteData(value) }
    var userRepsol: UserRepsol?
        @JvmName("userRepsolProperty") get() = getUserRepsol()
        @JvmName("userRepsolProperty") set(value) { setUserRepsol(value) }
    val latitude: String?
        @JvmName("latitudeProperty") get() = getLatitude()
    val longitude: String?
        @JvmName("longitudeProperty") get() = getLongitude()
    var dateLocation: String?
        @JvmName("dateLocationProperty") get() = getDateLocation()
        @JvmName("dateLocationProperty") set(value) { setDateLocation(value) }
    var currentlyCompanyUid: String?
        @JvmName("currentlyCompanyUidProperty") get() = getCurrentlyCompanyUid()
        @JvmName("currentlyCompanyUidProperty") set(value) { setCurrentlyCompanyUid(value) }
    val flagAutoservice: Boolean
        @JvmName("flagAutoserviceProperty") get() = getFlagAutoservice()
    val flagPagoQR: Boolean
        @JvmName("flagPagoQRProperty") get() = getFlagPagoQR()
    /**
     * Maps a missing id to an empty string; facebookToken below does the same but reads the
     * preference directly, since no get function exists for it.
     */
    var facebookId: String
        @JvmName("facebookIdProperty") get() = getFacebookId() ?: ""
        @JvmName("facebookIdProperty") set(value) { setFacebookId(value) }
    var facebookToken: String
        @JvmName("facebookTokenProperty") get() = preferences.getString(FACEBOOK_TOKEN, null) ?: ""
        @JvmName("facebookTokenProperty") set(value) { setFacebookToken(value) }
    var firebaseDeviceToken: String?
        @JvmName("firebaseDeviceTokenProperty") get() = getFirebaseDeviceToken()
        @JvmName("firebaseDeviceTokenProperty") set(value) { setFirebaseDeviceToken(value) }
    val updateArea: Boolean
        @JvmName("updateAreaProperty") get() = getUpdateArea()
    val isLogin: Boolean
        @JvmName("isLoginProperty") get() = isLogin()
    val isTutorial: Boolean
        @JvmName("isTutorialProperty") get() = isTutorial()
    var isUserRemember: Boolean
        @JvmName("isUserRememberProperty") get() = isUserRemember()
        @JvmName("isUserRememberProperty") set(value) { setUserRemember(value) }
}
