/*
 * Mutable promotion record in which uid and name are non-null and the rest may be null.
 */
package com.evvotec.models

class CompanyProgramPromotion(
    var uid: String,
    var name: String,
    var logo: String?,
    var logo_rectangle: String?,
    var cover: String?,
    var description: String?
) {
}
