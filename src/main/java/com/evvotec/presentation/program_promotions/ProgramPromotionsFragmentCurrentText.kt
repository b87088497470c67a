/*
 * Used as a flow builder body. The value emitted is the EditText's Editable itself, read when the
 * flow is collected rather than when this object is built.
 */
package com.evvotec.presentation.program_promotions

import android.widget.EditText
import kotlinx.coroutines.flow.FlowCollector

/** Emits the current text of [editText] once. */
internal class ProgramPromotionsFragmentCurrentText(
    private val editText: EditText
) : suspend (FlowCollector<CharSequence?>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<CharSequence?>) {
        collector.emit(editText.text)
    }
}
