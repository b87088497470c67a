/*
 * Wraps the poll and notification endpoints of the Retrofit `ApiService` in calls that run in the
 * background and report back through callbacks. Each method builds a fresh service from
 * `ApiController`, sends the client id and a `Token`-prefixed authorization value, and enqueues
 * the call. Results reach the caller through a `ResponseObject` or `ResponseVoid`. Transport
 * failures report code 0 with a localized message, and HTTP errors report the real status code
 * with a message built by `customErrorUser` from the error body. `sendLocation` is the only method
 * that gives the caller no result at all.
 */
package com.evvotec.data.asynchttp

import android.content.Context
import com.evvotec.R
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.DeviceRequest
import com.evvotec.data.handlers.ListResponsePolls
import com.evvotec.data.handlers.customErrorUser
import com.evvotec.data.responses.ResponseObject
import com.evvotec.data.responses.ResponseVoid
import com.evvotec.models.Polls
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A stateless singleton: every method creates its own service instance and shares no fields, so
 * calls can be made in any order.
 */
object RequestNotifications {

  /**
   * get more polls
   */
  fun getMorePolls(
      context: Context,
      url: String,
      token: String?,
      client_id: String?,
      responseObject: ResponseObject<ListResponsePolls>
  ) {
    // `url` is passed whole to `getMorePolls`, presumably a next-page link from an earlier list
    // response. A null `client_id` is sent as an empty string instead of failing here.
    ApiController.createService(ApiService::class.java)
        .getMorePolls(url, client_id ?: "", "Token $token")
        .enqueue(object : Callback<ListResponsePolls> {
          override fun onFailure(call: Call<ListResponsePolls>, t: Throwable) {
            // Code 0 never matches a real HTTP status, so callers can tell a network or parsing
            // failure apart from a server reply.
            responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
          }

          override fun onResponse(call: Call<ListResponsePolls>, response: Response<ListResponsePolls>) {
            // Success needs both a 2xx status and a parsed body. For example, a 204 with no body
            // falls into the else branch and is reported as `failureObject(204, …)`, with a null
            // error body passed on.
            if (response.isSuccessful && response.body() != null) {
              response.body()?.let {
                responseObject.successObject(response.code(), it)
              }
            } else {
              // `errorBody()?.bytes()` reads the raw error payload once and hands it to
              // `customErrorUser`, which turns the status code and bytes into a message for the
              // user.
              responseObject.failureObject(
                  response.code(),
                  customErrorUser(context, response.code(), response.errorBody()?.bytes()))
            }
          }
        })
  }

  /**
   * get single poll
   */
  fun getPoll(
      context: Context,
      token: String?,
      program: String,
      client_id: String?,
      uidPoll: String,
      responseObject: ResponseObject<Polls>
  ) {
    // The arguments go in the order client id, authorization, program, poll uid, which must match
    // the parameter order of `ApiService.getPoll`.
    ApiController.createService(ApiService::class.java)
        .getPoll(client_id ?: "", "Token $token", program, uidPoll)
        .enqueue(object : Callback<Polls> {
          override fun onFailure(call: Call<Polls>, t: Throwable) {
            responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
          }

          override fun onResponse(call: Call<Polls>, response: Response<Polls>) {
            if (response.isSuccessful && response.body() != null) {
              response.body()?.let {
                responseObject.successObject(response.code(), it)
              }
            } else {
              responseObject.failureObject(
                  response.code(),
                  customErrorUser(context, response.code(), response.errorBody()?.bytes()))
            }
          }
        })
  }

