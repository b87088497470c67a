/*
 * Enum with two constants, UPDATE and RECOVER, whose ordinals are 0 and 1 in declaration order.
 */
package com.evvotec.presentation.autoservice.helper

enum class PINSecurityUpdate{
    UPDATE,
    RECOVER
}
