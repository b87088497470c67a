package com.evvotec.service.bus

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.evvotec.BuildConfig
import com.evvotec.data.api.ApiController
import com.evvotec.data.api.ApiService
import com.evvotec.data.handlers.ListResponse
import com.evvotec.models.Notification
import com.evvotec.util.SessionManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationService : Service() {

    companion object {
        fun start(context: Context) {
            context.startService(Intent(context, NotificationService::class.java))
        }

        fun request(response: EventRequestBus) {
            EventBusManager.send(response)
        }
    }

    private var sessionManager: SessionManager? = null


    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        sessionManager = SessionManager(applicationContext)

        EventBusManager.register(this)
    }

    override fun onDestroy() {
        EventBusManager.unregister(this)

        super.onDestroy()
    }

    private var responseCallback: Callback<ListResponse<Notification>> = object : Callback<ListResponse<Notification>> {
        override fun onFailure(call: Call<ListResponse<Notification>>, t: Throwable) {
        }

        override fun onResponse(call: Call<ListResponse<Notification>>, response: Response<ListResponse<Notification>>) {
            if (response.isSuccessful && response.body() != null) {
                response.body()?.count?.let {
                    val count = if (it == 0) "" else it.toString()
                    EventBus.getDefault().post(EventRequestBus(EventRequestBus.EVENT_RESPONSE_NOTIFICATION, count))
                }
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventRequestBus) {
        if (sessionManager?.isLogin == true) {
            if (EventRequestBus.EVENT_REQUEST_NOTIFICATION == event.type) {
                val authToken = sessionManager?.getUserToken() ?: ""
                val clientId = sessionManager?.getCompany()?.client_id ?: ""
                val program = sessionManager?.getMainBenefitProgram()?.uid ?: ""
                val service = ApiController.createService(ApiService::class.java)

                val query: MutableMap<String, String> = mutableMapOf()

                if(BuildConfig.DIPPO)
                    query["is_public"] = "True"
                else
                    query["program"] = program

                query["read"] = "False"

                service.getNotifications(clientId,"Token $authToken", query).enqueue(responseCallback)
            }
        }
    }
}
