package com.evvotec

import com.evvotec.stubs.ApiServer
import com.evvotec.util.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The signed-in user's session lives in the preferences, not in one SessionManager: a new instance reads it, closeSession ends it. */
class SessionManagerTest : AppTest() {

    @Test
    fun signedInTokenSurvivesAcrossInstancesUntilCloseSession() {
        signIn()
        val token = ApiServer.state.userByEmail("ana@example.com")!!.get("token").asString

        assertEquals(token, SessionManager(context).userToken)
        assertEquals("ana@example.com", SessionManager(context).userBederr?.email)

        SessionManager(context).closeSession()
        assertFalse(SessionManager(context).isLogin)
        assertNull(SessionManager(context).userToken)
    }
}
