/*
 * Runs the repository lookup of a benefit program as a suspend function of a coroutine scope. The
 * token and program app are fixed when the object is built, and only the app's uid is passed on
 * with the token.
 */
package com.evvotec.presentation.load_information.load

import com.evvotec.data.handlers.OperationResult
import com.evvotec.models.BenefitProgram
import com.evvotec.models.ProgramApp
import kotlinx.coroutines.CoroutineScope

// Coroutine body that retrieves the benefit program of the given program app.
internal class LoadViewModelVerifyBenefitProgramRequest(
  private val viewModel: LoadViewModel,
  private val token: String,
  private val app: ProgramApp
) : suspend (CoroutineScope) -> OperationResult<BenefitProgram> {
  override suspend fun invoke(scope: CoroutineScope): OperationResult<BenefitProgram> =
      viewModel.programRepository.retrieveBenefitProgram(token, app.uid)
}
