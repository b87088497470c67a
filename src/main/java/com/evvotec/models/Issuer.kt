package com.evvotec.models

class Issuer (
name: String?,
country: String?,
country_code: String?,
website: String?,
phone_number: String?
)
