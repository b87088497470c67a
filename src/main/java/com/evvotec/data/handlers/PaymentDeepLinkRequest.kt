/*
 * Open, mutable pair of web URL and mobile deep link, both empty by default.
 */
package com.evvotec.data.handlers

open class PaymentDeepLinkRequest(
    var url: String = "",
    var mobile_deep_link: String = ""
)
