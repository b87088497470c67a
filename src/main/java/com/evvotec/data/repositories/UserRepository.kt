/*
 * Suspend wrappers around the user-related REST calls, one per endpoint. Each builds the API
 * service from ApiController, awaits the response and turns it into a result object instead of
 * throwing. Calls whose errors have a typed body return OperationResultObject with that error
 * type; the rest return OperationResult with a text error that customErrorUser builds from the
 * status code and error bytes. Authenticated calls send the session token in a header of the form
 * "Token <token>". Any exception, from the network or from parsing, is caught and replaced by a
 * fixed message, so callers only branch on Success or Error.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.ERROR_OPTIONAL_TEXT
import com.evvotec.data.handlers.ErrorAccount
import com.evvotec.data.handlers.ErrorLogin
import com.evvotec.data.handlers.ErrorLoginFacebook
import com.evvotec.data.handlers.ErrorResetEmail
import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.LoginFacebookData
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.OperationResultObject
import com.evvotec.data.handlers.ResetEmailRequest
import com.evvotec.data.handlers.ResponseUidRepsol
import com.evvotec.data.handlers.customErrorObject
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.Affiliation
import com.evvotec.models.Equifax
import com.evvotec.models.ListExternalProgram
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol
import com.evvotec.models.UserToken
import com.evvotec.presentation.autoservice.helper.PINSecurityUpdate
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Holds no state, so one instance can be shared or several created; every call fetches its service
 * from ApiController, whose Retrofit instance is built only once.
 */
class UserRepository {

    // ****************  Login / register  ****************

