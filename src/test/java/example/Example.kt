package example

import android.app.Activity
import android.os.Bundle
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDAnalytics
import com.eltenix.analytics.external.analytics.DTDCustomEventParameters
import com.eltenix.analytics.external.people.DTDUserCard
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.BackendStandIn

/** An app's activity: it starts the SDK the way a host app would. */
class HostActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DTDAnalytics.initialize("example-app-key", applicationContext)
    }
}

/**
 * A small host run against the backend stand-in: it tracks a few events, sends them and
 * prints what arrived. Run it with `mvn -q -B test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val standIn = BackendStandIn()
        System.setProperty("eltenix.backend.url", standIn.start())
        try {
            // An installed app has a version and an install source; Robolectric's default package has neither
            val application = RuntimeEnvironment.getApplication()
            shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0"
            shadowOf(application.packageManager).setInstallSourceInfo(application.packageName, "com.android.vending", "com.android.vending")
            Robolectric.buildActivity(HostActivity::class.java).setup()

            DTDAnalytics.setUserId("user-42")
            DTDAnalytics.customEvent("level_opened", DTDCustomEventParameters().apply { params["level"] = 3 })
            DTDAnalytics.currencyAccrual("gold", 100, "quest", DTDAccrualType.Earned)
            DTDAnalytics.tutorial(1)
            DTDUserCard.setName("Ann")
            DTDAnalytics.sendBufferedEvents()

            // Wait up to 15 s for a report holding the custom event ("ce").
            val deadline = System.currentTimeMillis() + 15_000
            while ("ce" !in standIn.eventCodes() && System.currentTimeMillis() < deadline) {
                // Runs whatever the SDK posted to the main thread meanwhile.
                ShadowLooper.idleMainLooper()
                Thread.sleep(100)
            }
            println("Events received by the backend stand-in: " + standIn.eventCodes())
        } finally {
            standIn.stop()
            System.clearProperty("eltenix.backend.url")
        }
    }
}
