/*
 * Declares the HTTP endpoints of a REST backend as a Retrofit service interface, which Retrofit
 * turns into an implementation at runtime; the interface holds no state of its own. Most endpoints
 * come in two forms: a blocking or callback style that returns a Call, which does nothing until it
 * is executed or enqueued, and a suspend form that returns a Response and must be called from a
 * coroutine. Most methods take the api-key header, and those for a signed-in user also take an
 * Authorization header. Paged lists are read with a first-page method and then with a paired
 * "getMore" method that takes a caller-supplied URL.
 */
package com.evvotec.data.api

import com.google.gson.JsonObject
import com.evvotec.data.handlers.Account
import com.evvotec.data.handlers.AutoservicePurchaseResponse
import com.evvotec.data.handlers.AutoserviceVerifyPurchaseResponse
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.DiscountRepsolRequest
import com.evvotec.data.handlers.DownlandHandler
import com.evvotec.data.handlers.ListResponse
import com.evvotec.data.handlers.ListResponseBoxes
import com.evvotec.data.handlers.ListResponseNotifications
import com.evvotec.data.handlers.ListResponsePlaces
import com.evvotec.data.handlers.ListResponsePoints
import com.evvotec.data.handlers.ListResponsePolls
import com.evvotec.data.handlers.ListResponseProgramPromotions
import com.evvotec.data.handlers.LocationRequest
import com.evvotec.data.handlers.LocationResponse
import com.evvotec.data.handlers.Login
import com.evvotec.data.handlers.LoginFacebookData
import com.evvotec.data.handlers.MessageResponse
import com.evvotec.data.handlers.OrderMessage
import com.evvotec.data.handlers.OrderRequest
import com.evvotec.data.handlers.PaymentCartRequest
import com.evvotec.data.handlers.PaymentDeepLinkRequest
import com.evvotec.data.handlers.PaymentRepsolRequest
import com.evvotec.data.handlers.QRPurchaseResponse
import com.evvotec.data.handlers.ResetEmailRequest
import com.evvotec.data.handlers.ResponsePaymentHandler
import com.evvotec.data.handlers.ResponsePlace
import com.evvotec.data.handlers.ResponseUidRepsol
import com.evvotec.data.handlers.Subscription
import com.evvotec.data.handlers.SubscriptionRequest
import com.evvotec.data.handlers.SubscriptionResponse
import com.evvotec.data.handlers.SubscriptionResume
import com.evvotec.data.handlers.SupplyAvailabilityRequest
import com.evvotec.data.handlers.SupplyAvailabilityResponse
import com.evvotec.models.Advert
import com.evvotec.models.Affiliation
import com.evvotec.models.App
import com.evvotec.models.Area
import com.evvotec.models.BenefitProgram
import com.evvotec.models.BenefitProgramResume
import com.evvotec.models.BoxDetail
import com.evvotec.models.Card
import com.evvotec.models.ColgateEvaluation
import com.evvotec.models.ColgateMember
import com.evvotec.models.Company_DTO
import com.evvotec.models.Country
import com.evvotec.models.CouponList
import com.evvotec.models.Equifax
import com.evvotec.models.ExternalCode
import com.evvotec.models.LatamData
import com.evvotec.models.LatamMember
import com.evvotec.models.LatamRepsol
import com.evvotec.models.LatamRepsolSubscribe
import com.evvotec.models.LatamRepsolTerms
import com.evvotec.models.ListExternalProgram
import com.evvotec.models.Locality_DTO
import com.evvotec.models.Message
import com.evvotec.models.Notification
import com.evvotec.models.PaymentCard
import com.evvotec.models.PaymentCart
import com.evvotec.models.PaymentRequest
import com.evvotec.models.Place
import com.evvotec.models.PollSend
import com.evvotec.models.Polls
import com.evvotec.models.Price_DTO
import com.evvotec.models.Product
import com.evvotec.models.ProductCategory
import com.evvotec.models.ProgramPromotion
import com.evvotec.models.ProgramPromotionList
import com.evvotec.models.Raffle
import com.evvotec.models.RaffleDetail
import com.evvotec.models.Redemption
import com.evvotec.models.SatisfactionSurveyModel
import com.evvotec.models.Section
import com.evvotec.models.SimpleSatisfactionSurvey
import com.evvotec.models.TimeTableBederr
import com.evvotec.models.TokenCulqi
import com.evvotec.models.Transaction
import com.evvotec.models.UserBederr
import com.evvotec.models.UserRepsol
import com.evvotec.models.UserToken
import com.evvotec.models.Version_DTO

import java.util.ArrayList
import java.util.HashMap

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit builds every request from annotations alone. Path placeholders bind by name, not by
 * parameter position. Header values go out verbatim, so the caller must include any scheme prefix
 * in the Authorization token. A Call<Void> or Response<Void> reports success only through its
 * status code, because the body is discarded.
 */
interface ApiService {


    /*CUENTA-BEDERR*/
    @POST("v5/login/")
    fun login(@Header("api-key") apiKey: String,
              @Body objectBody: Login): Call<UserToken>

    /**
     * Needs only the api-key, with no Authorization, so it can run before sign-in. Success or
     * failure is read from the status code alone.
     */
    @POST("v5/me/reset_password/")
    fun resetPassword(@Header("api-key") apiKey: String,
                      @Body objectBody: ResetEmailRequest): Call<Void>

    /**
     * Posts the same Login body type as login, but to a v4 path, and reads back no body. The
     * caller decides the outcome from the status code.
     */
    @POST("v4/validate/")
    fun validateDni(@Header("api-key") apiKey: String,
                    @Body objectBody: Login): Call<Void>


    /**
     * Reads the signed-in user and needs both headers. getUser sends the identical request as a
     * suspend function.
     */
    @GET("v5/me/")
    fun me(@Header("api-key") apiKey: String,
           @Header("Authorization") token: String): Call<UserBederr>

    /**
     * PATCH, so only the fields the converter writes from the Account are sent. The returned
     * UserBederr is the user as the server holds it after the update.
     */
    @PATCH("v5/me/")
    fun updateUser(@Header("api-key") apiKey: String,
                   @Body objectBody: Account,
                   @Header("Authorization") token: String): Call<UserBederr>