    suspend fun login(login: Login): OperationResultObject<UserToken, ErrorLogin> {
        // Success needs both a 2xx status and a body. Otherwise customErrorObject tries to parse
        // the error bytes as ErrorLogin. If that gives nothing, its raw text str, or failing that
        // ERROR_OPTIONAL_TEXT, becomes the only entry of non_field_errors, so the screen always
        // has one list to show.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxLogin("YOUR_API_KEY", login)

            if (response.isSuccessful && response.body() != null) {
                OperationResultObject.Success(response.body()!!)
            } else {
                // errorBody() may be null, and in that case null bytes are passed on to the
                // parser.
                val error = customErrorObject(response.code(), response.errorBody()?.bytes(), ErrorLogin::class.java)
                OperationResultObject.Error(error.error ?: ErrorLogin(non_field_errors = listOf(error.str ?: ERROR_OPTIONAL_TEXT)))
            }
        } catch (e: Exception) {
            // A thrown exception, for example when there is no network, gives the same generic
            // error list, so the caller cannot tell it apart from a server error with no readable
            // body.
            OperationResultObject.Error(ErrorLogin(non_field_errors = listOf(ERROR_OPTIONAL_TEXT)))
        }
    }

    suspend fun loginFacebook(data: LoginFacebookData): OperationResultObject<UserToken, ErrorLoginFacebook> {
        // Same pattern as login, but the Facebook error type carries a single user_message instead
        // of a list, so the fallback text goes there.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxLoginByFacebook("YOUR_API_KEY", data)

            if (response.isSuccessful && response.body() != null) {
                OperationResultObject.Success(response.body()!!)
            } else {
                val error = customErrorObject(response.code(), response.errorBody()?.bytes(), ErrorLoginFacebook::class.java)
                OperationResultObject.Error(error.error ?: ErrorLoginFacebook(user_message = error.str ?: ERROR_OPTIONAL_TEXT))
            }
        } catch (e: Exception) {
            OperationResultObject.Error(ErrorLoginFacebook(user_message = ERROR_OPTIONAL_TEXT))
        }
    }

    suspend fun registerUser(account: Account): OperationResultObject<UserToken, ErrorAccount> {
        // Registration yields the new account's UserToken. Server errors are parsed as
        // ErrorAccount, falling back to user_message with the raw text or ERROR_OPTIONAL_TEXT.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxRegister("YOUR_API_KEY", account)

            if (response.isSuccessful && response.body() != null) {
                OperationResultObject.Success(response.body()!!)
            } else {
                val error = customErrorObject(response.code(), response.errorBody()?.bytes(), ErrorAccount::class.java)
                OperationResultObject.Error(error.error ?: ErrorAccount(user_message = error.str ?: ERROR_OPTIONAL_TEXT))
            }
        } catch (e: Exception) {
            OperationResultObject.Error(ErrorAccount(user_message = ERROR_OPTIONAL_TEXT))
        }
    }

    suspend fun recoveryPassword(request: ResetEmailRequest): OperationResultObject<Boolean, ErrorResetEmail> {
        // Only the status matters here: any 2xx gives Success(true) even with an empty body, and
        // the error fallback fills non_field_errors as in login.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxResetPassword("YOUR_API_KEY", request)

            if (response.isSuccessful) {
                OperationResultObject.Success(true)
            } else {
                val error = customErrorObject(response.code(), response.errorBody()?.bytes(), ErrorResetEmail::class.java)
                OperationResultObject.Error(error.error ?: ErrorResetEmail(non_field_errors = listOf(error.str ?: ERROR_OPTIONAL_TEXT)))
            }
        } catch (e: Exception) {
            OperationResultObject.Error(ErrorResetEmail(non_field_errors = listOf(ERROR_OPTIONAL_TEXT)))
        }
    }

    // Checks whether the document belongs to an affiliate
    suspend fun validateAffiliate(login: Login): OperationResultObject<Affiliation, String> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Null document fields are replaced, so both keys are always in the query map.
            val response = service.rxGetValidateDocument(
                "YOUR_API_KEY",
                mapOf(
                    "document_type" to (login.document_type ?: ""),
                    "document_number" to (login.document_number ?: "")
                )
            )

            // Unlike most calls here, a 2xx with no body still counts as success and carries null.
            if (response.isSuccessful) {
                OperationResultObject.Success(response.body())
            } else {
                // Errors here are plain strings from customErrorUser, with no typed parse.
                OperationResultObject.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResultObject.Error(ERROR_OPTIONAL_TEXT)
        }
    }

    // issueDate as yyyy-MM-dd; the body holds the person's data (names, birthdate)
    suspend fun validateDocumentNumber(documentNumber: String, source: String, issueDate: String): OperationResult<ResponseBody> {
        // Sends the three values as a query map and returns the raw ResponseBody undecoded,
        // leaving parsing to the caller; an OkHttp body can be read only once.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxGetValidateByIssueDate(
                "YOUR_API_KEY",
                mapOf("document_number" to documentNumber, "source" to source, "issue_date" to issueDate)
            )

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            // Exceptions get a fixed Spanish message naming this step; each call below has its own
            // message.
            OperationResult.Error("Sucedió un error inesperado al validar el documento")
        }
    }

    // ****************  User  ****************

    suspend fun retrieveUser(token: String): OperationResult<UserBederr> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // The token is prefixed, so a token abc goes out as "Token abc"; a 2xx with no body is
            // reported as an error, not as success.
            val response = service.getUser("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer los datos del usuario")
        }
    }

    suspend fun updateUser(token: String, account: Account): OperationResultObject<UserBederr, ErrorAccount> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // The whole Account is sent as the update body, and the server's updated UserBederr is
            // returned; error handling matches registerUser.
            val response = service.rxUpdateUser("YOUR_API_KEY", account, "Token $token")

            if (response.isSuccessful && response.body() != null) {
                OperationResultObject.Success(response.body()!!)
            } else {
                val error = customErrorObject(response.code(), response.errorBody()?.bytes(), ErrorAccount::class.java)
                OperationResultObject.Error(error.error ?: ErrorAccount(user_message = error.str ?: ERROR_OPTIONAL_TEXT))
            }
        } catch (e: Exception) {
            OperationResultObject.Error(ErrorAccount(user_message = ERROR_OPTIONAL_TEXT))
        }
    }

    suspend fun deleteAccount(token: String): OperationResult<Boolean> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Returns Success(true) on any 2xx; the body is not read.
            val response = service.deleteAccount("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al eliminar la cuenta")
        }
    }

    // ****************  Notifications  ****************

    suspend fun subscribeNotifications(token: String, device: DeviceRequest): OperationResult<Boolean> {
        // Registers the device in DeviceRequest for pushes under this user's token; only the
        // status decides the result.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxRegisterTokenFCM("YOUR_API_KEY", "Token $token", device)

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al registrar el dispositivo")
        }
    }

    suspend fun unsubscribeNotifications(token: String, device: DeviceRequest): OperationResult<Boolean> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Mirror of subscribeNotifications, sending the same kind of DeviceRequest to the
            // disabling endpoint.
            val response = service.rxDisabledDevice("YOUR_API_KEY", "Token $token", device)

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al desactivar el dispositivo")
        }
    }

    // ****************  Verifications  ****************

    suspend fun resendVerifyMail(token: String): OperationResult<Boolean> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Asks for the verification mail to be sent again; nothing beyond success is returned.
            val response = service.rxResendVerifyMail("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al reenviar el correo de verificación")
        }
    }

    // Asks for the code sent to the user's mobile number
    suspend fun sendRepsolCodeVerifyPhone(token: String): OperationResult<Boolean> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Only the token is sent, with no number; the result says only whether the request was
            // accepted.
            val response = service.rxRepsolSendCodeVerifyPhone("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al enviar el código")
        }
    }

    suspend fun verifyRepsolCodeVerifyPhone(token: String, code: String): OperationResult<Boolean> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // The code goes in a one-entry map under the key code, and any 2xx counts as verified.
            val response = service.rxRepsolVerifyPhone("YOUR_API_KEY", "Token $token", hashMapOf("code" to code))

            if (response.isSuccessful) {
                OperationResult.Success(true)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al verificar el código")
        }
    }

    suspend fun validateDocument(token: String, dni: String): OperationResult<Equifax> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Sends the dni in a one-entry map and returns the parsed check result; a 2xx without
            // a body is an error.
            val response = service.rxDocumentValidation("YOUR_API_KEY", "Token $token", mapOf("dni" to dni))

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al validar el documento")
        }
    }

    // ****************  Client record  ****************

    // The client is the one of the token; clientNumber is not sent
    suspend fun getUserRepsol(token: String, clientNumber: String): OperationResult<UserRepsol> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxGetRepsolUser("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer el cliente")
        }
    }

    suspend fun updateUserRepsol(token: String, clientNumber: String): OperationResult<ResponseUidRepsol> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Unlike the read above, this call does send clientNumber, in a one-entry body map; a
            // 2xx without a body is reported as an error.
            val response = service.rxUpdateRepsolUser(
                "YOUR_API_KEY",
                "Token $token",
                mapOf("repsol_client_number" to clientNumber)
            )

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al actualizar el cliente")
        }
    }

    suspend fun subscribeUserRepsol(token: String): OperationResult<ResponseUidRepsol> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // Creates the client record for the token's user with no extra parameters; the reply
            // has the same type as the update call.
            val response = service.rxRegisterRepsolUser("YOUR_API_KEY", "Token $token")

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al registrar el cliente")
        }
    }

    suspend fun getExternalPrograms(token: String, companyUid: String): OperationResult<ListExternalProgram> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // companyUid is passed to the service as its own argument, after the token.
            val response = service.getExternalPrograms("YOUR_API_KEY", "Token $token", companyUid)

            if (response.isSuccessful && response.body() != null) {
                OperationResult.Success(response.body()!!)
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al traer los programas")
        }
    }

    // ****************  PIN security  ****************
    // The server's answer text ("detail" when it is JSON) is what the screen shows

    suspend fun createPinSecurity(token: String, code: String): OperationResult<String> {
        // On a 2xx the body is read once as text. If that text is a JSON object with a detail
        // string, the detail is returned: {"detail":"ok"} gives ok. Plain text, JSON without
        // detail, or no body (empty text fails to parse) gives the text itself.
        return try {
            val service = ApiController.createService(ApiService::class.java)
            val response = service.rxCreatePinSecurity("YOUR_API_KEY", "Token $token", mapOf("pin" to code))

            if (response.isSuccessful) {
                val body = response.body()?.string() ?: ""
                OperationResult.Success(try { JSONObject(body).getString("detail") } catch (e: Exception) { body })
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al crear el PIN de seguridad")
        }
    }

    suspend fun updatePinSecurity(token: String, code: String, type: PINSecurityUpdate): OperationResult<String> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // type.name sends the enum constant's name as the type value, so renaming a constant
            // of PINSecurityUpdate changes what the server receives.
            val response = service.rxUpdatePinSecurity(
                "YOUR_API_KEY",
                "Token $token",
                mapOf("pin" to code, "type" to type.name)
            )

            // Uses the same detail-or-raw-text reading as createPinSecurity.
            if (response.isSuccessful) {
                val body = response.body()?.string() ?: ""
                OperationResult.Success(try { JSONObject(body).getString("detail") } catch (e: Exception) { body })
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al actualizar el PIN de seguridad")
        }
    }

    suspend fun validatePinSecurity(token: String, code: String): OperationResult<String> {
        return try {
            val service = ApiController.createService(ApiService::class.java)
            // A 2xx means the PIN was accepted, and the returned text is extracted as in
            // createPinSecurity; any other status comes back as a customErrorUser message.
            val response = service.rxValidatePinSecurity("YOUR_API_KEY", "Token $token", mapOf("pin" to code))

            if (response.isSuccessful) {
                val body = response.body()?.string() ?: ""
                OperationResult.Success(try { JSONObject(body).getString("detail") } catch (e: Exception) { body })
            } else {
                OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
            }
        } catch (e: Exception) {
            OperationResult.Error("Sucedió un error inesperado al validar el PIN de seguridad")
        }
    }
}
