/*
 * Wraps four authenticated calls for one program: reading its data, reading its terms, registering
 * the client, and subscribing with a request body. Each returns OperationResult. Every method
 * builds a new service, sends the key and a "Token <token>" header, and maps a 2xx reply with a
 * body to Success. A non-2xx or empty-body reply goes to customErrorUser, and an exception becomes
 * a fixed Spanish message. subscribeLatamRepsol differs: it ignores the response contents and
 * returns a welcome text built from the caller's arguments.
 */
package com.evvotec.data.repositories

import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.LatamData
import com.evvotec.models.LatamMember
import com.evvotec.models.LatamRepsol
import com.evvotec.models.LatamRepsolSubscribe
import com.evvotec.models.LatamRepsolTerms
import retrofit2.Response

class LatamRepository {

    suspend fun getInfoLatam(token: String): OperationResult<LatamData> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<LatamData> = api.rxGetLatamData("YOUR_API_KEY", "Token $token")
            // The body is read once, so the success check and the Success value use the same
            // object.
            val data = response.body()
            when {
                response.isSuccessful && data != null -> {
                    when(data) {
                        null -> OperationResult.Error("No hemos podido obtener la información, por favor intentelo más tarde")
                        else -> OperationResult.Success(data)
                    }
                }
                else -> {
                    // For example, a 401 reply arrives here with code 401 and its error bytes. A
                    // 200 reply with no body arrives with code 200 and null bytes.
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
            // Parsing or network failures thrown by the call end here instead of reaching the
            // caller.
            OperationResult.Error("No hemos podido obtener la información, por favor intentelo más tarde")
        }
    }

    /**
     * Follows the same flow as getInfoLatam; only the endpoint and the fallback message differ.
     */
    suspend fun getTermsLatam(token: String): OperationResult<LatamRepsolTerms> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<LatamRepsolTerms> = api.rxGetLatamTerms("YOUR_API_KEY", "Token $token")
            val data = response.body()
            when {
                response.isSuccessful && data != null -> {
                    when(data) {
                        null -> OperationResult.Error("No hemos podido obtener los terminos y condiciones, por favor intentelo más tarde")
                        else -> OperationResult.Success(data)
                    }
                }
                else -> {
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
            OperationResult.Error("No hemos podido obtener los terminos y condiciones, por favor intentelo más tarde")
        }
    }

    /**
     * Registration sends only the key and token, with no request body; a successful call returns
     * the parsed LatamMember.
     */
    suspend fun subscribeLatam(token: String): OperationResult<LatamMember> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<LatamMember> = api.rxRegisterClientInLatam("YOUR_API_KEY", "Token $token")
            val data = response.body()
            when {
                response.isSuccessful && data != null -> {
                    when(data) {
                        null -> OperationResult.Error(":( Algo salió mal. No hemos logrado completar tu registro " +
                                                        "al programa Repsol LATAM pass. Si persite el problema, " +
                                                        "escríbenos a servicioalcliente@support.example ¡Gracias!")
                        else -> OperationResult.Success(data)
                    }
                }
                else -> {
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
           // This catch message is shorter and more generic than the registration text used in the
           // other branch.
           OperationResult.Error("Algo sucedió mal, intentarlo más adelante")
        }
    }

    /**
     * request is sent as the call body, while name is used only in the success text. With name Ana
     * and membership_number 123, the result ends in "su N° de socio es 123".
     */
    suspend fun subscribeLatamRepsol(token: String, request: LatamRepsolSubscribe, name: String): OperationResult<String> {
        return try {
            val api = ApiController.createService(ApiService::class.java)
            val response: Response<LatamRepsol> = api.rxSubscribeLatamRepsol("YOUR_API_KEY", "Token $token", request)
            when {
                // Only the presence of a LatamRepsol body decides success; none of its fields are
                // read.
                response.isSuccessful && response.body() != null -> {
                    when(response.body()) {
                        null -> OperationResult.Error(":( Algo salió mal. No hemos logrado completar tu registro " +
                                "al programa Repsol LATAM pass. Si persite el problema, " +
                                "escríbenos a servicioalcliente@support.example ¡Gracias!")
                        else -> OperationResult.Success(
                            "¡Bienvenido $name a la Alianza Repsol-LATAM Pass!, su N° de " +
                                    "socio es ${request.membership_number}")
                    }
                }
                else -> {
                    // A failed subscription returns whatever message customErrorUser builds from
                    // the status code and error bytes, not the welcome text.
                    OperationResult.Error(customErrorUser(null, response.code(), response.errorBody()?.bytes()))
                }
            }
        } catch (e: Exception){
            // Exceptions thrown while sending or parsing map to this fixed message.
            OperationResult.Error("Sucedió un error inesperado al suscribir al usuario a Latam")
        }
    }
}
