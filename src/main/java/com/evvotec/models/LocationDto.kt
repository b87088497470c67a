/*
 * Serializable latitude and longitude pair, both kept as mutable Strings rather than numbers.
 */
package com.evvotec.models

import java.io.Serializable

class LocationDto(var latitude: String, var longitude: String) : Serializable
