package com.eltenix.analytics.internal.services

import app.analytics.accrual.LevelResource
import app.analytics.accrual.ResourceType
import app.analytics.event.EventCategory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.columnsTypes
import com.eltenix.analytics.internal.storage.deleteByUsers

/**
 * Resources earned, bought and spent at the current level, per user. They are collected only while
 * the user's resource aggregation is on, that is after a level-up rather than a jump of level,
 * and while tracking is on.
 */
class LevelResourceService(
    private val stateManager: IStateManager,
    private val resourceRepository: IRepository<LevelResource>
) {
    fun addLevelResource(resource: LevelResource) {
        val user = stateManager.getActiveUser()
        if (!user.resourceAggregationEnable || !stateManager.getActiveProject().trackingAvailable) return
        resource.userId = user.idKey
        resourceRepository.insert(resource)
    }

    fun getSpendResources() = resources(ResourceType.Spent)

    fun getEarnedResources() = resources(ResourceType.Earned)

    fun getBoughtResources() = resources(ResourceType.Bought)

    fun removeResourcesForActiveUser() = resourceRepository.deleteByUsers(listOf(stateManager.getActiveUser()))

    fun removeAllResources() = resourceRepository.deleteAll()

    fun removeInactiveUsers(users: List<User>) = resourceRepository.deleteByUsers(users)

    private fun resources(type: ResourceType): EventCategory {
        val userId = stateManager.getActiveUser().idKey
        return EventCategory(resourceRepository.getAll(LevelResource.columnsTypes)
            .filter { it.userId == userId && it.type == type }
            .groupBy { it.name }
            .mapValues { (_, list) -> list.sumOf { it.amount } })
    }
}
