/*
 * Mutable card record; every field starts empty or false until assigned.
 */
package com.evvotec.models

class Card {
    var id: String = ""
    var type: String = ""
    var alias: String = ""
    var card_number: String = ""
    var favorite: Boolean = false
    var is_selected: Boolean = false
}
