/*
 * Checks the device-info event's fields against what Robolectric's Android reports. It also checks
 * the app package's language and versions, including an app with no version name.
 */
package com.eltenix.analytics

import android.os.Build
import com.eltenix.analytics.external.analytics.DTDAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.math.sqrt

/** The device-info event and the report's package carry what Android reports. */
class DeviceInfoTest : SdkTest() {

    @Test
    fun deviceInfoCarriesTheDevicesDataAndThePackageTheAppsAndSdksVersions() {
        start()
        flush()

        val deviceInfo = sent("di").single()
        val metrics = application.resources.displayMetrics
        val (width, height) = metrics.widthPixels to metrics.heightPixels
        assertEquals(Build.VERSION.RELEASE, deviceInfo.getString("osVersion"))
        assertEquals("Android", deviceInfo.getString("os"))
        assertEquals(Build.MANUFACTURER, deviceInfo.getString("manufacturer"))
        assertEquals(Build.MODEL, deviceInfo.getString("model"))
        // The longer side comes first whatever the orientation, e.g. 1080 by 1920 gives
        // "1920x1080".
        assertEquals("${max(width, height)}x${min(width, height)}", deviceInfo.getString("displayResolution"))
        // Density is relative to 160 dpi, so a density of 2.0 gives 320.
        assertEquals((metrics.density * 160).toInt(), deviceInfo.getInt("displayPpi"))
        // The diagonal is in inches, from each side's pixels over its dpi. It is rounded to two
        // places, e.g. 5.456 becomes 5.46, and compared exactly.
        val diagonal = sqrt((width / metrics.xdpi).toDouble().let { it * it } + (height / metrics.ydpi).toDouble().let { it * it })
        assertEquals((diagonal * 100).roundToLong() / 100.0, deviceInfo.getDouble("displayDiagonal"), 0.0)
        // The offset, in seconds, is taken at the event's own timestamp, so daylight saving
        // matches.
        assertEquals(TimeZone.getDefault().getOffset(deviceInfo.getLong("timestamp")) / 1000, deviceInfo.getInt("timeZoneOffset"))
        assertEquals(answer(DTDAnalytics::getDeviceId), deviceInfo.getString("uuid"))

        val appPackage = reportsWith("di").single().body.getJSONArray("packages").getJSONObject(0)
        assertEquals(Locale.getDefault().language, appPackage.getString("language"))
        // 1.2.3 is the version name SdkTest sets before each test.
        assertEquals("1.2.3", appPackage.getString("appVersion"))
        assertEquals("2.1.2", appPackage.getString("sdkVersion"))
    }

    @Test
    fun anAppWithoutAVersionNameStillSendsItsReports() {
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = null
        start()
        flush()

        val appPackage = reportsWith("di").single().body.getJSONArray("packages").getJSONObject(0)
        // A null version name is sent as an empty string rather than stopping the report.
        assertEquals("", appPackage.getString("appVersion"))
    }
}
