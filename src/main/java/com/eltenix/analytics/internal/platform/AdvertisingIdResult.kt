package com.eltenix.analytics.internal.platform

/**
 * Result of reading the advertising id: the id itself or the reason it is unavailable.
 */
sealed class AdvertisingIdResult {
    data class AdvertisingId(val id: String?, val limitAdTrackingEnabled: Boolean) : AdvertisingIdResult()
    object GooglePlayServiceConnectionFailed : AdvertisingIdResult()
    object CalledOnMainThread : AdvertisingIdResult()
    object GooglePlayNotInstalled : AdvertisingIdResult()
    object GooglePlayRecoverableError : AdvertisingIdResult()
    object AdvertisingIdClientLibraryNotFound : AdvertisingIdResult()
    object UnhandledException : AdvertisingIdResult()
}
