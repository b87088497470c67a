/*
 * Gson type token that carries the generic type List<Card>, so a JSON card list can be
 * deserialised.
 */
package com.evvotec.presentation.autoservice

import com.google.gson.reflect.TypeToken
import com.evvotec.models.Card

class AutoserviceFragmentCardListType internal constructor() : TypeToken<List<Card>>() {}
