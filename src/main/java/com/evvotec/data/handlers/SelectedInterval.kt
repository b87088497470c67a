/*
 * Data holder for a date string plus start and end strings, all reassignable after construction.
 */
package com.evvotec.data.handlers

data class SelectedInterval(var date: String, var starts: String, var ends: String)
