/*
 * Outcomes of raffle operations: loading, error, a list, a send message, or a detail whose raffle
 * may be null.
 */
package com.evvotec.presentation.raffles

import com.evvotec.models.Raffle

sealed class RaffleResult {
    object Loading : RaffleResult()
    object Error : RaffleResult()
    data class Raffles(var raffles: List<Raffle>) : RaffleResult()
    data class RafflesSend(var message: String) : RaffleResult()
    data class Detail(var raffle: Raffle?) : RaffleResult()
}
