package com.evvotec.presentation.autoservice

import com.google.gson.reflect.TypeToken
import com.evvotec.models.Card

class AutoserviceFragmentOnActivityResultMyTypeClosure2x1 internal constructor() : TypeToken<List<Card>>() {}
