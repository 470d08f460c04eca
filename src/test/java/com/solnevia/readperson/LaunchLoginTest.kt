package com.solnevia.readperson

import com.solnevia.readperson.launch.YBLaunchActivity
import com.solnevia.readperson.launch.YBLoginActivity
import com.solnevia.readperson.main.MainActivity
import com.solnevia.readperson.utils.YBStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LaunchLoginTest : AppTest() {
    @Test
    fun launchSavesTheConfigAndOpensLoginWhenNoUserIsStored() {
        val launch = start(YBLaunchActivity::class.java)
        idle(5000)
        assertEquals("1|1|1|1", YBStorage.launchConfig.appServletList?.first()?.bottomMenuConfig)
        assertEquals("${server.base}/pages/protocol.html", YBStorage.protocolWebsite)
        next(launch, YBLoginActivity::class.java)
    }

    @Test
    fun signInByPhoneStoresTheUserAndOpensMain() {
        signIn("13800000001")
        assertEquals(1, YBStorage.userId)
        assertEquals("小明", YBStorage.loginUser?.name)
    }
}
