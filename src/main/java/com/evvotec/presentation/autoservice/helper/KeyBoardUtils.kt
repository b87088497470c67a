/*
 * Builds a randomly ordered ten-key keypad in which each digit from 0 to 9 appears exactly once,
 * paired with a label string. The labels equal the constants declared at the end of the object,
 * though the mapping code writes them as literals.
 */
package com.evvotec.presentation.autoservice.helper

object KeyBoardUtils {
    fun generateKeyBoard(): List<Pair<Int, String>> {
        val items = mutableListOf<Pair<Int,String>>()
        val numberRange = 0..9
        // Ten passes, each adding one distinct digit, so the result always has size 10 and holds
        // all ten digits.
        for(i in 0..9){
            var randomNumber = numberRange.random()
            // Redraws until the digit is not yet in the list; on the last pass only one digit is
            // left, so each draw succeeds with a chance of 1 in 10.
            while (items.any { it.first == randomNumber }) {
                randomNumber = numberRange.random()
            }

            // Every value from 0..9 has a branch, so each pass adds exactly one pair.
            when (randomNumber) {
                0 -> {
                    items.add(Pair(randomNumber, "ZERO_BUTTON"))
                }
                1 -> {
                    items.add(Pair(randomNumber, "ONE_BUTTON"))
                }
                2 -> {
                    items.add(Pair(randomNumber, "TWO_BUTTON"))
                }
                3 -> {
                    items.add(Pair(randomNumber, "THREE_BUTTON"))
                }
                4 -> {
                    items.add(Pair(randomNumber, "FOUR_BUTTON"))
                }
                5 -> {
                    items.add(Pair(randomNumber, "FIVE_BUTTON"))
                }
                6 -> {
                    items.add(Pair(randomNumber, "SIX_BUTTON"))
                }
                7 -> {
                    items.add(Pair(randomNumber, "SEVEN_BUTTON"))
                }
                8 -> {
                    items.add(Pair(randomNumber, "EIGHT_BUTTON"))
                }
                9 -> {
                    items.add(Pair(randomNumber, "NINE_BUTTON"))
                }
            }

        }
        return items
    }

    /**
     * These constants are not referenced by generateKeyBoard, so changing one does not change the
     * labels it produces.
     */
    const val ZERO_BUTTON = "ZERO_BUTTON"
    const val ONE_BUTTON = "ONE_BUTTON"
    const val TWO_BUTTON = "TWO_BUTTON"
    const val THREE_BUTTON = "THREE_BUTTON"
    const val FOUR_BUTTON = "FOUR_BUTTON"
    const val FIVE_BUTTON = "FIVE_BUTTON"
    const val SIX_BUTTON = "SIX_BUTTON"
    const val SEVEN_BUTTON = "SEVEN_BUTTON"
    const val EIGHT_BUTTON = "EIGHT_BUTTON"
    const val NINE_BUTTON = "NINE_BUTTON"
}
