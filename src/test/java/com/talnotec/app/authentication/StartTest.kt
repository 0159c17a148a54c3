package com.talnotec.app.authentication

import com.talnotec.app.AppTest
import com.talnotec.app.account.AccountCredentials
import com.talnotec.app.utility.UserDetails
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppTest() {
    @Test
    fun signInLandsOnHomeWallWithStoredDetails() {
        val home = signIn("artist")
        assertEquals("hash-artist-1", AccountCredentials.getUserHash())
        assertEquals("5", UserDetails.getInstance().roleId)
        settle(3000)
    }
}
