/*
 * Applies a new backend config: it first asks the project and subscription services what the
 * config requires, then applies it, then removes inactive users or resets the history mark as
 * asked, and always resets the timers.
 */
package app.analytics.deferred

import com.eltenix.analytics.internal.backend.ConfigEntry

internal class ConfigChangeHandler(private val owner: AnalyticsController) : Function1<ConfigEntry, Unit> {
    override fun invoke(config: ConfigEntry) {
        val needRemoveUsersData = owner.projectService.checkIfNeedRemoveUsersData(config)
        val needResetHistory = owner.subscriptionService.isHistoryNeedReset(config)
        owner.projectService.applyConfig(config)
        if (needRemoveUsersData) {
            val inactiveUsers = owner.userService.getInactiveUsers()
            if (inactiveUsers.isNotEmpty()) {
                owner.removeUsers(inactiveUsers)
            }
        }
        if (needResetHistory) {
            owner.subscriptionService.resetHistoryMark()
        }

        owner.timerService.resetTimers()
    }
}
