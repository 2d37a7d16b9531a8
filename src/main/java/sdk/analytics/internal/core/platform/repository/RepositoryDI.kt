package sdk.analytics.internal.core.platform.repository

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Size
import androidx.core.content.ContextCompat

/**
 * Gives DeviceInfo access to the host app's Context, grouped by what it is used for.
 */
class RepositoryDI(context: Context) {

    private val packageServices = PackageServices(PackageContext(context))
    private val deviceServices = DeviceServices(DeviceContext(context))

    /**
     * Context for the advertising id client.
     */
    val advertising: Lazy<AdvertisingServices> = lazy { AdvertisingServices(AdvertisingSource(context)) }

    fun packageServices(): PackageServices = packageServices

    fun deviceServices(): DeviceServices = deviceServices

    /**
     * Holds the context used for package manager queries.
     */
    class PackageServices(val packageContext: PackageContext)

    class PackageContext(val context: Context)

    /**
     * Holds the context used for device queries.
     */
    class DeviceServices(val deviceContext: DeviceContext)

    class DeviceContext(val context: Context) {

        /**
         * Whether READ_PHONE_STATE is granted.
         */
        fun hasPermission(): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED

        /**
         * Display size in pixels, in the current orientation.
         */
        fun screenSize(): Size {
            val metrics = context.resources.displayMetrics
            return Size(metrics.widthPixels, metrics.heightPixels)
        }
    }

    /**
     * Holds the source of the advertising id.
     */
    class AdvertisingServices(val source: AdvertisingSource)

    class AdvertisingSource(val context: Context)
}
