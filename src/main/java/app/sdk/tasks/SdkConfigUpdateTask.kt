package app.sdk.tasks

import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.services.ConfigService

class SdkConfigUpdateTask(
    private val configService: ConfigService,
    private val config: BackendConfig
) : () -> Unit {
    override fun invoke() {
        // Does nothing when no onSdkConfigUpdate callback is set.
        configService.onSdkConfigUpdate?.invoke(config)
    }
}
