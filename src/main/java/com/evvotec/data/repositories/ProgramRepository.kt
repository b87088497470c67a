/*
 * Wraps the remote benefit-program API for callers running in coroutines. Each suspend method
 * builds a service through ApiController, sends COMPANY_ID and an authorization header formed as
 * "Token " followed by the caller's token, then folds the HTTP outcome into an OperationResult. A
 * 2xx response (for most methods also a non-null body) becomes Success. Any other response becomes
 * Error, usually by passing the status code and error-body bytes to customErrorUser. Any thrown
 * exception becomes an Error with a fixed Spanish message. The class holds no fields of its own,
 * and each method creates its own service instance, so calls do not depend on one another's order.
 */
package com.evvotec.data.repositories

import com.google.gson.Gson
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.handlers.OperationResult
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.models.ColgateEvaluation
import com.evvotec.models.ColgateMember
import com.evvotec.models.ExternalCode
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.PromotionQR
import org.json.JSONObject

// Company identifier sent with every API request
private const val COMPANY_ID = "YOUR_COMPANY_ID"

class ProgramRepository : BaseRepository() {

    /**
     * Registers the user in a program. The uid travels in a string map under the key "program",
     * not as a separate argument.
     */
    suspend fun addBenefitProgram(token: String, uidProgram: String): OperationResult<Void> {
        try {
            val params: HashMap<String, String> = HashMap()
            params["program"] = uidProgram
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxAddBenefitProgram(
                COMPANY_ID,
                "Token $token",
                params,
            )

            // Only the status is checked and the body is ignored, so Success wraps null, as the
            // Void result type allows.
            return if (response.isSuccessful)
                OperationResult.Success(null)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            // Catches anything thrown by service creation, the call or the error handling,
            // including network failures, and replaces the cause with a fixed message.
            return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
        }
    }

    /**
     * Asks the server for a promotion code and returns the string found under the JSON key "Code"
     * of the raw response body.
     */
    suspend fun generateCodePromotion(token: String, promotionUid: String): OperationResult<String> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGenerateCodePromotion(
                COMPANY_ID,
                "Token $token",
                promotionUid
            )

