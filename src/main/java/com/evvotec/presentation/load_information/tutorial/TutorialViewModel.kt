/*
 * Tracks tutorial progress for the pages and the host fragment. next and close record progress in
 * SessionManager and then publish a ViewTutorialStep that the host observes. The App from the
 * session is loaded once, at creation.
 */
package com.evvotec.presentation.load_information.tutorial

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evvotec.models.App
import com.evvotec.presentation.base.ViewTutorialStep
import com.evvotec.util.SessionManager

class TutorialViewModel(private val sessionManager: SessionManager) : ViewModel() {

    private val _state = MutableLiveData<ViewTutorialStep?>()
    val state: LiveData<ViewTutorialStep?> = _state

    private val _app = MutableLiveData<App?>()
    val app: LiveData<App?> = _app

    init {
        // Starts as null, so observers see no step until a page acts.
        _state.value = null
        _app.value = sessionManager.getApp()
    }

    fun close() {
        sessionManager.finishTutorial()
        _state.value = ViewTutorialStep(0, ViewTutorialStep.TutorialState.FINISH)
    }

    fun next(position: Int) {
        sessionManager.viewTutorial()
        _state.value = ViewTutorialStep(position, ViewTutorialStep.TutorialState.NEXT)
    }
}
