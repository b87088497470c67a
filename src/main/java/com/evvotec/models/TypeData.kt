package com.evvotec.models

/**
 * Six fixed kinds; reordering entries changes each ordinal value.
 */
enum class TypeData {
    PRODUCT,
    SERVICE,
    PAYMENT,
    PUMP,
    COMMERCE,
    ATM
}
