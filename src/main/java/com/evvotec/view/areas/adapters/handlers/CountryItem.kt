/*
 * Wraps a country as a list row that reports the country type.
 */
package com.evvotec.view.areas.adapters.handlers

import com.evvotec.models.Country

class CountryItem constructor(val country_dto: Country) : ListItemArea() {
    override val type: Int
        get() = ListItemArea.TYPE_COUNTRY

}
