/*
 * Suspend function object that fetches the benefit program again by resourceId and the given
 * program's uid. Only the uid of program is read, and the fetched result is simply returned.
 */
package com.evvotec.presentation

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.BenefitProgram
import kotlinx.coroutines.CoroutineScope

internal class BaseMainViewModelUpdateProgramRequest(
    private val model: BaseMainViewModel,
    private val resourceId: String,
    private val program: BenefitProgram,
) : suspend (CoroutineScope) -> OperationResult<BenefitProgram> {
    override suspend fun invoke(scope: CoroutineScope): OperationResult<BenefitProgram> {
        return model.programRepository.retrieveBenefitProgram(resourceId, program.uid)
    }
}
