/*
 * Collects application, device, screen and advertising-ID data, each held in a Lazy whose block
 * runs once, on the first read of value, and is then cached. All four blocks reach their Android
 * Context through the injected RepositoryDI: the package services, the device context, or the
 * advertising source. Most lookups that can throw or return null fall back to an empty string or
 * zero, so one missing value does not stop the record from being built. Because results are
 * cached, values such as the random instanceId and the time zone offset stay as they were at first
 * access for the life of this object.
 */
package device.info

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.RemoteException
import android.provider.Settings
import android.util.DisplayMetrics
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import com.eltenix.analytics.internal.platform.ApplicationData
import com.eltenix.analytics.internal.platform.DeviceConstants
import com.eltenix.analytics.internal.platform.DeviceResolution
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import sdk.analytics.internal.core.platform.repository.RepositoryDI
import sdk.analytics.internal.core.platform.repository.advertising.AdvertisingIdOutcome
import app.security.root.RootDetector
import java.io.IOException
import java.security.MessageDigest
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlin.math.sqrt

/**
 * Provides app and device data
 */
class DeviceInfo(val repositoryDI: RepositoryDI) {

    /**
     * Returns application data
     */
    val applicationData: Lazy<ApplicationData> = lazy {
        val packageContext = repositoryDI.packageServices().packageContext
        // A missing package or a package manager that is not ready yields an empty version name
        // rather than an exception.
        val versionName = try {
            val packageInfo = packageContext.context.packageManager.getPackageInfo(packageContext.context.packageName, 0)
            packageInfo.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        } catch (e: IllegalStateException) {
            ""
        }

        val packageName = repositoryDI.packageServices().packageContext.context.packageName
        val versionCode = try {
            val packageInfo = packageContext.context.packageManager.getPackageInfo(packageContext.context.packageName, 0)
            // From API 28 longVersionCode combines the major and minor version code into one long;
            // older releases expose only the int versionCode, which is widened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        }catch (e: PackageManager.NameNotFoundException){
            0L
        }
        // From API 30 the package that started the install comes from InstallSourceInfo; older
        // releases use the deprecated installer lookup, and a null result from either becomes an
        // empty string.
        val installerPackageName = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val installSourceInfo = packageContext.context.packageManager.getInstallSourceInfo(packageName)
            installSourceInfo.initiatingPackageName
        } else {
            packageContext.context.packageManager.getInstallerPackageName(packageName)
        }) ?: ""
        ApplicationData(
            versionName,
            packageName,
            versionCode,
            installerPackageName,
            "2.1.2",
            1L,
            "Native")
    }

    /**
     * Returns device's [DeviceConstants]
     */
    val deviceConstants: Lazy<DeviceConstants> = lazy {
        val deviceContext = repositoryDI.deviceServices().deviceContext
        val androidId = Settings.Secure.getString(deviceContext.context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // Carrier name, IMEI, MNC and the permission-gated serial all depend on the same
        // hasPermission check, so without it they fall back to empty strings or Build.SERIAL.
        val carrierName = if (!deviceContext.hasPermission()) {
            ""
        } else {
            (deviceContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName ?: ""
        }
        val firmware = Build.VERSION.RELEASE
        // Generated once per DeviceInfo because the lazy block is cached, so two instances report
        // different values.
        val instanceId = UUID.randomUUID().toString()
        // On API 26 and later the IMEI is tried first, then the MEID, then an empty string; a
        // SecurityException also gives an empty string.
        val imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (deviceContext.hasPermission()) {
                try {
                    val telephonyManager = deviceContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                    val imeiValue = telephonyManager.imei
                    val meid = telephonyManager.meid
                    imeiValue ?: meid ?: ""
                } catch (se: SecurityException) {
                    ""
                }
            } else {
                ""
            }
        } else {
            @Suppress("DEPRECATION")
            if (deviceContext.hasPermission()) {
                @Suppress("DEPRECATION")
                (deviceContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.deviceId ?: ""
            } else {
                ""
            }
        }

        val isRooted = RootDetector.instance.isDeviceRooted()
        val language = Locale.getDefault().language
        // The MAC address is read only when ACCESS_WIFI_STATE is granted; a missing WifiManager or
        // a RemoteException gives an empty string.
        val macAddress = if (ContextCompat.checkSelfPermission(
                deviceContext.context,
                Manifest.permission.ACCESS_WIFI_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val wifiManager = deviceContext.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
            wifiManager?.let {
                try {
                    wifiManager.connectionInfo.macAddress ?: ""
                } catch (re: RemoteException) {
                    ""
                }
            } ?: ""
        }else{
            ""
        }

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val mnc = if (!deviceContext.hasPermission()) {
            ""
        } else {
            (deviceContext.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperator ?: ""
        }
        // ODIN-1: lowercase hex SHA-1 of the Android ID
        val odin: String? = ((Settings.Secure.getString(deviceContext.context.contentResolver, Settings.Secure.ANDROID_ID)) ?: "").let { androidIdValue ->
            try {
                // ISO-8859-1 encodes each char as one byte, so the string length equals the byte
                // count passed to update.
                MessageDigest.getInstance("SHA-1").let {
                    it.update(androidIdValue.toByteArray(charset("iso-8859-1")), 0, androidIdValue.length)
                    val digest = it.digest()
                    val stringBuilder = StringBuilder()
                    for (b in digest) {
                        // Each digest byte is split into its high and low nibble, and each nibble
                        // becomes one lowercase hex digit: 0 to 9 add 48 to give '0' to '9', and
                        // 10 to 15 add 87 to give 'a' to 'f'. For example, byte 0x3A gives nibbles
                        // 3 and 10, which become "3a", so a 20-byte SHA-1 gives 40 characters.
                        for (i in intArrayOf(b.toInt().shr(4).and(0xF), b.toInt().and(0xF))) {
                            stringBuilder.append(
                                if (i in 0x0..0x9) (i + 48).toChar() else (i + 97 - 10).toChar()
                            )
                        }
                    }
                    stringBuilder.toString()
                }
            } catch (e: Exception) {
                null
            }
        }
        val osPlatform = "Android"
        // Build.getSerial is used only on API 26 and later with permission; otherwise, and when it
        // throws SecurityException, the static Build.SERIAL value is used.
        val serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (deviceContext.hasPermission()) {
                try {
                    Build.getSerial()
                } catch (se: SecurityException) {
                    Build.SERIAL
                }
            } else {
                Build.SERIAL
            }
        } else {
            @Suppress("DEPRECATION")
            Build.SERIAL
        }

        val currentTimeMillis = Date().time
        // getOffset returns milliseconds for the current instant, including daylight saving, and
        // is converted to seconds; for example UTC+5:30 gives 19800000 ms, which becomes 19800.
        val timeZoneOffset =TimeZone.getDefault().getOffset(currentTimeMillis) / 1000
        // The JVM http.agent property is used as the user agent, and a failed or null lookup
        // becomes an empty string.
        val userAgent = try{
            System.getProperty("http.agent") ?: ""
        }catch (e: SecurityException) {
            ""
        }catch (e: NullPointerException) {
            ""
        }catch (e: IllegalArgumentException) {
            ""
        }
        DeviceConstants(
            androidId,
            carrierName,
            firmware, instanceId,
            imei,
            isRooted,
            language,
            macAddress,
            manufacturer,
            model,
            mnc,
            odin!!,
            osPlatform,
            serial,
            timeZoneOffset,
            userAgent
        )
    }

    /**
     * Returns device's [DeviceResolution]
     */
    val deviceResolution: Lazy<DeviceResolution> = lazy {
            val deviceContext = repositoryDI.deviceServices().deviceContext
            // Density is a scale against DENSITY_DEFAULT (160), so a density of 2.75 gives 440
            // dpi.
            val densityDpi = (deviceContext.context.resources.displayMetrics.density * DisplayMetrics.DENSITY_DEFAULT).toInt()
            val screenSize = deviceContext.screenSize()
            // Pixel size divided by the physical dpi on each axis gives inches; for example 1080
            // px at 400 xdpi is 2.7 and 2340 px at 400 ydpi is 5.85, so the diagonal is sqrt(7.29
            // + 34.2225) ≈ 6.443, which rounds to 6.44.
            val xInches = screenSize.width.toDouble() / deviceContext.context.resources.displayMetrics.xdpi
            val yInches = screenSize.height.toDouble() / deviceContext.context.resources.displayMetrics.ydpi
            // Diagonal in inches, rounded to two decimals
            val screenSizeInches =
                (sqrt(xInches.pow(2) + yInches.pow(2)) * 100).roundToLong() / 100.0
            // The larger dimension is always written first, so portrait 1080x2340 and landscape
            // 2340x1080 both produce "2340x1080".
            DeviceResolution(
                densityDpi,
                screenSizeInches,
                "${Math.max(screenSize.width, screenSize.height)}x${Math.min(screenSize.width, screenSize.height)}"
            )
        }

    /**
     * Returns [AdvertisingIdResult]
     */
    val advertisingId: Lazy<AdvertisingIdResult> = lazy {
        val source = repositoryDI.advertising.value.source
        val failureMessage = "advertisingId is not available"
        // getAdvertisingIdInfo blocks on a Play Services connection, and each failure type becomes
        // its own outcome; the specific catches must stay before the final Exception catch, or it
        // would absorb them.
        val outcome: AdvertisingIdOutcome = try {
            val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(source.context)
            val limitAdTrackingEnabled = advertisingIdInfo.isLimitAdTrackingEnabled
            AdvertisingIdOutcome.Found(
                advertisingIdInfo.id,
                limitAdTrackingEnabled
            )
        } catch (e: IOException) {
            Logger.warning("$failureMessage", e)
            AdvertisingIdOutcome.ServiceConnectionFailed
        } catch (e: IllegalStateException) {
            Logger.warning("$failureMessage", e)
            // The client throws IllegalStateException when it is called on the main thread, so the
            // first read of this Lazy has to happen off the main thread to get a real ID.
            AdvertisingIdOutcome.MainThreadCall
        } catch (e: GooglePlayServicesNotAvailableException) {
            // Play Services availability failures are logged with their message only, without
            // passing the exception.
            Logger.warning(
                "${failureMessage}\n\tGoogle Play Services Not Available", null
            )
            AdvertisingIdOutcome.NotInstalled
        } catch (e: GooglePlayServicesRepairableException) {
            Logger.warning(
                "${failureMessage}\n\tGoogle Play Services Repairable", null
            )
            AdvertisingIdOutcome.RecoverableError
        } catch (e: ClassNotFoundException) {
            Logger.warning("$failureMessage", e)
            AdvertisingIdOutcome.LibraryNotFound
        } catch (e: Exception) {
            Logger.warning("$failureMessage", null)
            // Any other exception ends here, and the when that follows maps each outcome to one
            // AdvertisingIdResult, copying the ID and limit-ad-tracking flag only for Found.
            AdvertisingIdOutcome.Unhandled
        }
        (when (outcome) {
            is AdvertisingIdOutcome.Found -> AdvertisingIdResult.AdvertisingId(
                outcome.id,
                outcome.limitAdTrackingEnabled
            )
            is AdvertisingIdOutcome.ServiceConnectionFailed -> AdvertisingIdResult.GooglePlayServiceConnectionFailed
            is AdvertisingIdOutcome.MainThreadCall -> AdvertisingIdResult.CalledOnMainThread
            is AdvertisingIdOutcome.NotInstalled -> AdvertisingIdResult.GooglePlayNotInstalled
            is AdvertisingIdOutcome.RecoverableError -> AdvertisingIdResult.GooglePlayRecoverableError
            is AdvertisingIdOutcome.LibraryNotFound -> AdvertisingIdResult.AdvertisingIdClientLibraryNotFound
            is AdvertisingIdOutcome.Unhandled -> AdvertisingIdResult.UnhandledException
        })
    }
}
