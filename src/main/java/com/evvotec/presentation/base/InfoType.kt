package com.evvotec.presentation.base

/**
 * The three info kinds: TERMS_AND_CONDITIONS, POLITICS and DATA_TREAMENT.
 */
enum class InfoType {
    TERMS_AND_CONDITIONS,
    POLITICS,
    DATA_TREAMENT,
}
