package com.evvotec.models

import java.io.Serializable

class Company_DTO : Serializable {
    var uid: String? = null
    var name: String? = null
    var color: String? = null
    var logo: String? = null
    private var api_key: String? = null
    // The API key, when present, takes precedence over the client id
    var client_id: String? = null
        get() = api_key ?: field
    // The older presenters call the getter form (own JVM name, so it doesn't clash with the property's)
    @JvmName("clientIdFunction") fun getClient_id(): String? = client_id
}
