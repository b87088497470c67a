/*
 * A tutorial step: either advance to the next index or finish.
 */
package com.evvotec.presentation.base

class ViewTutorialStep(
    val next: Int = 0,
    val state: TutorialState
) {
    enum class TutorialState {
        FINISH, NEXT
    }
}
