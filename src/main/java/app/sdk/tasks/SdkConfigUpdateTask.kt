/*
 * Callable that hands the captured config entry to onSdkConfigUpdate; it does nothing when that
 * listener is null.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.services.ConfigService

class SdkConfigUpdateTask(
    private val configService: ConfigService,
    private val config: ConfigEntry
) : () -> Unit {
    override fun invoke() {
        configService.onSdkConfigUpdate?.invoke(config)
    }
}
