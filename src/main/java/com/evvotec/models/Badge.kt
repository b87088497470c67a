/*
 * Serializable badge record where every field has a default, so Badge() is valid; only image can
 * be reassigned afterwards.
 */
package com.evvotec.models

import java.io.Serializable

data class Badge(val title:String?=null,
                 val description:String?=null,
                 val link:String?=null,
                 val uid:String?=null,
                 var image:String?=null,
                 val image_reverse:String?=null,
                 val is_active:Boolean=false):Serializable