    /**
     * Suspend twin of updateUser. A non-2xx reply does not throw; the caller must check
     * isSuccessful, while a network failure surfaces as a thrown exception.
     */
    @PATCH("v5/me/")
    suspend fun rxUpdateUser(@Header("api-key") apiKey: String,
                             @Body objectBody: Account,
                             @Header("Authorization") token: String): Response<UserBederr>

    /**
     * The query map defaults to empty, which adds nothing to the URL. Each entry becomes an
     * encoded key=value pair, so {"page": "2"} yields ?page=2. Retrofit rejects an explicit null
     * map, so callers should rely on the default rather than pass null.
     */
    @GET("v5/me/programs/{uid_program}/sections/")
    fun getSections (@Header("api-key") apiKey: String,
                   @Header("Authorization") token: String,
                   @Path("uid_program") uidProgram: String,
                   @QueryMap params: Map<String, String>? = mapOf()): Call<List<Section>>

    /**
     * Suspend twin of getSections, with the same path, query handling and result list.
     */
    @GET("v5/me/programs/{uid_program}/sections/")
    suspend fun rxGetSections (@Header("api-key") apiKey: String,
                   @Header("Authorization") token: String,
                   @Path("uid_program") uidProgram: String,
                   @QueryMap params: Map<String, String>? = mapOf()): Response<List<Section>>


    /**
     * The parameter name uidProgram is filled into the uid_notification placeholder, because
     * binding follows the annotation and not the Kotlin name.
     */
    @GET("v5/me/programs/notifications/{uid_notification}/")
    fun getDetailNotification(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Path("uid_notification") uidProgram: String): Call<Notification>

    /**
     * Suspend twin of getDetailNotification. Here the parameter name matches the placeholder it
     * fills.
     */
    @GET("v5/me/programs/notifications/{uid_notification}/")
    suspend fun rxGetDetailNotification(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Path("uid_notification") uidNotification: String): Response<Notification>

    /**
     * Returns a bare list, not a paged wrapper, so there is no matching getMore call. Filters come
     * only from the optional query map.
     */
    @GET("v5/areas/")
    fun getAreas(@Header("api-key") apiKey: String,
               @Header("Authorization") token: String,
               @QueryMap params: Map<String, String>? = mapOf()): Call<List<Area>>

    /**
     * Despite the name, this is a POST whose LocationRequest body carries the input.
     * rxGetAreaByLocation sends the same request from a coroutine.
     */
    @POST("v5/me/locations/")
    fun getAreaByLocation(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Body objectBody: LocationRequest): Call<LocationResponse>

    /**
     * Plain Call form of the program detail request.
     */
    @GET("v5/me/programs/{program_id}/")
    fun getBenefitProgram(@Header("api-key") apiKey: String,
                          @Header("Authorization") token: String,
                          @Path("program_id") uidProgram: String): Call<BenefitProgram>

    /**
     * Same verb, path, parameters and result type as getBenefitProgram, so the two produce
     * identical requests.
     */
    @GET("v5/me/programs/{program_id}/")
    fun getBenefitProgramExtra(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("program_id") uidProgram: String): Call<BenefitProgram>

    /**
     * Suspend form of the same program detail request that getBenefitProgram sends.
     */
    @GET("v5/me/programs/{program_id}/")
    suspend fun getDetailBenefitProgram(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("program_id") uidProgram: String): Response<BenefitProgram>

    /**
     * The map body is serialized by the configured converter as a JSON object of string pairs.
     * validatePoints sends the same request shape to the same path.
     */
    @POST("v5/me/programs/")
    fun addBenefitProgram(@Header("api-key") apiKey: String,
                          @Header("Authorization") token: String,
                          @Body body: HashMap<String, String>): Call<Void>

    /**
     * Suspend twin of addBenefitProgram. A Response<Void> carries only the status and headers.
     */
    @POST("v5/me/programs/")
    suspend fun rxAddBenefitProgram(@Header("api-key") apiKey: String,
                          @Header("Authorization") token: String,
                          @Body body: HashMap<String, String>): Response<Void>

    /**
     * DELETE sends no body. Success is judged by the status code alone.
     */
    @DELETE("v5/me/programs/{program_id}/")
    fun deleteBenefitProgram(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("program_id") uidProgram: String): Call<Void>

