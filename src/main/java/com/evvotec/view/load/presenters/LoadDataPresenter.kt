/*
 * Presenter behind a loading screen that runs a chain of network steps and records the results in
 * SessionManager. Each method reads the user token and the company client id from the session. It
 * then sends an asynchronous request, either through a Retrofit ApiService built by ApiController
 * or through the RequestUser, RequestBenefitPrograms and RequestUpdateApp helpers. It reports back
 * through LoadDataContract.View. The steps share session state, so their order matters:
 * getForcedBanners needs the defaultBenefitProgram that getDetailUserProgram stores, getUser can
 * go on to getAreas, which can go on to changeCity, and changeCity gives the chosen area the
 * mainCountry set beforehand, for example by getLocationAndChangeCity.
 */
package com.evvotec.view.load.presenters

import android.content.Context
import android.os.Build
import com.evvotec.base.*
import com.evvotec.BuildConfig
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.asynchttp.RequestBenefitPrograms
import com.evvotec.data.asynchttp.RequestUpdateApp
import com.evvotec.data.asynchttp.RequestUser
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.DownlandDeviceHandler
import com.evvotec.data.handlers.DownlandHandler
import com.evvotec.data.handlers.DownlandMetadataHandler
import com.evvotec.data.handlers.DownlandOSHandler
import com.evvotec.data.handlers.LocationData
import com.evvotec.data.responses.ResponseObject
import com.evvotec.models.Advert
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Country
import com.evvotec.models.UserBederr
import com.evvotec.models.Version_DTO
import com.evvotec.util.SessionManager
import com.evvotec.view.load.contracts.LoadDataContract
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Locale

/**
 * Holds only the view and the session; every result either goes to the view or is written into the
 * session for later steps to read.
 */
