/*
 * Callable that marks the config service ready by setting its isReady flag.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ConfigService

class ConfigFlagSetter(private val configService: ConfigService) : () -> Unit {
    override fun invoke() {
        configService.isReady = true
    }
}
