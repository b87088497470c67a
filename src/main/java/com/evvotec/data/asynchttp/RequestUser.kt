/*
 * Wraps the app's user-account HTTP calls (sign-up, logins, profile, device and document checks)
 * as asynchronous Retrofit requests whose outcome reaches the caller only through a ResponseObject
 * or ResponseVoid callback. Each method builds a request body where needed, asks ApiController for
 * an ApiService on every call, enqueues the call, and returns at once. Transport failures are
 * reported with code 0 and a string-resource message, while HTTP errors pass the real status code
 * plus text that customErrorUser builds from the error body bytes. Authenticated calls send the
 * raw token prefixed with "Token ". Some methods handle the reply inline; others hand it to
 * separate callback classes that receive the same callback and context.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.LocationData
import com.evvotec.data.handlers.LocationRequest
import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.LoginFacebookData
import com.evvotec.data.handlers.LocationResponse
import com.evvotec.data.handlers.ResetEmailRequest
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.Area
import com.evvotec.models.UserBederr
import com.evvotec.models.UserToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Stateless singleton: it holds no fields, so concurrent calls share nothing but the callbacks
 * each caller passes in.
 */
object RequestUser {

    /**
     * Registers a new account for the given client id; the reply carries a UserToken, which is the
     * only thing passed on success.
     */
    fun createAccount(
        context: Context,
        account: com.evvotec.data.handlers.Account,
        clientId: String,
        responseObject: ResponseObject<UserToken>
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.register(clientId, objectBody = account).enqueue(object : Callback<UserToken> {
            // Reached when no HTTP reply arrives (for example no network), so code 0 marks a
            // failure that is not an HTTP status.
            override fun onFailure(call: Call<UserToken>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(call: Call<UserToken>, response: Response<UserToken>) {
                // Success needs both a 2xx status and a parsed body; a 2xx with no body falls to
                // the else branch and is reported as a failure carrying that 2xx code.
                if (response.isSuccessful && response.body() != null) {
                    // The null check above guarantees this block runs, so success is reported
                    // exactly once.
                    response.body()?.let { data ->
                        responseObject.successObject(response.code(), data)
                    }
                } else {
                    // For registration a 401 is treated as "document or email already registered"
                    // and gets a fixed Spanish message instead of the text customErrorUser would
                    // build.
                    if (response.code() == 401) {
                        responseObject.failureObject(
                            401,
                            "Tu Documento de identidad o correo ya se encuentra registrado"
                        )
                    } else {
                        // Every other error status is passed through unchanged; errorBody may be
                        // absent, in which case customErrorUser receives null bytes.
                        responseObject.failureObject(
                            response.code(),
                            customErrorUser(
                                context,
                                response.code(),
                                response.errorBody()?.bytes()
                            )
                        )
                    }
                }
            }

        })
    }

    /**
     * Asks the server to stop using this device's registration id for the authenticated user; the
     * reply has no body, so only the status matters.
     */
    fun disableDevice(
        context: Context,
        token: String, clientId: String,
        registrationId: String?,
        responseVoid: ResponseVoid
    ) {
        // Without a registration id there is no device to disable
        registrationId?.let {
            // An empty id is handled like a null one, so no request is sent for either.
            if (it.isNotEmpty()) {
                val requestBodyJson = DeviceRequest(
                    registration_id = it
                )
                val service = ApiController.createService(ApiService::class.java)
                // The token is sent as "Token <value>", e.g. token abc becomes "Token abc".
                service.disabledDevice(clientId, token = "Token $token", objectBody = requestBodyJson)
                    .enqueue(object : Callback<Void> {
                        override fun onFailure(call: Call<Void>, t: Throwable) {
                            responseVoid.failureObject(
                                0,
                                context.getString(R.string.error_api_message_data)
                            )
                        }

                        override fun onResponse(call: Call<Void>, response: Response<Void>) {
                            // Any 2xx counts as success here because a Void response has no body
                            // to check.
                            if (response.isSuccessful) {
                                responseVoid.successObject(response.code())
                            } else {
                                responseVoid.failureObject(
                                    response.code(),
                                    customErrorUser(
                                        context,
                                        response.code(),
                                        response.errorBody()?.bytes()
                                    )
                                )
                            }
                        }

                    })
            } else {
                // Code 1 is not an HTTP status; it tells the caller that nothing was sent, because
                // the id was empty.
                responseVoid.successObject(1)
            }
        } ?: run {
            // Same synthetic success as the empty case, used when registrationId is null.
            responseVoid.successObject(1)
        }
    }

    /**
     * Sends the given location wrapped in a LocationRequest and reduces the LocationResponse to
     * its Area before handing it to the caller.
     */
    fun getCityByLocation(
        context: Context,
        token: String, locationRequest: LocationData, clientId: String,
        responseObject: ResponseObject<Area>
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.getAreaByLocation(
            clientId,
            "Token $token",
            LocationRequest(locationRequest)
        ).enqueue(object : Callback<LocationResponse> {
            // Transport failure, reported with code 0 like the other requests.
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(
                call: Call<LocationResponse>,
                response: Response<LocationResponse>
            ) {
                if (response.isSuccessful) {
                    // The repeated isSuccessful check is always true here; what decides the branch
                    // is whether the body and its area are present.
                    if (response.isSuccessful && response.body()?.area != null) {
                        // The !! cannot throw because area was just checked for null.
                        response.body()?.let { data ->
                            responseObject.successObject(response.code(), data.area!!)
                        }
                    } else {
                        // A 2xx reply without an area is reported as 404 with an empty message, so
                        // callers cannot tell it apart from a real 404 by code alone.
                        responseObject.failureObject(
                            404,
                            ""
                        )
                    }
                } else {
                    // Non-2xx replies keep their own status code and customErrorUser text.
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })
    }

    /**
     * Loads the profile of the user who owns the token.
     */
    fun getUser(
        context: Context,
        token: String,
        clientId: String,
        responseObject: ResponseObject<UserBederr>
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.me(clientId, "Token $token").enqueue(object : Callback<UserBederr> {
            override fun onFailure(call: Call<UserBederr>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(call: Call<UserBederr>, response: Response<UserBederr>) {
                // Same rule as the other calls: a 2xx without a body is reported as a failure
                // carrying that 2xx code.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let { data ->
                        responseObject.successObject(response.code(), data)
                    }
                } else {
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }

        })
    }


    /**
     * Logs in with a Facebook access token, sending idUser as the uid field alongside it.
     */
    fun loginFacebook(
        context: Context,
        access_token: String, clientId: String,
        idUser: String,
        responseObject: ResponseObject<UserToken>
    ) {
        val login = LoginFacebookData(
            access_token = access_token,
            uid = idUser
        )
        val service = ApiController.createService(ApiService::class.java)
        service.loginByFacebook(
            clientId,
            objectBody = login
        ).enqueue(object : Callback<UserToken> {
            override fun onFailure(call: Call<UserToken>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            override fun onResponse(call: Call<UserToken>, response: Response<UserToken>) {
                // A UserToken body is required for success, just as in the other login calls.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let { data ->
                        responseObject.successObject(response.code(), data)
                    }
                } else {
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })

    }

    /**
     * Logs in with document type and number only; no password is set on the Login body.
     */
    fun loginWithDni(
        context: Context,
        dni: String, clientId: String,
        type: String,
        responseObject: ResponseObject<UserToken>
    ) {
        val login = Login(
            document_type = type,
            document_number = dni
        )

        val service = ApiController.createService(ApiService::class.java)
        service.login(
            clientId,
            objectBody = login
        ).enqueue(object : Callback<UserToken> {
            override fun onFailure(call: Call<UserToken>, t: Throwable) {
                responseObject.failureObject(
                    0,
                    context.getString(R.string.error_api_message_data)
                )
            }

            // Reply handling is the same as in loginFacebook: 2xx with a body succeeds, and
            // everything else goes through customErrorUser.
            override fun onResponse(call: Call<UserToken>, response: Response<UserToken>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.let { data ->
                        responseObject.successObject(response.code(), data)
                    }
                } else {
                    responseObject.failureObject(
                        response.code(),
                        customErrorUser(context, response.code(), response.errorBody()?.bytes())
                    )
                }
            }
        })

    }

    /**
     * Uses the same login endpoint as loginWithDni but adds the password to the Login body.
     */
    fun loginWithDniAndPassword(
        context: Context,
        document_number: String, password: String, clientId: String,
        document_type: String,
        responseObject: ResponseObject<UserToken>
    ) {
        val login = Login(
            document_number = document_number,
            password = password,
            document_type = document_type
        )
        val service = ApiController.createService(ApiService::class.java)
        // Reply handling is delegated to RequestUserLoginWithDniAndPasswordClosure, which gets the
        // same callback and context.
        service.login(
            clientId,
            objectBody = login
        ).enqueue(RequestUserLoginWithDniAndPasswordClosure(responseObject, context))

    }


    /**
     * Email-based login: the Login body carries email and password and leaves the document fields
     * unset.
     */
    fun loginWithEmailAndPassword(
        context: Context,
        email: String, password: String, clientId: String,
        responseObject: ResponseObject<UserToken>
    ) {
        val login = Login(
            email = email,
            password = password
        )
        val service = ApiController.createService(ApiService::class.java)
        service.login(
            clientId,
            objectBody = login
        ).enqueue(RequestUserLoginWithEmailAndPasswordClosure(responseObject, context))
    }

    /**
     * Requests a password reset for the given address; no token is sent, so it works for a
     * signed-out user.
     */
    fun recoveryPassword(
        context: Context,
        clientId: String,
        mail: String,
        responseObject: ResponseVoid
    ) {
        val resetMail = ResetEmailRequest(mail)
        val service = ApiController.createService(ApiService::class.java)
        service.resetPassword(
            clientId,
            objectBody = resetMail
        ).enqueue(RequestUserRecoveryPasswordClosure(responseObject, context))
    }

    /**
     * Sends the edited account for the token's user and expects the updated UserBederr back
     * through the closure class.
     */
    fun updateAccount(
        context: Context,
        token: String, account: Account, clientId: String,
        responseObject: ResponseObject<UserBederr>
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.updateUser(clientId, objectBody = account, token = "Token $token")
            .enqueue(RequestUserUpdateAccountClosure(responseObject, context))
    }

    /**
     * Reuses the Login body, with only the document type and number set, to ask the server whether
     * that document is accepted for this client id; no token is sent.
     */
    fun validateDniWhiteLabel(
        context: Context,
        dni: String, clientId: String,
        type: String,
        responseVoid: ResponseVoid
    ) {
        val user = Login(
            document_type = type,
            document_number = dni
        )
        val service = ApiController.createService(ApiService::class.java)
        service.validateDni(
            clientId,
            objectBody = user
        ).enqueue(RequestUserValidateDniWhiteLabelClosure(responseVoid, context))
    }

    /**
     * Unlike loginFacebook, the caller supplies a ready LoginFacebookData, which is sent as given.
     */
    fun validateWithFacebook(
        context: Context,
        clientId: String,
        params: LoginFacebookData,
        responseObject: ResponseObject<UserToken>
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.validateWithFacebook(clientId, objectBody = params)
            .enqueue(RequestUserValidateWithFacebookClosure(responseObject, context))
    }

    /**
     * Checks the given document number on behalf of the token's user; the outcome has no payload,
     * only a status through ResponseVoid.
     */
    fun verifyDni(
        context: Context,
        token: String,
        clientId: String,
        dni: String,
        responseVoid: ResponseVoid
    ) {
        val service = ApiController.createService(ApiService::class.java)
        service.verifyDni(clientId, token = "Token $token", dni)
            .enqueue(RequestUserVerifyDniClosure(responseVoid, context))
    }
}
