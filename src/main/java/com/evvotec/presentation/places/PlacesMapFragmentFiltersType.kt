/*
 * Gson type token for a map from string keys to lists of Filter.
 */
package com.evvotec.presentation.places

import com.google.gson.reflect.TypeToken
import com.evvotec.models.Filter

class PlacesMapFragmentFiltersType internal constructor() :
    TypeToken<Map<String, List<Filter>>>()
