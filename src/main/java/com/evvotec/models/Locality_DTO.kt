/*
 * Locality filter item whose constructor takes the name first but passes oid first to the
 * superclass.
 */
package com.evvotec.models

class Locality_DTO : ItemFilter_DTO {
    constructor(oname: String?, oid: String?, type: String?) : super(oid, oname, type)
}
