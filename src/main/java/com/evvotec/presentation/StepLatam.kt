/*
 * Names four steps; declaration order fixes ordinals, COMPLETE_INFO being 0 and DETAILS 3.
 */
package com.evvotec.presentation

enum class StepLatam {
    COMPLETE_INFO, REGISTER_LATAM, TERMS, DETAILS
}
