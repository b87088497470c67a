/*
 * Loyalty program data where total is a nullable String and program_type is required.
 */
package com.evvotec.models

data class LoyaltyProgram(
        val total: String?,
        val program_type: String
);
