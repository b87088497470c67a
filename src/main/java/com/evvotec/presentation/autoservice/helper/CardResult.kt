/*
 * Defines the closed set of card-screen states, where Cards and Favorite may carry a null list and
 * Delete reports only an Int position.
 */
package com.evvotec.presentation.autoservice.helper

import com.evvotec.models.Card

sealed class CardResult {
    object Loading : CardResult()
    data class Cards(var cards: List<Card>?): CardResult()
    data class Delete(var position: Int): CardResult()
    data class Favorite(var cards: List<Card>?): CardResult()
    data class FavoriteError(var message: String): CardResult()
    data class Error(var message: String): CardResult()
    data class Add(var url: String): CardResult()
}