    /**
     * Returns the first page in a ListResponse wrapper. Later pages go through getMorePrograms,
     * which shares the result type.
     */
    @GET("v5/programs/")
    fun getPrograms(@Header("api-key") apiKey: String,
                    @Header("Authorization") token: String,
                    @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<BenefitProgramResume>>

    /**
     * Suspend twin of getPrograms with identical query handling.
     */
    @GET("v5/programs/")
    suspend fun rxGetPrograms(@Header("api-key") apiKey: String,
                    @Header("Authorization") token: String,
                    @QueryMap params: Map<String, String>? = mapOf()): Response<ListResponse<BenefitProgramResume>>

    @GET
    fun getMorePrograms(@Url url: String,
                        @Header("api-key") apiKey: String,
                        @Header("Authorization") token: String): Call<ListResponse<BenefitProgramResume>>


    /**
     * The company uid fills the company_uid segment and is percent-encoded, so a slash inside it
     * becomes %2F rather than a new segment.
     */
    @GET("v5/company/{company_uid}/places/")
    fun getPlaces(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("company_uid") companyUid: String,
                  @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<Place>>

    /**
     * With encoded = true, query values are sent as given and not encoded again. A value of
     * "a%20b" stays "a%20b", whereas the default handling in getPlaces would send "a%2520b". The
     * caller must therefore pre-encode spaces and reserved characters.
     */
    @GET("v5/company/{company_uid}/places/")
    suspend fun rxGetPlaces(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("company_uid") companyUid: String,
                               @QueryMap(encoded = true) params: Map<String, String>? = mapOf()): Response<ListResponse<Place>>


    /**
     * Returns a ResponsePlace rather than the Place type used in the lists, so callers unwrap it
     * differently.
     */
    @GET("v5/places/{place_uid}/")
    suspend fun rxGetPlace(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("place_uid") place_uid: String): Response<ResponsePlace>

    /**
     * Next-page reader for both getPlaces and getPlacesV7, because all three share
     * ListResponse<Place>.
     */
    @GET
    fun getMorePlaces(@Url url: String,
                      @Header("api-key") apiKey: String,
                      @Header("Authorization") token: String): Call<ListResponse<Place>>

    /**
     * A v7 list with no company segment in the path. Any narrowing has to come from the query map.
     */
    @GET("v7/places/")
    fun getPlacesV7(@Header("api-key") apiKey: String,
                    @Header("Authorization") token: String,
                    @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<Place>>

    /**
     * Returns ListResponsePlaces, a different wrapper from ListResponse<Place>. getMorePlaces
     * cannot decode its later pages into the same type.
     */
    @GET("v5/me/promotions/{promotion_uid}/places/")
    fun getPlacesByPromotion(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("promotion_uid") promotionUid: String,
                             @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponsePlaces>

    /**
     * Takes a free-form query map, whereas rxGetNotifications accepts only a page number.
     */
    @GET("v5/me/notifications/")
    fun getNotifications(@Header("api-key") apiKey: String,
                         @Header("Authorization") token: String, @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<Notification>>

    /**
     * The Int page is converted with toString, so page 3 yields ?page=3. No other filters can be
     * passed.
     */
    @GET("v5/me/notifications/")
    suspend fun rxGetNotifications(@Header("api-key") apiKey: String,
                         @Header("Authorization") token: String,
                         @Query("page") page: Int): Response<ListResponse<Notification>>

    /**
     * Decodes into ListResponseNotifications, not the ListResponse<Notification> that the
     * first-page calls return.
     */
    @GET
    fun getMoreNotifications(@Url url : String,
                             @Header("api-key") apiKey: String,
                             @Header("Authorization") token: String): Call<ListResponseNotifications>

    /**
     * Uses a fixed platform segment in a v4 path and takes no query. The reply decodes into
     * Version_DTO.
     */
    @GET("v4/application-update/android/")
    fun appUpdate(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String): Call<Version_DTO>

//redemptions
    @GET("v5/me/programs/{program_uid}/redemptions/")
    fun getRedemptions(@Header("api-key") apiKey: String,
                       @Header("Authorization") token: String,
                       @Path("program_uid") programUid: String,
                       @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<Redemption>>

    /**
     * Continues getRedemptions through a caller-supplied URL and decodes into the same
     * ListResponse<Redemption>.
     */
    @GET
    fun getMoreRedemptions(@Url url: String,
                           @Header("api-key") apiKey: String,
                           @Header("Authorization") token: String): Call<ListResponse<Redemption>>




    /**
     * First page of a program's promotions, wrapped as ListResponse<ProgramPromotionList>.
     */
    @GET("v5/me/programs/{program_id}/promotions/")
    fun getProgramPromotions(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("program_id") uidProgram: String,
                             @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<ProgramPromotionList>>

    /**
     * Suspend twin of getProgramPromotions.
     */
    @GET("v5/me/programs/{program_id}/promotions/")
    suspend fun rxGetProgramPromotions(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("program_id") uidProgram: String,
                             @QueryMap params: Map<String, String>? = mapOf()): Response<ListResponse<ProgramPromotionList>>

    /**
     * Both placeholders must be filled. Each value is encoded as one path segment.
     */
    @GET("v5/me/programs/{program_id}/promotions/{promotion_uid}/")
    fun getProgramPromotionDetail(@Header("api-key") apiKey: String,
                                  @Header("Authorization") token: String,
                                  @Path("program_id") uidProgram: String,
                                  @Path("promotion_uid") uidProgramPromotion: String): Call<ProgramPromotion>

    /**
     * Suspend twin of getProgramPromotionDetail.
     */
    @GET("v5/me/programs/{program_id}/promotions/{promotion_uid}/")
    suspend fun rxGetProgramPromotionDetail(@Header("api-key") apiKey: String,
                                  @Header("Authorization") token: String,
                                  @Path("program_id") uidProgram: String,
                                  @Path("promotion_uid") uidProgramPromotion: String): Response<ProgramPromotion>

    /**
     * Appends the related segment to the promotion detail path. The result is a
     * ListResponseProgramPromotions, not the ListResponse used by getProgramPromotions.
     */
    @GET("v5/me/programs/{program_id}/promotions/{promotion_uid}/related/")
    fun getRelatedProgramPromotions(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Path("program_id") uidProgram: String,
                                    @Path("promotion_uid") uidProgramPromotion: String): Call<ListResponseProgramPromotions>

    /**
     * Suspend twin of getRelatedProgramPromotions.
     */
    @GET("v5/me/programs/{program_id}/promotions/{promotion_uid}/related/")
    suspend fun rxGetRelatedProgramPromotions(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Path("program_id") uidProgram: String,
                                    @Path("promotion_uid") uidProgramPromotion: String): Response<ListResponseProgramPromotions>

    /**
     * Shares ListResponseProgramPromotions with the related call, so it reads that list's later
     * pages. It does not fit the result type of getProgramPromotions.
     */
    @GET
        fun getMoreProgramPromotions(@Url url: String,
                         @Header("api-key") apiKey: String,
                         @Header("Authorization") token: String): Call<ListResponseProgramPromotions>



    /**
     * Returns a ListResponseBoxes wrapper. Filters come from the optional query map.
     */
    @GET("v5/me/programs/{uid_program}/boxes/")
    fun getBoxes(@Header("api-key") apiKey: String,
                 @Header("Authorization") token: String,
                 @Path("uid_program") uidProgram: String,
                 @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponseBoxes>

    /**
     * Combines two path segments with an optional query map. The detail decodes into BoxDetail.
     */
    @GET("v5/me/programs/{uid_program}/boxes/{uid_box}/")
    fun getDetailBox(@Header("api-key") apiKey: String,
                     @Header("Authorization") token: String,
                     @Path("uid_program") uidProgram: String,
                     @Path("uid_box") uidBox: String,
                     @QueryMap params: Map<String, String>? = mapOf()): Call<BoxDetail>

    /**
     * The first page decodes into ListResponsePoints, and getMorePoints shares that type for later
     * pages.
     */
    @GET("v5/me/programs/{program_uid}/points/")
    fun getPoints(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("program_uid") programUid: String,
                  @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponsePoints>


    /**
     * The caller supplies the full URL; the base URL and no path template apply.
     */
    @GET
    fun getMorePoints(@Url url: String,
                      @Header("api-key") apiKey: String,
                      @Header("Authorization") token: String): Call<ListResponsePoints>

    /**
     * The suspend form comes before its Call twin here. Both return a plain list of adverts with
     * no paging.
     */
    @GET("v5/me/programs/{uid_program}/ads/")
    suspend fun rxGetAds (@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Path("uid_program") uidProgram: String,
                        @QueryMap params: Map<String, String>? = mapOf()): Response<List<Advert>>

    /**
     * Call twin of rxGetAds, with the same path and query handling.
     */
    @GET("v5/me/programs/{uid_program}/ads/")
    fun getAds (@Header("api-key") apiKey: String,
               @Header("Authorization") token: String,
               @Path("uid_program") uidProgram: String,
               @QueryMap params: Map<String, String>? = mapOf()): Call<List<Advert>>

    /**
     * Posts a DeviceRequest to a v4 device path. Only the status code reports the outcome.
     */
    @POST("v4/me/devices/gcm/")
    fun registerTokenFCM(@Header("api-key") apiKey: String,
                         @Header("Authorization") token: String,
                         @Body objectBody: DeviceRequest): Call<Void>

    /**
     * Suspend twin of registerTokenFCM.
     */
    @POST("v4/me/devices/gcm/")
    suspend fun rxRegisterTokenFCM(@Header("api-key") apiKey: String,
                         @Header("Authorization") token: String,
                         @Body objectBody: DeviceRequest): Response<Void>

    /**
     * Posts the same DeviceRequest type to the disable sub-path of the registration endpoint.
     */
    @POST("v4/me/devices/gcm/disable/")
    fun disabledDevice (@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Body objectBody: DeviceRequest): Call<Void>

    /**
     * Suspend twin of disabledDevice.
     */
    @POST("v4/me/devices/gcm/disable/")
    suspend fun rxDisabledDevice (@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Body objectBody: DeviceRequest): Response<Void>

    /**
     * Identical in verb, path and body type to addBenefitProgram. Only the map contents the caller
     * passes can make the two requests differ.
     */
    @POST("v5/me/programs/")
    fun validatePoints (@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Body body: HashMap<String, String>): Call<Void>

    @POST("v5/me/programs/{program_uid}/promotions/{promotion_uid}/transferred/")
    fun transferOffer(@Header("api-key") apiKey: String,
                      @Header("Authorization") token: String,
                      @Path("program_uid") programUid: String,
                      @Path("promotion_uid") uidProgramPromotion: String,
                      @QueryMap params: Map<String, String>? = mapOf()): Call<Void>

    /**
     * The PaymentRequest body is the only payload. The reply decodes into ResponsePaymentHandler.
     */
    @POST("v5/me/programs/{program_uid}/promotions/{promotion_uid}/purchase/")
    fun purchaseProgramPromotion(@Header("api-key") apiKey: String,
                                 @Header("Authorization") token: String,
                                 @Path("program_uid") programUid: String,
                                 @Path("promotion_uid") promotionUid: String,
                                 @Body body: PaymentRequest): Call<ResponsePaymentHandler>

    /**
     * A v4 POST keyed only by the promotion uid. Like transferOffer, it sends an empty body plus
     * any query entries.
     */
    @POST("v4/corporate-offers/{promotion_uid}/applied/")
    fun validateOffer(@Header("api-key") apiKey: String,
                      @Header("Authorization") token: String,
                      @Path("promotion_uid") uidProgramPromotion: String,
                      @QueryMap params: Map<String, String>? = mapOf()): Call<Void>

    /**
     * The JSONObject body is passed to the configured converter as it stands. Both placeholders
     * are required.
     */
    @POST("v5/me/programs/{program_uid}/promotions/{promotion_uid}/leads/")
    fun sendLead (@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("program_uid") programUid: String,
                  @Path("promotion_uid") uidProgramPromotion: String,
                  @Body request: JSONObject): Call<Void>

/*BEDERR-API V4*/
    @POST("v4/me/current-location/")
    fun sendLocation(@Header("api-key") apiKey: String,
                     @Header("Authorization") token: String,
                     @Body params: JSONObject): Call<Void>

    /**
     * A GET whose result is Void, so the caller learns only the status code. The path takes no
     * query.
     */
    @GET("v4/promotions//{promotion_uid}/coupon/get-code/")
    fun getCode(@Header("api-key") apiKey: String,
                @Header("Authorization") token: String,
                @Path("promotion_uid") uidProgramPromotion: String): Call<Void>

    /**
     * Suspend twin of getCode with the same path.
     */
    @GET("v4/promotions//{promotion_uid}/coupon/get-code/")
    suspend fun rxGetCode(@Header("api-key") apiKey: String,
                @Header("Authorization") token: String,
                @Path("promotion_uid") uidProgramPromotion: String): Response<Void>


    /**
     * Posts an OrderRequest to the place's orders path and decodes the reply into OrderMessage.
     */
    @POST("v5/places/{place_uid}/orders/")
    fun sendOrder(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("place_uid") placeUid: String,
                  @Body request: OrderRequest): Call<OrderMessage>


    /**
     * Needs only the api-key and returns a UserToken, the same result type as login.
     */
    @POST("v5/register/")
    fun register(@Header("api-key") apiKey: String,
                 @Body objectBody: Account): Call<UserToken>

    /**
     * Takes a LoginFacebookData body without an Authorization header and returns a UserToken.
     */
    @POST("v5/login/mobile/facebook/validate/")
    fun validateWithFacebook(@Header("api-key") apiKey: String,
                             @Body objectBody: LoginFacebookData): Call<UserToken>


    /**
     * Posts the same body type as validateWithFacebook to the parent path and also yields a
     * UserToken.
     */
    @POST("v5/login/mobile/facebook/")
    fun loginByFacebook(@Header("api-key") apiKey: String,
                        @Body objectBody: LoginFacebookData): Call<UserToken>

    /**
     * Suspend twin of loginByFacebook.
     */
    @POST("v5/login/mobile/facebook/")
    suspend fun rxLoginByFacebook(@Header("api-key") apiKey: String,
                        @Body objectBody: LoginFacebookData): Response<UserToken>

    /**
     * The v4 list decodes into an ArrayList and accepts no query. getCountries is the v5 form with
     * filters.
     */
    @GET("v4/countries/")
    fun getCountriesV4(@Header("api-key") apiKey: String,
                       @Header("Authorization") token: String): Call<ArrayList<Country>>

    /**
     * The v5 list accepts filters through the query map. rxGetCountries sends the same request as
     * a suspend function.
     */
    @GET("v5/countries/")
    fun getCountries(@Header("api-key") apiKey: String,
                     @Header("Authorization") token: String,
                     @QueryMap params: Map<String, String>? = mapOf()): Call<List<Country>>

    /**
     * A v4 list that decodes into an ArrayList of Locality_DTO, with optional filters.
     */
    @GET("v4/localities/")
    fun getLocalities(@Header("api-key") apiKey: String,
                      @Header("Authorization") token: String,
                      @QueryMap params: Map<String, String>? = mapOf()): Call<ArrayList<Locality_DTO>>

    /**
     * The place uid comes first and the api-key last. Positional callers must follow this order,
     * even though Retrofit binds each argument by its annotation.
     */
    @GET("v5/places/{place_uid}/product-categories/")
    fun getProductsCategories(@Path("place_uid") placeUid: String,
                              @Header("Authorization") token: String,
                              @Header("api-key") apiKey: String,
                              @QueryMap params: Map<String, String>? = mapOf()): Call<List<ProductCategory>>

    /**
     * Same argument order as getProductsCategories. Its first page is continued by
     * getMoreProducts.
     */
    @GET("v5/places/{place_uid}/products/")
    fun getProducts(@Path("place_uid") placeUid: String,
                    @Header("Authorization") token: String,
                    @Header("api-key") apiKey: String,
                    @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponse<Product>>

    /**
     * Both uids come before the headers. Each is encoded as one path segment.
     */
    @GET("v5/places/{place_uid}/products/{product_uid}/")
    fun getDetailProduct(@Path("place_uid") placeUid: String,
                         @Path("product_uid") productUid: String,
                         @Header("Authorization") token: String,
                         @Header("api-key") apiKey: String): Call<Product>

    /**
     * GET and POST share this path. Both decode into PaymentCart, so a read and a save return the
     * same shape.
     */
    @GET("v5/me/shopping-cart/")
    fun getPaymentCartProducts(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @QueryMap params: Map<String, String>? = mapOf()): Call<PaymentCart>

    /**
     * Sends a PaymentCartRequest JSON body and an optional query map in the same request.
     */
    @POST("v5/me/shopping-cart/")
    fun savePaymentCart(@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Body paymentCartRequest: PaymentCartRequest,
                        @QueryMap params: Map<String, String>? = mapOf()): Call<PaymentCart>

    @POST
    fun getTokenCulqi(@Header("Authorization") token: String,
                      @Url url: String,
                      @Body body: PaymentCard): Call<TokenCulqi>

    /**
     * Sends only the api-key, with no Authorization, when following a caller-supplied page URL.
     */
    @GET
    fun getMoreProducts(@Url url : String,
                        @Header("api-key") apiKey: String): Call<ListResponse<Product>>

    /**
     * Posts a SubscriptionRequest under the place and decodes a SubscriptionResponse.
     */
    @POST("v5/places/{place_uid}/subscriptions/")
    fun createSubscription(@Header("api-key") apiKey: String,
                           @Header("Authorization") token: String,
                           @Path("place_uid") placeUid: String,
                           @Body request: SubscriptionRequest): Call<SubscriptionResponse>

    /**
     * The dni value fills one path segment and is percent-encoded, so "12/34" is sent as
     * "12%2F34". The result is only a status code.
     */
    @GET("v4/me/company/benefit-programs/levels/members/{dni}/verify/")
    fun verifyDni(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("dni") dni:String): Call<Void>


    /**
     * Posts the PollSend body to a v4 response path and reads no body back.
     */
    @POST("v4/me/polls/{uid_poll}/response/")
    fun sendPollAnswer(@Header("api-key") apiKey: String,
                       @Header("Authorization") token: String,
                       @Path("uid_poll") uidPoll: String,
                       @Body params: PollSend): Call<Void>

    /**
     * All three placeholders are required to reach one raffle under a promotion.
     */
    @GET("v5/me/programs/{program_id}/promotions/{promotion_uid}/raffles/{raffle_uid}/")
    fun getRaffle(@Header("api-key") apiKey: String,
                  @Header("Authorization") token: String,
                  @Path("program_id") uidProgram: String,
                  @Path("promotion_uid") uidProgramPromotion: String,
                  @Path("raffle_uid") raffleUid: String): Call<RaffleDetail>

    @POST("v5/me/programs/{program_id}/promotions/{promotion_uid}/raffles/{raffle_uid}/register/")
    fun sendRaffleCode(@Header("api-key") apiKey: String,
                       @Header("Authorization") token: String,
                       @Path("program_id") programUid: String,
                       @Path("promotion_uid") uidProgramPromotion: String,
                       @Path("raffle_uid") raffleUid: String,
                       @QueryMap params: Map<String, String>? = mapOf()): Call<Message>

    /**
     * A v4 list decoded into ListResponsePolls. Later pages go through getMorePolls.
     */
    @GET("v4/me/programs/{uid_program}/polls/")
    fun getPolls(@Header("api-key") apiKey: String,
                 @Header("Authorization") token: String,
                 @Path("uid_program") uidProgram: String,
                 @QueryMap params: Map<String, String>? = mapOf()): Call<ListResponsePolls>

    /**
     * Two placeholders identify the poll, and the optional query map adds filters.
     */
    @GET("v4/me/programs/{uid_program}/polls/{uid_poll}/")
    fun getPoll(@Header("api-key") apiKey: String,
                @Header("Authorization") token: String,
                @Path("uid_program") uidProgram: String,
                @Path("uid_poll") uidPoll: String,
                @QueryMap params: Map<String, String>? = mapOf()): Call<Polls>

    /**
     * A suspend POST with a PaymentRepsolRequest body. The reply decodes into
     * AutoservicePurchaseResponse.
     */
    @POST("v5/repsol/purchases/")
    suspend fun rxRegisterAutoservicePurchaseRepsol(@Header("api-key") apiKey: String,
        @Header("Authorization") token: String, @Body body: PaymentRepsolRequest): Response<AutoservicePurchaseResponse>

    @POST("v5/repsol/purchases/qr/")
    suspend fun rxRegisterPurchaseQr(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                                     @Body body: @JvmSuppressWildcards Map<String, Any>): Response<QRPurchaseResponse>

    /**
     * Needs only the api-key, so it can run without a signed-in user.
     */
    @POST("v5/application-download/")
    fun registerDownlandApp(@Header("api-key") apiKey: String,
                            @Body downlandHandler: DownlandHandler): Call<Void>

    /**
     * Suspend twin of register.
     */
    @POST("v5/register/")
    suspend fun rxRegister(@Header("api-key") apiKey: String,
                           @Body objectBody: Account): Response<UserToken>

    /**
     * Suspend twin of login.
     */
    @POST("v5/login/")
    suspend fun rxLogin(@Header("api-key") apiKey: String,
                        @Body  objectBody: Login): Response<UserToken>

    /**
     * The same request as me, issued from a coroutine. The name is the only thing that differs.
     */
    @GET("v5/me/")
    suspend fun getUser(@Header("api-key") apiKey: String,
                          @Header("Authorization") token: String): Response<UserBederr>

    /**
     * Uses one type, PaymentDeepLinkRequest, for both the request body and the decoded reply.
     */
    @POST("v5/repsol/cards/")
    suspend fun rxGetUrlAddRepsolCard(@Header("api-key") apiKey: String,
                                      @Header("Authorization") token: String,
                                      @Body body: PaymentDeepLinkRequest): Response<PaymentDeepLinkRequest>

    /**
     * The transaction code is encoded into one path segment. The reply decodes into
     * AutoserviceVerifyPurchaseResponse.
     */
    @GET("v5/repsol/purchases/{transaction_code}/")
    suspend fun rxVerifyPurchaseRepsol(@Header("api-key") apiKey: String,
                                       @Header("Authorization") token: String,
                                       @Path("transaction_code") transactionCode: String): Response<AutoserviceVerifyPurchaseResponse>

    /**
     * A POST that returns a list, with one SupplyAvailabilityResponse per item.
     */
    @POST("v5/repsol/everilion/supplies/availability/")
    suspend fun getSupplierAvailability(@Header("api-key") apiKey: String,
                                        @Header("Authorization") token: String,
                                        @Body data: SupplyAvailabilityRequest): Response<List<SupplyAvailabilityResponse>>

    /**
     * No body is declared, so Retrofit posts an empty body. The raw ResponseBody must be read or
     * closed by the caller to release the connection.
     */
    @POST("v5/delete-account/")
    suspend fun deleteAccount(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String): Response<ResponseBody>

    @POST("v5/equifax/validate")
    suspend fun rxDocumentValidation(@Header("api-key") apiKey: String,
                                     @Header("Authorization") token: String,
                                     @QueryMap body: Map<String, String>): Response<Equifax>


    /**
     * A plain GET with both headers and no parameters. The reply decodes into LatamData.
     */
    @GET("v5/latam/miles/")
    suspend fun rxGetLatamData(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String): Response<LatamData>


    /**
     * GET on the same path that rxSubscribeLatamRepsol POSTs to. This call only reads.
     */
    @GET("v5/repsol/programs/latam/terms/")
    suspend fun rxGetLatamTerms(@Header("api-key") apiKey: String,
                                @Header("Authorization") token: String): Response<LatamRepsolTerms>


    /**
     * A POST whose DiscountRepsolRequest body yields a Price_DTO.
     */
    @POST("v5/repsol/prices/")
    suspend fun rxGetDiscountRepsol(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Body body: DiscountRepsolRequest): Response<Price_DTO>

    /**
     * PUT replaces the client record from a string map and returns ResponseUidRepsol, the same
     * type that rxRegisterRepsolUser returns.
     */
    @PUT("v5/repsol/client/")
    suspend fun rxUpdateRepsolUser(@Header("api-key") apiKey: String,
                                   @Header("Authorization") token: String,
                                   @Body body: Map<String, String>): Response<ResponseUidRepsol>
    /**
     * GET on the same path as the PUT and POST around it. The reply decodes into UserRepsol.
     */
    @GET("v5/repsol/client/")
    suspend fun rxGetRepsolUser(@Header("api-key") apiKey: String,
                                @Header("Authorization") token: String): Response<UserRepsol>

    /**
     * A POST with no body parameter, so Retrofit sends an empty body. The server has only the
     * headers to work from.
     */
    @POST("v5/repsol/client/")
    suspend fun rxRegisterRepsolUser(@Header("api-key") apiKey: String,
                           @Header("Authorization") token: String): Response<ResponseUidRepsol>


    //Repsol ----> Latam
    @POST("v5/latam/client/")
    suspend fun rxRegisterClientInLatam(@Header("api-key") apiKey: String,
                                        @Header("Authorization") token: String): Response<LatamMember>

    /**
     * POST on the terms path, carrying a LatamRepsolSubscribe body.
     */
    @POST("v5/repsol/programs/latam/terms/")
    suspend fun rxSubscribeLatamRepsol(@Header("api-key") apiKey: String,
                                       @Header("Authorization") token: String,
                                       @Body body: LatamRepsolSubscribe): Response<LatamRepsol>

    /**
     * The query map is non-null with an empty default here, unlike the nullable maps on most list
     * calls.
     */
    @GET("v5/me/programs/{program_id}/raffles/")
    suspend fun rxGetRaffles(@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Path("program_id") uidProgram: String,
                        @QueryMap params: Map<String, String> = mapOf()): Response<ListResponse<Raffle>>

    /**
     * A POST with no body, keyed by two path segments. The reply decodes into Message.
     */
    @POST("v5/me/programs/{program_id}/raffles/{raffle_uid}/dismiss/")
    suspend fun rxDismissRaffle(@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Path("program_id") programUid: String,
                        @Path("raffle_uid") raffleUid: String): Response<Message>

    @POST("v5/me/programs/{program_uid}/raffles/{raffle_uid}/register/")
    suspend fun rxSendRaffleCode(@Header("api-key") apiKey: String,
                        @Header("Authorization") token: String,
                        @Path("program_uid") programUid: String,
                        @Path("raffle_uid") raffleUid: String,
                        @Body params: Map<String, String>? = mapOf()): Response<Message>

    /**
     * A body-less POST that needs both headers. Only the status code reports the result.
     */
    @POST("v5/verification-email/")
    suspend fun rxResendVerifyMail(@Header("api-key") apiKey: String,
                                   @Header("Authorization") token: String): Response<Void>

    /**
     * Same shape as rxResendVerifyMail, aimed at the mobile-number path.
     */
    @POST("v5/verification-mobile-number/")
    suspend fun rxVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String): Response<Void>


    /**
     * Sends its string map as JSON to the codes sub-path. Only the status is returned.
     */
    @POST("v5/verification-mobile-number/codes/")
    suspend fun rxSendCodeVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Body body: HashMap<String, String>): Response<Void>

    /**
     * Needs only the api-key, so it works before sign-in. Inputs go in the query string.
     */
    @GET("v5/boc/validate/clients/")
    suspend fun rxGetValidDocumentBOC(@Header("api-key") apiKey: String,
                                      @QueryMap params: Map<String, String>? = mapOf()): Response<Affiliation>

    /**
     * A POST whose nullable body defaults to an empty map. The reply decodes into Affiliation, the
     * same type as rxGetValidDocumentBOC.
     */
    @POST("v5/validate/")
    suspend fun rxGetValidateDocument(@Header("api-key") apiKey: String,
                                      @Body params: Map<String, String>? = mapOf()): Response<Affiliation>

    /**
     * Requires a query map with no default. The reply stays raw, so the caller parses and closes
     * it.
     */
    @GET("v5/boc/validate/documents/")
    suspend fun rxGetValidateByIssueDate(@Header("api-key") apiKey: String,
                                      @QueryMap params: Map<String, String>): Response<ResponseBody>

    /**
     * A body-less POST that returns a raw ResponseBody, which the caller must close.
     */
    @POST("v5/boc/notify/mobile-number/")
    suspend fun rxBOCVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String):Response<ResponseBody>

    /**
     * Posts its string map as JSON. Only the status code comes back.
     */
    @POST("v5/boc/validate/mobile-number/")
    suspend fun rxBOCSendCodeVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Body body: HashMap<String, String>): Response<Void>
    /**
     * POST with a string map body on the same path that rxRepsolSendCodeVerifyPhone reads with
     * GET.
     */
    @POST("v5/repsol/verify-mobile-number/")
    suspend fun rxRepsolVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Body body: HashMap<String, String>): Response<Void>

    /**
     * A GET with only headers on the same path, returning just a status code.
     */
    @GET("v5/repsol/verify-mobile-number/")
    suspend fun rxRepsolSendCodeVerifyPhone(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String): Response<Void>

    /**
     * Suspend twin of resetPassword, needing only the api-key.
     */
    @POST("v5/me/reset_password/")
    suspend fun rxResetPassword(@Header("api-key") apiKey: String,
                        @Body objectBody: ResetEmailRequest): Response<Void>

    /**
     * Sends no headers at all. The optional query map is the only input to the v7 list.
     */
    @GET("v7/apps/")
    suspend fun getApp(@QueryMap params: Map<String, String> = mapOf()): Response<List<App>>

    /**
     * A single-segment lookup with no headers. It decodes into the same App type as the list
     * entries.
     */
    @GET("v7/apps/{uid}/")
    suspend fun getAppFull(@Path("uid") uid: String): Response<App>

    // POLLS
    @GET
    fun getMorePolls(@Url url : String,
                       @Header("api-key") apiKey: String,
                             @Header("Authorization") token: String): Call<ListResponsePolls>

    //satisfaction-surveys
    @GET("v5/me/programs/{program_uid}/surveys/responses/")
    fun getSatisfactionSurveys(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("program_uid") uidProgram: String): Call<ListResponse<SimpleSatisfactionSurvey>>

    /**
     * Both uids are required to address one response under a program.
     */
    @GET("v5/me/programs/{program_uid}/surveys/responses/{response_uid}/")
    fun getSatisfactionSurveyDetail(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Path("program_uid") programUid: String,
                                    @Path("response_uid") responseUid: String): Call<SatisfactionSurveyModel>

    /**
     * PUT sends the Gson JsonObject as the whole body and decodes a MessageResponse.
     */
    @PUT("v5/me/programs/{program_uid}/surveys/responses/{response_uid}/")
    fun sendResponseSatisfactionSurvey(@Header("api-key") apiKey: String,
                                       @Header("Authorization") token: String,
                                       @Path("program_uid") programUid: String,
                                       @Path("response_uid") responseUid: String,
                                       @Body response: JsonObject): Call<MessageResponse>

    //companies
    @GET("v4/companies/subdomain/{subdomain}/")
    fun getCompany(@Path("subdomain") subdomain: String): Call<Company_DTO>

    /**
     * Suspend call that returns a ListExternalProgram for the company in the path.
     */
    @GET("v5/me/company/{company_uid}/external-programs/")
    suspend fun getExternalPrograms(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Path("company_uid") companyUid: String): Response<ListExternalProgram>

    //colgate
    @GET("v5/colgate/me/evaluation/")
    suspend fun getColgateEvaluation(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String): Response<ColgateEvaluation>

    /**
     * Returns a bare list of members with no paging.
     */
    @GET("v5/colgate/tracings/leaderboard/")
    suspend fun getColgateLeaderboard(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String): Response<List<ColgateMember>>

    /**
     * Same header pair as the evaluation call. The reply is a single ColgateMember.
     */
    @GET("v5/colgate/me/tracing/")
    suspend fun getColgateTracing(@Header("api-key") apiKey: String,
                          @Header("Authorization") token: String): Response<ColgateMember>

    /**
     * GET on the same path that rxGenerateCodePromotion POSTs to; this call lists existing codes.
     */
    @GET("v5/me/promotion/{promotion_uid}/external-code/")
    suspend fun getRxExternalCodesPromotion(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Path("promotion_uid") promotionUid: String): Response<ListResponse<ExternalCode>>

    /**
     * A body-less POST on the listing path. The raw reply must be read or closed by the caller.
     */
    @POST("v5/me/promotion/{promotion_uid}/external-code/")
    suspend fun rxGenerateCodePromotion(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Path("promotion_uid") promotionUid: String): Response<ResponseBody>

    /**
     * promotionUid is declared before programUid, but each fills its own placeholder by name. A
     * positional caller must still pass the promotion uid first.
     */
    @POST("v5/me/programs/{program_uid}/promotions/{promotion_uid}/qrcode/")
    suspend fun rxGeneratePromotionQR(@Header("api-key") apiKey: String,
                              @Header("Authorization") token: String,
                              @Path("promotion_uid") promotionUid: String,
                              @Path("program_uid") programUid: String): Response<ResponseBody>

    /**
     * A plain GET returning the card list with no paging.
     */
    @GET("v5/repsol/cards/")
    suspend fun rxGetRepsolCards(@Header("api-key") apiKey: String,
                                 @Header("Authorization") token: String): Response<List<Card>>

    /**
     * A PUT with no body parameter, so the request body is empty. The reply is the card list, not
     * a single card.
     */
    @PUT("v5/repsol/cards/{card_id}/")
    suspend fun rxCardFavorite(@Header("api-key") apiKey: String,
                               @Header("Authorization") token: String,
                               @Path("card_id") card_id:String): Response<List<Card>>

    /**
     * DELETE on the same card path. The raw ResponseBody must be closed by the caller.
     */
    @DELETE("v5/repsol/cards/{card_id}/")
    suspend fun rxDeleteCard(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("card_id") card_id:String):Response<ResponseBody>

    /**
     * POST creates the record from a string map; rxUpdatePinSecurity sends a PUT to the same path.
     */
    @POST("v5/repsol/security/pin/")
    suspend fun rxCreatePinSecurity(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Body body: Map<String, String>):Response<ResponseBody>


    /**
     * PUT on the same path with the same body type as the create call.
     */
    @PUT("v5/repsol/security/pin/")
    suspend fun rxUpdatePinSecurity(@Header("api-key") apiKey: String,
                                    @Header("Authorization") token: String,
                                    @Body body: Map<String, String>):Response<ResponseBody>


    /**
     * POST to the validate sub-path. The result stays raw, so the caller inspects the status and
     * then closes the body.
     */
    @POST("v5/repsol/security/pin/validate/")
    suspend fun rxValidatePinSecurity(@Header("api-key") apiKey: String,
                                      @Header("Authorization") token: String,
                                      @Body body: Map<String, String>): Response<ResponseBody>

    /**
     * Paged by an Int page number that becomes ?page=N. It has no getMore counterpart.
     */
    @GET("v5/repsol/purchases/")
    suspend fun rxGetPurchasesRepsol(@Header("api-key") apiKey: String,
                                          @Header("Authorization") token: String,
                                          @Query("page") page: Int): Response<ListResponse<Transaction>>

    /**
     * PATCH sends the string map as a partial update and decodes the updated Subscription.
     */
    @PATCH("v5/subscriptions/{subscription_uid}/")
    suspend fun rxCancelSubscription(@Header("api-key") apiKey: String,
                                     @Header("Authorization") token: String,
                                     @Path("subscription_uid") uid: String,
                                     @Body body: Map<String, String>): Response<Subscription>

    /**
     * GET on the same path as the PATCH, reading the subscription without changing it.
     */
    @GET("v5/subscriptions/{subscription_uid}/")
    suspend fun rxGetSubscription(@Header("api-key") apiKey: String,
                                  @Header("Authorization") token: String,
                                  @Path("subscription_uid") uid: String): Response<Subscription>

    /**
     * A non-null empty default adds no query. The list decodes into SubscriptionResume entries.
     */
    @GET("v5/subscriptions/")
    suspend fun rxGetSubscriptions(@Header("api-key") apiKey: String,
                                 @Header("Authorization") token: String,
                                 @QueryMap params: Map<String, String> = mapOf()): Response<ListResponse<SubscriptionResume>>

    /**
     * Takes no query map, so the first page is always unfiltered. Later pages come from
     * rxGetMoreCoupons.
     */
    @GET("v5/me/programs/{program_uid}/coupons/")
    suspend fun rxGetCoupons(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @Path("program_uid") program_uid: String): Response<ListResponse<CouponList>>

    /**
     * Follows a caller-supplied URL and decodes the same ListResponse<CouponList> as the first
     * page.
     */
    @GET
    suspend fun  rxGetMoreCoupons(@Url url : String,
                                  @Header("api-key") apiKey: String,
                                  @Header("Authorization") token: String): Response<ListResponse<CouponList>>

    /**
     * Suspend twin of getAreas.
     */
    @GET("v5/areas/")
    suspend fun rxGetAreas(@Header("api-key") apiKey: String,
                         @Header("Authorization") token: String,
                         @QueryMap params: Map<String, String>? = mapOf()): Response<List<Area>>

    /**
     * Suspend twin of getAreaByLocation, still a POST with a LocationRequest body.
     */
    @POST("v5/me/locations/")
    suspend fun rxGetAreaByLocation(@Header("api-key") apiKey: String,
                            @Header("Authorization") token: String,
                            @Body objectBody: LocationRequest): Response<LocationResponse>

    /**
     * Suspend twin of getCountries.
     */
    @GET("v5/countries/")
    suspend fun rxGetCountries(@Header("api-key") apiKey: String,
                             @Header("Authorization") token: String,
                             @QueryMap params: Map<String, String>? = mapOf()): Response<List<Country>>

    /**
     * A Call-style GET that decodes into TimeTableBederr. Filters come only from the optional
     * query map.
     */
    @GET("v5/places/{place_uid}/pickup-schedule/")
    fun getPickUpTimetable(@Header("api-key") apiKey: String,
                           @Header("Authorization") token: String,
                           @Path("place_uid") placeUid: String,
                           @QueryMap params: Map<String, String>? = mapOf()): Call<TimeTableBederr>

}
