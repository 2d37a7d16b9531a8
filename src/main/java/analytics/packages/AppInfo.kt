/*
 * Holds mutable descriptive data about one installed app, with an empty companion object available
 * for extensions.
 */
package analytics.packages

internal class AppInfo(
    var language: String,
    var appVersion: String?,
    var buildNumber: String?,
    var sdkVersion: String,
    var installTime: Long,
    var storeId: String?,
    var referrer: String?,
    var installationSource: String,
    var features: List<String>?
) {
    companion object
}
