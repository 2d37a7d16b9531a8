/*
 * Callable that makes the config service receive the SDK config when invoked.
 */
package app.sdk.tasks

import com.eltenix.analytics.internal.services.ConfigService

class ConfigReceiveTask(private val configService: ConfigService) : () -> Unit {
    override fun invoke() {
        configService.receiveSdkConfig()
    }
}
