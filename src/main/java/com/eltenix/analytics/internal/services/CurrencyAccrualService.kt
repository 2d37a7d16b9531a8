/*
 * Stores currency accruals tagged with the active user's key, reads them back by filtering all
 * rows in memory, and deletes them per user or all at once. The earned and bought views group the
 * active user's accruals by source and then by currency name, summing amounts.
 */
package com.eltenix.analytics.internal.services

import app.analytics.accrual.CurrencyAccrual
import app.analytics.event.EventCategory
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.columnsTypes
import com.eltenix.analytics.internal.storage.deleteByUsers

/**
 * Currency accruals waiting to be sent, per user; they are summed per source and currency. None
 * is kept while tracking is off.
 */
class CurrencyAccrualService(
    private val stateManager: IStateManager,
    private val accrualRepository: IRepository<CurrencyAccrual>
) {
    fun addCurrencyAccrual(accrual: CurrencyAccrual) {
        // With tracking off the accrual is dropped without being stored.
        if (!stateManager.getActiveProject().trackingAvailable) return
        // The accrual is tied to the user active at insert time, and later user switches do not
        // move it.
        accrual.userId = stateManager.getActiveUser().idKey
        accrualRepository.insert(accrual)
    }

    fun isContainsCurrencyAccrual() = accruals(stateManager.getActiveUser()).isNotEmpty()

    /**
     * Example: earned accruals (shop, gold, 5), (shop, gold, 3) and (quest, gem, 2) give shop →
     * gold 8 and quest → gem 2; bought accruals are left out.
     */
    fun getEarnedResources() = resources(DTDAccrualType.Earned)

    fun getBoughtResources() = resources(DTDAccrualType.Bought)

    /**
     * Returns null when the user has no stored accruals.
     */
    fun getLastCreatedTime(user: User): Long? = accruals(user).maxOfOrNull { it.timestamp }

    fun removeResources(user: User) = accrualRepository.deleteByUsers(listOf(user))

    fun removeResourcesForActiveUser() = removeResources(stateManager.getActiveUser())

    fun removeAllResources() = accrualRepository.deleteAll()

    fun removeInactiveUsers(users: List<User>) = accrualRepository.deleteByUsers(users)

    /**
     * Reads every accrual row and filters by user key, so the cost grows with all users' accruals.
     */
    private fun accruals(user: User) = accrualRepository.getAll(CurrencyAccrual.columnsTypes).filter { it.userId == user.idKey }

    /**
     * The active user's accruals of one type: source → currency → summed amount.
     */
    private fun resources(type: DTDAccrualType): Map<String, EventCategory> =
        accruals(stateManager.getActiveUser()).filter { it.type == type }
            .groupBy { it.source }
            .mapValues { (_, list) -> EventCategory(list.groupBy { it.name }.mapValues { (_, sameName) -> sameName.sumOf { it.amount } }) }
}
