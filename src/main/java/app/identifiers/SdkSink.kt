package app.identifiers

/**
 * Told when the device's backend identifiers change, so it can hand them on.
 */
interface SdkSink {
    fun onDeviceIdentifiersUpdated()
}
