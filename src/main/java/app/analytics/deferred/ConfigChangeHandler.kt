package app.analytics.deferred

import com.eltenix.analytics.internal.backend.ConfigEntry

internal class ConfigChangeHandler(private val owner: AnalyticsController) : Function1<ConfigEntry, Unit> {
    override fun invoke(config: ConfigEntry) {
        // Both checks run before applyConfig, so they see the state from before this config.
        // Timers are reset on every config.
        val flag = owner.projectService.checkIfNeedRemoveUsersData(config)
        val flag2 = owner.subscriptionService.isHistoryNeedReset(config)
        owner.projectService.applyConfig(config)
        if (flag) {
            val inactiveUsers = owner.userService.getInactiveUsers()
            if (inactiveUsers.isNotEmpty()) {
                owner.removeUsers(inactiveUsers)
            }
        }
        if (flag2) {
            owner.subscriptionService.resetHistoryMark()
        }

        owner.timerService.resetTimers()
    }
}
