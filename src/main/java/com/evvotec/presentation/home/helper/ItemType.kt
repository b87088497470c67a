/*
 * Tags each menu entry by kind; HomeUtility's two lists use six of these values.
 */
package com.evvotec.presentation.home.helper

enum class  ItemType{
    AUTOSERVICE,
    MY_BENEFITS,
    PROGRAM_PROMOTIONS,
    PLACES,
    PROFILE,
    PAYMENT_METHOD,
    PROGRAM_BENEFITS,
    DISCOUNT_COMMERCES,
    MY_REPSOL_ID,
    PAY_QR,

    PIN,
}
