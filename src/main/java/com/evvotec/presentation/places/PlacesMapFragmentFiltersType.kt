package com.evvotec.presentation.places

import com.google.gson.reflect.TypeToken
import com.evvotec.models.Filter

class PlacesMapFragmentOnActivityResultMyTypeClosure1x1 internal constructor() :
    TypeToken<Map<String, List<Filter>>>()
