/*
 * Runs a start-up checklist. Each public verify method checks one condition (app data, update,
 * login, phone, tutorial, user, city, benefit program) and reports the result as a ViewLoadStep on
 * steps, which the screen observes. Network work runs on Dispatchers.IO inside viewModelScope, and
 * results come back through postValue, while synchronous checks use setValue. SessionManager is
 * the shared store: methods read the cached app, user, area, coordinates and program from it and
 * write fresh server results back. The _error flag gates the callbacks of verifyApp,
 * verifyBenefitProgram and getUserData, which drop their responses after a failure until verifyApp
 * resets it.
 */
package com.evvotec.presentation.load_information.load

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.LocationData
import com.evvotec.data.handlers.LocationRequest
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.repositories.AppRepository
import com.evvotec.data.repositories.ProgramRepository
import com.evvotec.data.repositories.UserRepository
import com.evvotec.models.App
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.Company_DTO
import com.evvotec.models.Country
import com.evvotec.models.UserBederr
import com.evvotec.presentation.base.ViewLoadStep
import com.evvotec.presentation.base.distanceInKmBetweenEarthCoordinates
import com.evvotec.util.SessionManager
import com.evvotec.util.State
import com.evvotec.util.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The repositories are internal, so other code in the same module can reach them, while
 * sessionManager stays private.
 */