  /**
   * get list polls
   */
  fun getPolls(
      context: Context,
      token: String?,
      program: String,
      client_id: String?,
      responseObject: ResponseObject<ListResponsePolls>
  ) {
    // Same flow as `getMorePolls`, but the list is found by `program` instead of by a full URL.
    ApiController.createService(ApiService::class.java)
        .getPolls(client_id ?: "", "Token $token", program)
        .enqueue(object : Callback<ListResponsePolls> {
          override fun onFailure(call: Call<ListResponsePolls>, t: Throwable) {
            responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
          }

          override fun onResponse(call: Call<ListResponsePolls>, response: Response<ListResponsePolls>) {
            if (response.isSuccessful && response.body() != null) {
              response.body()?.let {
                responseObject.successObject(response.code(), it)
              }
            } else {
              responseObject.failureObject(
                  response.code(),
                  customErrorUser(context, response.code(), response.errorBody()?.bytes()))
            }
          }
        })
  }

  /**
   * register Token FCM/GCM
   */
  fun registerTokenFCM(
      context: Context,
      token: String?,
      client_id: String?,
      tokenGCM: String?,
      responseObject: ResponseVoid
  ) {
    // With no device token, the method returns before any request and calls neither
    // `successObject` nor `failureObject`, so the caller gets no callback.
    if (tokenGCM == null) return
    // The catch only covers exceptions thrown while building or enqueuing the call. It reports
    // them with `error_api_message` instead of the data-error message used by `onFailure`.
    try {
      ApiController.createService(ApiService::class.java)
          .registerTokenFCM(client_id ?: "", "Token $token", DeviceRequest(tokenGCM))
          .enqueue(object : Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {
              responseObject.failureObject(0, context.getString(R.string.error_api_message_data))
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
              // The response type is `Void`, so only the status is checked. An empty 2xx body
              // still counts as success.
              if (response.isSuccessful) {
                responseObject.successObject(response.code())
              } else {
                responseObject.failureObject(
                    response.code(),
                    customErrorUser(context, response.code(), response.errorBody()?.bytes()))
              }
            }
          })
    } catch (exception: Exception) {
      responseObject.failureObject(0, context.getString(R.string.error_api_message))
    }
  }

  /**
   * send location to server
   */
  fun sendLocation(
      token: String,
      clientId: String,
      firebaseID: String,
      latitude: String,
      longitude: String
  ) {
    // Builds `{"location":{"latitude":…,"longitude":…},"registration_id":…}`, with the coordinates
    // kept as the strings the caller passed.
    val locationJson = JSONObject()
    locationJson.put("latitude", latitude)
    locationJson.put("longitude", longitude)
    val payloadJson = JSONObject()
    payloadJson.put("location", locationJson)
    payloadJson.put("registration_id", firebaseID)
    ApiController.createService(ApiService::class.java)
        .sendLocation(clientId, "Token $token", payloadJson)
        .enqueue(object : Callback<Void> {
          // Both callbacks are empty, so success, HTTP errors and transport failures are all
          // dropped without any report.
          override fun onResponse(call: Call<Void>, response: Response<Void>) {
          }

          override fun onFailure(call: Call<Void>, t: Throwable) {
          }
        })
  }

  /**
   * send answers in poll
   */
  fun sendPollAnswer(
      context: Context,
      token: String?,
      client_id: String?,
      polls: Polls,
      responseVoid: ResponseVoid
  ) {
    // `polls.uid` picks the poll on the server, and `polls.jsonToSend` is sent as the answer
    // payload. Both must already be set on `polls` before this call.
    ApiController.createService(ApiService::class.java)
        .sendPollAnswer(client_id ?: "", "Token $token", polls.uid, polls.jsonToSend)
        .enqueue(object : Callback<Void> {
          override fun onFailure(call: Call<Void>, t: Throwable) {
            responseVoid.failureObject(0, context.getString(R.string.error_api_message_data))
          }

          override fun onResponse(call: Call<Void>, response: Response<Void>) {
            if (response.isSuccessful) {
              responseVoid.successObject(response.code())
            } else {
              responseVoid.failureObject(
                  response.code(),
                  customErrorUser(context, response.code(), response.errorBody()?.bytes()))
            }
          }
        })
  }
}
