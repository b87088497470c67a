/*
 * Direction of a quantity change requested from a cart row's buttons.
 */
package com.evvotec.view.shopping_cart.adapters

enum class Action {
    LESS,
    PLUS
}
