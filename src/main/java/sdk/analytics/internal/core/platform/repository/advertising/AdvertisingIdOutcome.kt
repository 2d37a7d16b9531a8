package sdk.analytics.internal.core.platform.repository.advertising

/**
 * Raw outcome of an advertising id request; DeviceInfo maps it to AdvertisingIdResult.
 */
sealed class AdvertisingIdOutcome {
    data class Found(val id: String?, val limitAdTrackingEnabled: Boolean) : AdvertisingIdOutcome()
    object ServiceConnectionFailed : AdvertisingIdOutcome()
    object MainThreadCall : AdvertisingIdOutcome()
    object NotInstalled : AdvertisingIdOutcome()
    object RecoverableError : AdvertisingIdOutcome()
    object LibraryNotFound : AdvertisingIdOutcome()
    object Unhandled : AdvertisingIdOutcome()
}
