/*
 * Models a selectable section that may carry locality, category and service lists whose items each
 * have their own select flag. Three computed properties read those flags and turn the selected
 * items into comma-separated uid strings. They are rebuilt on every read, so they always match the
 * current flags.
 */
package com.evvotec.models

import java.io.Serializable
import java.util.ArrayList

class Section(
    val name: String,
    val slug: String,
    val uid: String,
    var isSelect: Boolean
) : Serializable {

    val emoji: String? = null
    val image: String? = null
    val square_image: String? = null
    var localities: ArrayList<Locality_DTO>? = null
    var categories: ArrayList<Category_DTO>? = null
    var services: ArrayList<Service_DTO>? = null

    /**
     * Joins the uids of selected localities with commas and no leading comma. For example, with
     * uids a and c selected, the result is "a,c". A null list or no selected items gives an empty
     * string.
     */
    val localitiesSelects: String get() {
        var result = ""
        localities?.forEach {
            if (it.isSelect) {
                result += (if (result.isEmpty()) "" else ",") + it.uid
            }
        }
        return result
    }

    val categoriesSelects: String get() {
        var result = ""
        categories?.forEach {
            if (it.isSelect) {
                result += (if (result.isEmpty()) "" else ",") + it.uid
            }
        }
        return result
    }

    val servicesSelects: String get() {
        var result = ""
        services?.forEach {
            if (it.isSelect) {
                result += (if (result.isEmpty()) "" else ",") + it.uid
            }
        }
        return result
    }

    companion object {
        const val SectionKey = "sections"
        const val LocalityKey = "localities"
        const val CategoryKey = "categories"
        const val ServiceKey = "services"

        const val SearchKey = "search"
    }
}
