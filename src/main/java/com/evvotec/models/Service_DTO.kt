/*
 * Service filter item; all of its fields and behaviour come from ItemFilter_DTO.
 */
package com.evvotec.models

class Service_DTO(oname: String?, oid: String?, type: String?) : ItemFilter_DTO(oname, oid, type)
