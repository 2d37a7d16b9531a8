package app.sdk.tasks

import com.eltenix.analytics.internal.services.ConfigService

/**
 * Same effect as ConfigFlagSetter: sets isReady to true.
 */
class ConfigFlagSetterThird(private val configService: ConfigService) : () -> Unit {
    override fun invoke() {
        configService.isReady = true
    }
}