class LoadDataPresenter(
        private val mView: LoadDataContract.View,
        private val sessionManager: SessionManager
) : LoadDataContract.Presenter {

    /**
     * Registers this presenter with the view during construction, so the view can call back into
     * it as soon as the object exists.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {
    }

    /**
     * Describes this install (device, OS, build metadata, app version) in a DownlandHandler and
     * posts it with the client id as API key. The flag that records registration is set only on an
     * HTTP success; network failures, error statuses and any exception thrown while building the
     * request leave it unchanged.
     */
    override fun registerDownlandApp(context: Context) {

        try {
            val company = sessionManager.company
            // With no company in the session, the literal "YOUR_CLIENT_ID" is sent as the key;
            // most methods here use the same fallback.
            var clientId = company?.client_id ?: "YOUR_CLIENT_ID"

            val apiService = ApiController.createService(ApiService::class.java)

            // Build.MODEL and Build.BRAND are coalesced to empty strings so the handler never
            // receives null.
            val device = DownlandDeviceHandler(
                    family = "ANDROID",
                    model = Build.MODEL ?: "",
                    brand = Build.BRAND ?: ""
            )

            // The OS version is the numeric API level as text, for example SDK_INT 33 is sent as
            // "33", not the marketing version name.
            val os = DownlandOSHandler(
                    family = "ANDROID",
                    version = Build.VERSION.SDK_INT.toString()
            )


            val metadata = DownlandMetadataHandler(
                    user = Build.USER,
                    id = Build.ID
            )




            // The OS description goes into the field named so.
            val downlandHandler = DownlandHandler(
                 platform = "ANDROID",
                 version_code = BuildConfig.VERSION_CODE.toString(),
                 version_name = BuildConfig.VERSION_NAME,
                 device = device,
                 so = os,
                 metadata = metadata
            )

            apiService.registerDownlandApp(
                    apiKey = clientId,
                    downlandHandler = downlandHandler
            ).enqueue(
                object : Callback<Void> {

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        // isSuccessful covers only 2xx statuses, so a 4xx or 5xx reply does not
                        // mark the install as registered.
                        if (response.isSuccessful) {
                            sessionManager.setRegisterDownland(true)
                        }
                    }

                    override fun onFailure(call: Call<Void>, t: Throwable) {

                    }

                }

            )

        } catch(ex: Exception) {

        }

    }

    /**
     * Loads one benefit program's details. On success it becomes the session's
     * defaultBenefitProgram and, when isMainProgram is true, also its mainBenefitProgram. The
     * program is passed to the view only if the view is still active. On failure the loading
     * indicator is hidden and the server message is shown.
     */
    override fun getDetailUserProgram(context: Context, uidProgram: String, isMainProgram: Boolean) {
        val token = sessionManager.userToken ?: ""

        // The isActive check keeps the indicator from being driven on a view that is no longer
        // shown.
        if (mView.isActive) {
            mView.setLoadingIndicator(true)
        }

        val company = sessionManager.company
        var clientId = company?.client_id ?: "YOUR_CLIENT_ID"

        RequestBenefitPrograms.getDetailBenefitProgram(
                context,
                token,
                clientId,
                uidProgram,
                object : ResponseObject<BenefitProgram>() {
                    override fun failureObject(status: Int, message: String) {
                        mView.setLoadingIndicator(false)
                        message.let {
                            mView.setError(it)
                        }
                    }

                    override fun successObject(status: Int, bp: BenefitProgram) {
                        bp.selectLevel
                        // getForcedBanners reads this stored program to pick the adverts to fetch,
                        // so it has to run after this success.
                        sessionManager.defaultBenefitProgram = bp

                        if (isMainProgram) {
                            sessionManager.mainBenefitProgram = bp


                        }

                        if (mView.isActive) {
                            mView.setProgram(bp)
                        }

                    }
                }
        )
    }

    /**
     * Fetches pop-up adverts for the default benefit program. Each call ends in one
     * setForcedBanners call: a list when a successful reply has a body, otherwise null. That
     * covers no stored program, a missing body, an error status and a network failure.
     */
    override fun getForcedBanners(context: Context) {
        var token = sessionManager.userToken ?: ""
        val company = sessionManager.company
        // Unlike most methods here, a missing company gives an empty client id, not the literal
        // fallback.
        var clientId = company?.client_id ?: ""

        val uidProgram = if (sessionManager.defaultBenefitProgram != null) {
            // A stored program whose uid is null still sends a request, with an empty program uid.
            sessionManager.defaultBenefitProgram?.uid ?: ""
        } else {
            // With no default program no request is made; the view gets null at once and the
            // method returns.
            mView.setForcedBanners(null)
            return
        }

        val apiService = ApiController.createService(
                ApiService::class.java
        )

        val params = HashMap<String, String>()

        // The single query parameter limits the adverts to the POP_UP type.
        params["type"] = "POP_UP"

        apiService.getAds(
                apiKey = clientId,
                token = "Token $token",
                uidProgram = uidProgram,
                params = params
        ).enqueue(
                object : Callback<List<Advert>> {

                    override fun onResponse(
                            call: Call<List<Advert>>,
                            response: Response<List<Advert>>
                    ) {
                        if (response.isSuccessful) {
                            response.body()?.let {
                                // The body is copied into a mutable list before it reaches the
                                // view.
                                mView.setForcedBanners(it.toMutableList())
                            }
                                    ?: run {
                                        mView.setForcedBanners(null)
                                    }
                        } else {
                            mView.setForcedBanners(null)
                        }
                    }

                    override fun onFailure(call: Call<List<Advert>>, t: Throwable) {
                        mView.setForcedBanners(null)
                    }

                }


        )


    }

    /**
     * Fetches the current user and stores it in the session, then decides whether an area still
     * has to be resolved. In a DIPPO build the user's area country uid is compared with the
     * session's mainCountry uid. In other builds only a missing area triggers getAreas; otherwise
     * the view gets successUpdateUser.
     */
    override fun getUser(context: Context) {
        val token = sessionManager.userToken ?: ""
        val company = sessionManager.company
        var clientId = company?.client_id ?: "YOUR_CLIENT_ID"

        RequestUser.getUser(
                context = context,
                token = token,
                clientId = clientId,
                responseObject = object : ResponseObject<UserBederr>() {
                    override fun failureObject(status: Int, message: String) {
                        mView.setLoadingIndicator(false)
                        message.let {
                            mView.setError(it)
                        }
                    }

                    override fun successObject(status: Int, user: UserBederr) {
                        sessionManager.user = user

                        if (BuildConfig.DIPPO) {
                            val mainCountry = sessionManager.mainCountry?.uid
                            val userCountry = user.area?.country?.uid

                            // The uids are compared as nullable strings. For example, main "X"
                            // against a user with no area gives "X" != null, so areas are loaded;
                            // if both are null they count as equal and the user is reported as
                            // updated.
                            if (mainCountry != userCountry) {

                                getAreas(context, user)
                            } else {
                                mView.successUpdateUser(user)
                            }

                        } else if (user.area == null) {
                            getAreas(context, user)
                        } else {
                            mView.successUpdateUser(user)
                        }

                    }

                }
        )


    }

    /**
     * Loads the countries for the user. Only a successful, non-empty list reaches renderCountries.
     * An empty list or a missing body shows the fixed "no countries assigned" message, and an
     * error status or network failure shows the generic error message.
     */
    override fun getCountries(context: Context) {
        val company = sessionManager.company
        var clientId = company?.client_id ?: "YOUR_CLIENT_ID"
        var token = sessionManager.userToken ?: ""

        val apiService = ApiController.createService(
                ApiService::class.java
        )

        apiService.getCountries(
                apiKey = clientId,
                token = "Token $token"
        ).enqueue(
                object : Callback<List<Country>> {

                    override fun onResponse(
                            call: Call<List<Country>>,
                            response: Response<List<Country>>
                    ) {
                          if (response.isSuccessful) {

                              response.body()?.let {
                                  if (it.size > 0) {
                                      mView.renderCountries(it)
                                  } else {
                                      mView.setError("No existen paises asignados para este usuario")
                                  }

                              } ?: run {
                                  mView.setError("No existen paises asignados para este usuario")
                              }
                          } else {
                              mView.setError("Ha sucedido algo inesperado intentelo en otro momento")
                          }
                    }

                    override fun onFailure(call: Call<List<Country>>, t: Throwable) {
                        mView.setError("Ha sucedido algo inesperado intentelo en otro momento")
                    }

                }

        )
    }

    /**
     * Loads the areas and stores them on the session's country, then either lets the user choose
     * or sets an area automatically. An empty or missing list counts as an error. In DIPPO builds
     * the list is filtered by the mainCountry uid (empty if none). Two or more areas go to
     * renderCities, and exactly one is applied directly through changeCity.
     */
    override fun getAreas(context: Context, user: UserBederr?) {
        var token = sessionManager.userToken ?: ""
        val company = sessionManager.company
        var clientId = company?.client_id ?: "YOUR_CLIENT_ID"

        val apiService = ApiController.createService(ApiService::class.java)

        val params = HashMap<String, String>()

        if (BuildConfig.DIPPO) {
            // Without a mainCountry, an empty country filter is still sent.
            params["country"] = sessionManager.mainCountry?.uid ?: ""
        }

        apiService.getAreas(
                token = "Token $token",
                apiKey = clientId,
                params = params
        ).enqueue(
            object : Callback<List<Area>> {
                override fun onResponse(call: Call<List<Area>>, response: Response<List<Area>>) {
                    // Elvis binds tighter than >, so this reads as (size ?: 0) > 0 and is true
                    // only for a non-empty body.
                    if (response.isSuccessful && response.body() != null && response.body()?.size?: 0 > 0) {
                        if (BuildConfig.DIPPO) {
                            val country = sessionManager.country
                            // If the session has no country, the areas are not kept and null is
                            // written back to the session.
                            country?.areas = response.body() ?: listOf()
                            sessionManager.country = country

                            //Si tengo varios areas asignadas entonces despldo la modal de seleccionar area
                            //Si tengo una entonces me la asigno.
                            if (response.body()?.size?: 0 > 1) {
                                mView.renderCities(response.body() ?: listOf())
                            } else {
                                this@LoadDataPresenter.changeCity(context, response.body()!![0])
                            }
                        } else {
                            val country = sessionManager.country

                            val body = (response.body() ?: listOf())

                            country?.areas = body
                            sessionManager.country = country

                            // A user who already has an area is reported as updated without
                            // changing city, even though the area list was refreshed.
                            if (user?.area !== null) {
                                mView.successUpdateUser(user)
                            } else if (body.isNotEmpty()) {
                                // The first area is the default when the preferred one is absent.
                                var area = body[0]

                                // Prefer the default area when the list contains it
                                for (item in body) {
                                    // An area with this fixed uid wins wherever it sits in the
                                    // list. For [A, B, that uid] the third is chosen, and for [A,
                                    // B] A stays.
                                    if (item.uid == "a90x9M") {
                                        area = item
                                        break
                                    }
                                }

                                changeCity(context, area)
                            } else if (user !== null) {
                                //TODO CASO EXEPCIONAL DONDE NO EXISTEN AREAS
                                mView.successUpdateUser(user)
                            } else {
                                //TODO CASO EXEPCIONAL DONDE NO EXISTEN AREAS
                                mView.successUpdateUser(null)
                            }
                        }

                    } else {
                        // This message also covers an HTTP error status, not only an empty list.
                        mView.setError("No existen areas habilitadas para su país")
                    }
                }

                override fun onFailure(call: Call<List<Area>>, t: Throwable) {
                   mView.setError("Ha sucedido algo inesperado intentelo en otro momento")
                }

            }
        )

    }

    /**
     * Loads the areas for a country the user picked and shows them for selection. No request is
     * made when the view is inactive. A successful, non-empty reply goes to renderCities. An empty
     * reply or an error status produces no view callback at all; only a network failure shows an
     * error.
     */
    override fun getAreasByCountry(context: Context, country: Country?) {
        val areaUid = sessionManager.userBederr?.area?.uid
        var token = sessionManager.userToken ?: ""
        val company = sessionManager.company
        var clientId = company?.client_id ?: "YOUR_CLIENT_ID"

        val apiService = ApiController.createService(ApiService::class.java)

        val params = HashMap<String, String>()

        if (BuildConfig.DIPPO) {
            // The country filter is added only in DIPPO builds; other builds request the areas
            // unfiltered.
            params["country"] = country?.uid ?: ""
        }

        if (mView.isActive) {
            apiService.getAreas(
                token = "Token $token",
                apiKey = clientId,
                params = params
            ).enqueue(
                object : Callback<List<Area>> {
                    override fun onResponse(
                        call: Call<List<Area>>,
                        response: Response<List<Area>>
                    ) {
                        if (response.isSuccessful && response.body() != null && response.body()
                                ?.size ?: 0 > 0
                        ) {

                            mView.renderCities(response.body()!!)


                        }
                    }

                    override fun onFailure(call: Call<List<Area>>, t: Throwable) {
                        mView.setError("Ha sucedido algo inesperado intentelo en otro momento")
                    }

                }
            )
        }
    }

    /**
     * Sends the device coordinates to learn which area they fall in, and switches to that area
     * only when it differs from the user's current one. Any failure hides the indicator and
     * reports changeCity(false).
     */
    override fun getLocationAndChangeCity(context: Context, latitude: String, longitude: String) {
        var company = sessionManager.company
        var companyKey = company?.client_id ?: ""
        var token = sessionManager.userToken ?: ""

        if (mView.isActive) {
            mView.setLoadingIndicator(true)

            val locationData = LocationData(
                    longitude = longitude,
                    latitude = latitude
            )

            RequestUser.getCityByLocation(
                    context = context,
                    token = token,
                    locationRequest = locationData,
                    clientId = companyKey,
                    responseObject = object : ResponseObject<Area>() {
                        override fun failureObject(status: Int, message: String) {

                            if (mView.isActive) {
                                mView.setLoadingIndicator(false)
                                mView.changeCity(false)
                            }

                        }

                        override fun successObject(status: Int, areaDto: Area) {
                            val user = sessionManager.userBederr

                            // The comparison uses an empty string for a missing current area. For
                            // example, current "u1" against returned "u2" switches, and the same
                            // "u1" reports no change.
                            if (areaDto !== null && user?.area?.uid ?: "" != areaDto.uid) {

                                // mainCountry is set before changeCity because changeCity's
                                // success attaches sessionManager.mainCountry to the new area.
                                sessionManager.mainCountry = user?.area?.country

                                changeCity(context, areaDto)
                            } else {
                                sessionManager.mainCountry = user?.area?.country
                                mView.changeCity(false)
                            }
                        }

                    }
            )
        }
    }

    /**
     * Asks the server to move the account to the given area by sending an Account with only its
     * area uid set. On success the returned user is not used. Instead the stored user gets this
     * Area, with mainCountry as its country, and the view is told the change succeeded. On failure
     * the view gets changeCity(false) if it is still active.
     */
    override fun changeCity(context: Context, area: Area) {
        var token = sessionManager.userToken ?: ""
        var company = sessionManager.company
        var companyKey = company?.client_id ?: ""

        val request = Account()

        if (mView.isActive) {
            mView.setLoadingIndicator(true)

            request.area = area.uid

            RequestUser.updateAccount(
                    context = context,
                    token = token,
                    account = request,
                    clientId = companyKey,
                    responseObject = object : ResponseObject<UserBederr>() {
                        override fun failureObject(status: Int, message: String) {
                            if (mView.isActive) {
                                mView.changeCity(false)
                            }
                        }

                        override fun successObject(status: Int, user: UserBederr) {
                            val userNew = sessionManager.userBederr
                            if (userNew !== null) {

                                // This mutates the caller's Area object, so the caller sees the
                                // changed country too.
                                area.country = sessionManager.mainCountry

                                userNew.area = area
                                sessionManager.user = userNew
                            }
                            // The success result is reported even when the session holds no user
                            // to update.
                            mView.changeCity(true)
                        }

                    }
            )
        }
    }

    /**
     * Asks for the app version information. The token is passed as it is stored, with no
     * empty-string fallback. The view gets successVersionApp on both paths, with null standing for
     * any failure.
     */
    override fun getVersionUpdate(context: Context) {
        var token = sessionManager.userToken
        val company = sessionManager.company
        var companyKey = company?.client_id ?: "YOUR_CLIENT_ID"

        RequestUpdateApp.getVersion(
                context = context,
                token = token,
                clientId = companyKey,
                responseObject = object : ResponseObject<Version_DTO>() {
                    override fun failureObject(status: Int, message: String) {
                        mView.successVersionApp(null)
                    }

                    override fun successObject(status: Int, version: Version_DTO) {
                        mView.successVersionApp(version)
                    }

                }
        )
    }

}