            if (response.isSuccessful) {
                // The body is read as text and parsed by org.json. If the key "Code" is absent,
                // getString throws JSONException, which the outer catch turns into the generic
                // message. Example: a body of {"Code":"X1"} yields Success("X1").
                val code = JSONObject(response.body()?.string()).getString("Code")
                return OperationResult.Success(code)
            } else {
                // customErrorUser still runs on the status and error bytes, but its return value
                // is dropped. Every non-2xx status, 404 or 500 alike, ends in the same
                // no-codes-available message.
                customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error("No hay códigos disponibles para esta promoción.")
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al generar el código.")
        }
    }

    /**
     * Follows the same flow as the code request, but Gson maps the body onto PromotionQR. The
     * service receives the promotion uid first, then the program uid.
     */
    suspend fun generatePromotionQR(token: String, promotionUid: String, programUid: String): OperationResult<PromotionQR> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGeneratePromotionQR(
                COMPANY_ID,
                "Token $token",
                promotionUid,
                programUid
            )

            if (response.isSuccessful) {
                // A new Gson instance is made per call. Malformed JSON makes fromJson throw, and
                // the catch reports it as the generic QR error.
                val dataJSON = Gson().fromJson(response.body()?.string(),PromotionQR::class.java)
                return OperationResult.Success(dataJSON)
            } else {
                customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error("No hay código qr disponible.")
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al generar el código qr.")
        }
    }

    /**
     * filters defaults to an empty map and may also be null. It is handed to the service
     * unchanged, so the caller decides which filter keys are sent.
     */
    suspend fun getBenefitPrograms(
        token: String, filters: Map<String, String>? = mapOf()
    ): OperationResult<ListResponse<BenefitProgramResume>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetPrograms(
                COMPANY_ID,
                "Token $token",
                filters
            )

            // A 2xx reply with an empty body is not treated as success. It falls to the error
            // branch, so customErrorUser then receives a 2xx status code.
            if (response.isSuccessful && response.body() != null)
                // The !! relies on the non-null check just above on the same response.
                return OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
        }
    }

    suspend fun getCode(
        token: String, uidProgram: String, uidProgramPromotion: String
    ): OperationResult<Void> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetCode(
                COMPANY_ID,
                "Token $token",
                uidProgramPromotion
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body())
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                // This return exits the method directly from inside the if-expression; both
                // branches produce the value the method returns.
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer el código")
        }
    }

    /**
     * Unlike most calls here, success is judged on the status alone. Success may therefore hold a
     * null body when the server replies 2xx with no content, and callers must allow for that.
     */
    suspend fun getExternalCodesPromotion(
        token: String, promotionUid: String
    ): OperationResult<ListResponse<ExternalCode>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.getRxExternalCodesPromotion(
                COMPANY_ID,
                "Token $token",
                promotionUid
            )
            return if (response.isSuccessful)
                OperationResult.Success(response.body())
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer los códigos externos de la promoción")
        }
    }

    suspend fun getProgramPromotion(
        token: String, offerId: String, uidProgram: String
    ): OperationResult<ProgramPromotion> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            // The service takes the program uid before the offer id, the reverse of this method's
            // parameter order. Swapping them here would send the ids in the wrong positions.
            val response = service.rxGetProgramPromotionDetail(
                COMPANY_ID,
                "Token $token",
                uidProgram,
                offerId
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer el detalle del beneficio")
        }
    }

    /**
     * Lists the promotions of one program. program identifies it, and filters are passed through
     * as in getBenefitPrograms, defaulting to an empty map.
     */
    suspend fun getProgramPromotions(
        token: String, program: String, filters: Map<String, String>? = mapOf()
    ): OperationResult<ListResponse<ProgramPromotionList>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetProgramPromotions(
                COMPANY_ID,
                "Token $token",
                program,
                filters
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer las promociones")
        }
    }

    /**
     * Fetches promotions related to one promotion within a program, sending the program uid first
     * and then the promotion uid. The result comes in the dedicated ListResponseProgramPromotions
     * wrapper, not the generic ListResponse.
     */
    suspend fun getRelatedProgramPromotion(
        token: String, uidProgram: String, uidProgramPromotion: String
    ): OperationResult<ListResponseProgramPromotions> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.rxGetRelatedProgramPromotions(
                COMPANY_ID,
                "Token $token",
                uidProgram,
                uidProgramPromotion
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer beneficios recomendados")
        }
    }

    /**
     * Loads the full BenefitProgram detail for one uid, in contrast to the BenefitProgramResume
     * items that getBenefitPrograms returns.
     */
    suspend fun retrieveBenefitProgram(
        token: String, uidProgram: String
    ): OperationResult<BenefitProgram> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.getDetailBenefitProgram(
                COMPANY_ID,
                "Token $token",
                uidProgram
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer la configuración del programa de beneficios")
        }
    }

    /**
     * Sends only the company id and the token; no other parameter shapes this request.
     */
    suspend fun retrieveColgateEvaluation(
        token: String
    ): OperationResult<ColgateEvaluation> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.getColgateEvaluation(
                COMPANY_ID,
                "Token $token",
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer los datos")
        }
    }

    /**
     * Has the same shape as the evaluation request, returning one member record taken from the
     * tracing endpoint.
     */
    suspend fun retrieveColgateFFVV(
        token: String
    ): OperationResult<ColgateMember> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.getColgateTracing(
                COMPANY_ID,
                "Token $token",
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            return OperationResult.Error("Sucedió un error inesperado al traer los datos")
        }
    }

    /**
     * Returns a plain List instead of a ListResponse wrapper. An empty list with a 2xx status
     * still counts as Success, since only a null body is rejected.
     */
    suspend fun retrieveColgateLeaderboard(
        token: String
    ): OperationResult<List<ColgateMember>> {
        try {
            val service = ApiController.createService(ApiService::class.java)

            val response = service.getColgateLeaderboard(
                COMPANY_ID,
                "Token $token",
            )

            return if (response.isSuccessful && response.body() != null)
                OperationResult.Success(response.body()!!)
            else {
                val responseError = customErrorUser(null, response.code(), response.errorBody()?.bytes())
                return OperationResult.Error(responseError)
            }
        } catch (e: Exception) {
            // The three token-only calls share this generic message, so the text alone does not
            // tell callers which of them failed.
            return OperationResult.Error("Sucedió un error inesperado al traer los datos")
        }
    }
}