class LoadViewModel(
    private val sessionManager: SessionManager,
    internal val appRepository: AppRepository,
    internal val programRepository: ProgramRepository,
    internal val userRepository: UserRepository
) : ViewModel() {


    /**
     * Remote app configuration. Most checks below emit nothing, or only a LOADING step, while it
     * is null, so verifyApp must deliver it first. verifyApp fills it with postValue, so the value
     * shows up on the main thread only after the posted update runs.
     */
    private val _app = MutableLiveData<App?>(null)
    val app: LiveData<App?> get() = _app

    private val _areas = MutableLiveData<ViewState<List<Area>>?>(null)
    val areas: LiveData<ViewState<List<Area>>?> get() = _areas

    private val _countries = MutableLiveData<ViewState<List<Country>>?>(null)
    val countries: LiveData<ViewState<List<Country>>?> get() = _countries

    private val _program = MutableLiveData<BenefitProgram?>(null)
    val program: LiveData<BenefitProgram?> get() = _program

    private val _user = MutableLiveData<UserBederr?>(null)
    val user: LiveData<UserBederr?> get() = _user

    /**
     * Failure gate shared by the async callbacks of verifyApp, verifyBenefitProgram and
     * getUserData, which ignore responses once it is true. Only verifyApp resets it to false.
     */
    private val _error = MutableLiveData(false)
    val error: LiveData<Boolean> get() = _error

    /**
     * One progress channel for the whole checklist. Each value pairs a Step with a Status and may
     * carry a message, and each emission replaces the last, so observers see only the latest
     * state.
     */
    private val _steps = MutableLiveData<ViewLoadStep>()
    val steps: LiveData<ViewLoadStep> get() = _steps


    // METODOS PRINCIPALES

    fun verifyApp() {
        // Clears an earlier failure so a retry lets this callback and the other gated ones report
        // again.
        _error.value = false
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_APP, ViewLoadStep.Status.LOADING, null, "Cargando datos de la aplicación")
        // When app data is already cached from an earlier run, the step is reported done at once,
        // and the fetch below still refreshes it in the background.
        if(_app.value != null){
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_APP, ViewLoadStep.Status.SUCCESS, null, "Cargando datos de la aplicación")
        }
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                appRepository.retrieveApp()
            }
            // Drops the response if another check has failed in the meantime.
            if(_error.value == false){
                when(response){
                    is OperationResult.Success -> {
                        // A Success with null data emits nothing, so the step stays LOADING unless
                        // the cached case above already reported SUCCESS.
                        response.data?.let { app ->
                            sessionManager.app = app
                            // Builds the company record kept in the session from the fetched app:
                            // uid, logo and name come from app.company, and client_id comes from
                            // api_key.
                            val company = Company_DTO()
                            company.uid = app.company?.uid
                            company.client_id = app.api_key
                            company.logo = app.company?.logo
                            company.name = app.company?.name
                            company.color = "EE3824"
                            sessionManager.company = company
                            _app.postValue(app)
                            // SUCCESS is posted only while the flow is still on VERIFY_APP, so a
                            // late refresh does not pull steps back after the cached-case SUCCESS
                            // has let the screen move on.
                            if(steps.value?.step == ViewLoadStep.Step.VERIFY_APP) _steps.postValue(ViewLoadStep(ViewLoadStep.Step.VERIFY_APP, ViewLoadStep.Status.SUCCESS, null, "Cargando datos de la aplicación"))
                        }
                    }
                    is OperationResult.Error -> {
                        // Adds a connection hint to the repository message, and setting the error
                        // flag stops the other gated callbacks from reporting over it.
                        _steps.postValue(ViewLoadStep(step = ViewLoadStep.Step.VERIFY_APP, status = ViewLoadStep.Status.ERROR, message = "${response.message}, Verificar su conexión a internet"))
                        _error.postValue(true)
                    }
                }
            }
        }
    }

    fun verifyUpdate(){
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_UPDATE, ViewLoadStep.Status.LOADING, null, "Verificando actualizaciones")
        // With no app loaded, only the LOADING step is emitted.
        app.value?.let { app ->
            if((app.android_version?:0) > 116){
                _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_UPDATE, ViewLoadStep.Status.NEED_UPDATE, null, "La aplicación necesita ser actualizada")
            }else{
                _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_UPDATE, status = ViewLoadStep.Status.SUCCESS)
            }
        }
    }

    fun verifyIsLogin(){
        // A stored session skips the login screens. Otherwise the app's loginByDocument setting
        // chooses between document login and the landing screen, and nothing is emitted without
        // app data.
        if(sessionManager.isLogin){
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_LOGIN, ViewLoadStep.Status.SUCCESS, null, "Cargando sesión")
        }else{
            app.value?.let { app ->
                if(app.loginByDocument){
                    _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_LOGIN, status = ViewLoadStep.Status.SHOW_LOGIN_DOCUMENT)
                }else _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_LOGIN, status = ViewLoadStep.Status.SHOW_LANDING)
            }
        }
    }

    fun verifyIsVerifyPhone(){
        // A missing session user is handled like an unverified phone, so the verify-phone screen
        // is requested in both cases.
        sessionManager.getUserBederr()?.let {user ->
            if(user.verified_mobile_number)
                _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_PHONE, ViewLoadStep.Status.SUCCESS, null, "Telefono verificado")
            else
                _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_PHONE, ViewLoadStep.Status.SHOW_VERIFY_PHONE, null, "Telefono no verificado")
        } ?: kotlin.run {
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_PHONE, ViewLoadStep.Status.SHOW_VERIFY_PHONE, null, "Telefono no verificado")
        }
    }

    fun verifyTutorial(){
        // Reads a session flag only, with no network call.
        if(sessionManager.isTutorial)
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_TUTORIAL, ViewLoadStep.Status.SUCCESS, null, "validando tutorial")
        else
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_TUTORIAL, ViewLoadStep.Status.SEE_TUTORIAL, null, "validando tutorial")
    }


    fun verifyUser(){
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_USER, ViewLoadStep.Status.LOADING, null, "Cargando datos del usuario")
        // The cached user is reused only when its email is verified and its data is complete or
        // the complete-data prompt was closed. Every other case, including no cached user,
        // refetches through getUserData, and without a token that emits nothing, so the step stays
        // LOADING.
        sessionManager.getUserBederr()?.let { user ->
            if(!user.verified_email)
                getUserData()
            else{
                if(user.isNotCompleteData && !sessionManager.closeCompleteData)
                    getUserData()
                else{
                    // Later steps depend on this value: verifyAreaWithoutLocation and the location
                    // methods read _user.value.
                    _user.value = user
                    _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_USER, ViewLoadStep.Status.SUCCESS, null, "Cargando datos del usuario")
                }
            }
        } ?: kotlin.run {
            getUserData()
        }
    }

    fun verifyAreaWithoutLocation(){
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.LOADING, null, "Verificando ciudad")
        // Multisite apps pick an area through a country and then a city. Single-site apps
        // reconcile the user's area with the session area. Without app data, only LOADING is
        // emitted.
        _app.value?.let { app ->
            when{
                app.isMultisite -> {
                    // In multisite mode a stored session area is accepted as is, without checking
                    // it against the user.
                    if(sessionManager.area != null){
                        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                    }else{
                        if(app.curatedCountries.isEmpty()){
                            _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_CITY, status = ViewLoadStep.Status.ERROR, message = "No estamos operando en ningún país por el momento")
                        }else if(app.curatedCountries.size == 1)
                            // Exactly one curated country skips the country choice and goes
                            // straight to getCities for it.
                            getCities(app.curatedCountries.firstOrNull())
                        else {
                            // Several countries are published on countries, and the step asks the
                            // screen for a choice.
                            _countries.value = ViewState(State.SUCCESS, app.curatedCountries)
                            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.CHOOSE_COUNTRY, null, "Escoger un país")
                        }
                    }
                }
                else -> {
                    // Uses the user held in _user, so the outcome depends on verifyUser or
                    // getUserData having run first. A null user is treated like a user without an
                    // area.
                    _user.value?.area?.let { userArea ->
                        if(sessionManager.area == null){
                            // On first run the user's server-side area becomes the session area,
                            // with no network call.
                            sessionManager.area = userArea
                            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                        }else{
                            // When the session area and the user's area differ, the session area
                            // wins and is sent to the server through updateUserCity.
                            sessionManager.area?.let { area ->
                                if(area.uid == userArea.uid){
                                    _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                                }else
                                    updateUserCity(area)
                            }
                        }
                    } ?: kotlin.run {
                        // The user has no area: no configured area is an error, a single area is
                        // assigned to the user on the server, and several are offered as a list.
                        if(app.areas.isEmpty()){
                            _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_CITY, status = ViewLoadStep.Status.ERROR, message = "La empresa no opera en ninguna ciudad por el momento")
                        }else if(app.areas.size == 1)
                            updateUserCity(app.areas[0])
                        else {
                            _areas.value = ViewState(State.SUCCESS, app.areas)
                            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.CHOOSE_CITY, null, "Escoger una ciudad")
                        }
                    }
                }
            }
        }
    }


    fun verifyBenefitProgram(){
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_PROGRAM, ViewLoadStep.Status.LOADING, null, "Verificando programa de beneficios")
        // Multisite apps skip this check. Otherwise exactly one allowed program is needed, and
        // zero or several set the error flag and report ERROR, which also makes pending gated
        // callbacks drop their results.
        app.value?.let { app ->
            if(app.isMultisite){
                _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.SUCCESS)
            }else{
                when {
                    app.allowed_programs.isEmpty() -> {
                        _error.value = true
                        _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.ERROR, message = "La aplicación no tiene un programa de beneficios")
                    }
                    app.allowed_programs.size != 1 -> {
                        _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.ERROR, message = "La aplicación presenta más de un programa de beneficios, actualmente no tenemos soporte para ello, por favor entrar por la web")
                        _error.value = true
                    }
                    else -> {
                        // Only the uid of programApp is used, to fetch the full program.
                        val programApp = app.allowed_programs.get(0)
                        val token = sessionManager.getUserToken()
                        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_PROGRAM, ViewLoadStep.Status.LOADING, null, "Cargando programa de beneficios")
                        // A program cached in the session is shown at once with SUCCESS, and the
                        // fetch below refreshes it. Without a token the cached program is all
                        // there is, and with neither the step stays LOADING.
                        sessionManager.mainBenefitProgram?.let {
                            _program.value = it
                            _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.SUCCESS)
                        }
                        token?.let { token ->
                            viewModelScope.launch {
                                val response = withContext(Dispatchers.IO){
                                    programRepository.retrieveBenefitProgram(token, programApp.uid)
                                }
                                if(_error.value == false){
                                    when(response){
                                        is OperationResult.Success -> {
                                            // The fetched program is stored as both the main and
                                            // the default program.
                                            sessionManager.mainBenefitProgram = response.data
                                            sessionManager.defaultBenefitProgram = response.data
                                            _program.postValue(response.data)
                                            // Same guard as in verifyApp: SUCCESS is posted only
                                            // while VERIFY_PROGRAM is still the current step.
                                            if(_steps.value?.step == ViewLoadStep.Step.VERIFY_PROGRAM) _steps.postValue(ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.SUCCESS))
                                        }
                                        is OperationResult.Error -> {
                                            // A failed refresh stays silent when a cached program
                                            // was already shown, and becomes an error only when
                                            // nothing is cached.
                                            if(sessionManager.mainBenefitProgram == null){
                                                _steps.postValue(ViewLoadStep(step = ViewLoadStep.Step.VERIFY_PROGRAM, status = ViewLoadStep.Status.ERROR, message = response.message))
                                                _error.postValue(true)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    // METODOS PARA AREA UBICACION


    fun checkAreaFromLocation(latitude: Double, longitude: Double){
        // Stored coordinates from an earlier lookup let the server call be skipped when the device
        // has not moved far, with a threshold of 8 km. Example: 3.2 km with a session area set
        // reuses local data, while 8.0 km or more, or no session area, asks the server again.
        if(sessionManager.latitude != null && sessionManager.longitude != null){
            val currentArea = sessionManager.area
            // Passes the new coordinates and the stored session ones, each as longitude before
            // latitude.
            val distance = distanceInKmBetweenEarthCoordinates(longitude, latitude, sessionManager.longitude!!.toDouble(), sessionManager.latitude!!.toDouble())
            if(distance >= 8.0 || currentArea == null)
                getAreaFromLocation(latitude, longitude)
            else{
                // Nearby case: a loaded user with an area goes through the normal reconciliation
                // in verifyAreaWithoutLocation. A user without an area, or no loaded user, gets
                // the current session area saved to the server.
                _user.value?.let { user ->
                    if(user.area != null){
                        verifyAreaWithoutLocation()
                    }else
                        updateUserCity(currentArea)
                } ?: kotlin.run {
                    updateUserCity(currentArea)
                }
            }
        }else{
            // LOADING is reported here because getAreaFromLocation emits no progress step of its
            // own.
            _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.LOADING, null, "Verificando ciudad")
            getAreaFromLocation(latitude, longitude)
        }
    }


    private fun getAreaFromLocation(latitude: Double, longitude: Double){
        // Without a token nothing is sent and no step is emitted.
        val accessToken = sessionManager.getUserToken()
        accessToken?.let { token ->
            val locationRequest = LocationRequest(
                location = LocationData(
                    longitude = longitude.toString(),
                    latitude = latitude.toString()
                )
            )
            // This callback does not check _error, so it still reports after another check has
            // failed.
            viewModelScope.launch {
                val response = withContext(Dispatchers.IO){
                    appRepository.getArea(token, locationRequest)
                }
                when(response){
                    is OperationResult.Success -> {
                        val locationResponse = response.data
                        // When the server returns an area and the loaded user has one, the
                        // coordinates are stored and the two areas compared. With no loaded user,
                        // or a user without an area, the inner chain yields null and the fallback
                        // saves the server's area to the user without storing the coordinates.
                        locationResponse?.area?.let { responseArea ->
                            _user.value?.let { user ->
                                user.area?.let { userArea ->
                                    sessionManager.setGeoLocation(latitude = latitude.toString(), longitude = longitude.toString())
                                    // Matching uids only update the session area. A different area
                                    // is written to the user through updateUserCity.
                                    if(userArea.uid == responseArea.uid){
                                        sessionManager.area = responseArea
                                        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                                    }else
                                        updateUserCity(responseArea)
                                }
                            } ?: kotlin.run {
                                updateUserCity(responseArea)
                            }
                        } ?: kotlin.run {
                            // No area for this location, like a failed request below, falls back
                            // to the check that ignores location.
                            verifyAreaWithoutLocation()
                        }
                    }
                    is OperationResult.Error -> {
                        verifyAreaWithoutLocation()
                    }
                }
            }
        }
    }

    fun updateUserCity(area: Area){
        // Sends an Account that carries only the area uid, and with no token nothing happens.
        val accessToken = sessionManager.getUserToken()
        accessToken?.let { token ->
            val account = Account()
            account.area = area.uid
            viewModelScope.launch {
                val response = withContext(Dispatchers.IO){
                    userRepository.updateUser(token, account)
                }
                when(response){
                    is OperationResultObject.Success -> {
                        // On success both the returned user and the area go to the session, while
                        // _user keeps its old value.
                        sessionManager.setUser(response.data)
                        sessionManager.area = area
                        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                    }
                    is OperationResultObject.Error -> {
                        // Reports ERROR but does not set _error, so the gated callbacks keep
                        // running.
                        _steps.value = ViewLoadStep(step = ViewLoadStep.Step.VERIFY_CITY, status = ViewLoadStep.Status.ERROR, message = "Disculpe las molestias, no se ha podido guardar su area correctamente")
                    }
                }
            }
        }
    }

    fun getCities(country: Country? = null){
        // Reports CHOOSE_CITY before the areas are known. The branches below keep it, replace it
        // with SUCCESS, or leave it while areas carries an error.
        _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.CHOOSE_CITY, null, "Extrayendo areas")
        _app.value?.let { app ->
            val areas = app.areasByCountry(country?.uid ?: "")
            when (areas.size) {
                // With no areas, only areas carries the error, and steps keeps the CHOOSE_CITY
                // value emitted above.
                0 -> _areas.value = ViewState(State.ERROR, error = "La empresa no opera en ninguna area por el momento")
                1 -> {
                    // A single area is stored in the session directly, and unlike updateUserCity
                    // nothing is sent to the server.
                    sessionManager.area = areas.firstOrNull()
                    _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.SUCCESS, null, "Area verificada correctamente")
                }
                else -> {
                    _areas.value = ViewState(State.SUCCESS, areas)
                    _steps.value = ViewLoadStep(ViewLoadStep.Step.VERIFY_CITY, ViewLoadStep.Status.CHOOSE_CITY, null, "Escoger una ciudad")
                }
            }
        }
    }


    //ACCIONES

    private fun getUserData(){
        val token = sessionManager.getUserToken()
        // With a null token nothing is fetched, and the VERIFY_USER step stays LOADING.
        token?.let { token ->
            viewModelScope.launch {
                val response = withContext(Dispatchers.IO){
                    userRepository.retrieveUser(token)
                }
                // Reads the public error, which is the same value as _error.
                if(error.value == false){
                    when(response){
                        is OperationResult.Success -> {
                            // A Success with null data emits nothing.
                            response.data?.let { user ->
                                sessionManager.setUser(user)
                                _user.postValue(user)
                                // Same completeness rule as in verifyUser: incomplete data asks
                                // for the complete-info screen unless the user has already closed
                                // it.
                                if(user.isNotCompleteData && !sessionManager.closeCompleteData)
                                    _steps.postValue(ViewLoadStep(ViewLoadStep.Step.VERIFY_USER, ViewLoadStep.Status.NEED_COMPLETE_USER_INFO, null, "Cargando datos del usuario"))
                                else
                                    _steps.postValue(ViewLoadStep(ViewLoadStep.Step.VERIFY_USER, ViewLoadStep.Status.SUCCESS, null, "Cargando datos del usuario"))
                            }
                        }
                        is OperationResult.Error -> {
                            _steps.postValue(ViewLoadStep(step = ViewLoadStep.Step.VERIFY_USER, status = ViewLoadStep.Status.ERROR, message = response.message))
                            // Sets the flag after posting ERROR, so later gated callbacks drop
                            // their results.
                            _error.postValue(true)
                        }
                    }
                }
            }
        }
    }
    fun setFlagAutoservice(state: Boolean){
        // Stores the flag in the session only, and no LiveData here changes.
        sessionManager.setFlagAutoservice(state)
    }

    fun setFlagPagoQR(state: Boolean){
        // Like setFlagAutoservice, this only writes the flag to the session.
        sessionManager.setFlagPagoQR(state)
    }

    fun deleteAllSession(){
        // Delegates to SessionManager, and the LiveData values in this view model are not cleared.
        sessionManager.closeSession()
    }

}
