/*
 * Connects a TextWatcher to a ProducerScope-based flow builder. Only onTextChanged forwards text;
 * the other two callbacks are empty. trySend does not suspend, so a change that cannot be sent
 * because the channel is full or closed is dropped, and its result is ignored. awaitClose keeps
 * the producer suspended while the listener stays attached, and detaches the listener when the
 * channel closes.
 */
package com.evvotec.presentation.program_promotions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

/**
 * Sends every text change of [editText] into the producer scope until the channel is closed,
 * then removes the listener.
 */
internal class ProgramPromotionsFragmentTextChanges(
    private val editText: EditText
) : suspend (ProducerScope<CharSequence?>) -> Unit {
    override suspend fun invoke(scope: ProducerScope<CharSequence?>) {

        val listener = object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                scope.trySend(s).isSuccess
            }
        }

        editText.addTextChangedListener(listener)
        scope.awaitClose { editText.removeTextChangedListener(listener) }
    }
}
