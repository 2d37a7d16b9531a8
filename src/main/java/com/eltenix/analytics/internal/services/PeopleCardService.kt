/*
 * Every call loads the active user's card from cardRepository, inserting an empty one when no row
 * has that userId. Every mutation goes through change, which edits that card and writes it back to
 * its row by _id. put records each touched key in changedKeys and sets updated, so getParameters
 * can return only what changed, and the unmark calls reset that state.
 */
package com.eltenix.analytics.internal.services

import analytics.storage.query.ParamValue
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IStateManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.IRepository
import com.eltenix.analytics.internal.storage.columnsTypes
import com.eltenix.analytics.internal.storage.deleteByUsers
import people.PeopleCard
import people.PeopleParameter
import people.PeopleParameterDouble
import people.PeopleParameterEmpty
import people.PeopleParameterLong

/**
 * The active user's card in peopleCards: its properties, the keys changed since the last send, and
 * whether it was cleared. An unset property stays as an empty value until it has been sent.
 */
class PeopleCardService(
    private val stateManager: IStateManager,
    private val cardRepository: IRepository<PeopleCard>
) : IPeopleService {

    override fun setValue(key: String, value: PeopleParameter) = change { put(key, value) }

    override fun getValue(key: String, handler: (PeopleParameter?) -> Unit) {
        // A property stored as PeopleParameterEmpty reads as null, the same as a missing key.
        handler(card().properties[key]?.takeIf { it !is PeopleParameterEmpty })
    }

    /**
     * Each key is also marked as changed, so getParameters(false) returns it with its empty value.
     */
    override fun unset(keys: List<String>) = change { keys.forEach { put(it, PeopleParameterEmpty()) } }

    /**
     * Adds to a number; a Double on either side gives a Double, and a missing value starts at 0.
     */
    override fun increment(key: String, value: PeopleParameter) = change {
        // For example, Long 5 plus Long 3 stores Long 8, Long 5 plus Double 0.5 stores Double 5.5,
        // and a missing key plus Long 3 stores the given value as it is.
        val sum = when (val current = properties[key]) {
            null, is PeopleParameterEmpty -> value
            is PeopleParameterLong ->
                if (value is PeopleParameterLong) PeopleParameterLong(current.value + value.value)
                else PeopleParameterDouble(current.value + value.toDouble())
            is PeopleParameterDouble -> PeopleParameterDouble(current.value + value.toDouble())
            else -> {
                // The return leaves only the change block, so change still writes the card back,
                // unchanged.
                Logger.warning("The value of [$key] is not a number and can't be incremented", null)
                return@change
            }
        }
        put(key, sum)
    }

    override fun clearUser() = change {
        // No properties remain, but cleared keeps isNeedToSend true; the updated flag is left as
        // it was.
        properties.clear()
        changedKeys.clear()
        cleared = true
    }

    /**
     * Stays true after any put or clearUser until unmarkUpdated and unmarkCleared reset the flags.
     */
    fun isNeedToSend() = card().let { it.updated || it.cleared }

    fun isNeedToClear() = card().cleared

    /** Every property when forced, otherwise the changed ones. */
    fun getParameters(force: Boolean): Map<String, PeopleParameter> {
        val card = card()
        // filterKeys keeps only keys still present in properties, so a changed key whose empty
        // value removeNulls has dropped is no longer returned.
        return if (force) card.properties.toMap() else card.properties.filterKeys { it in card.changedKeys }
    }

    /**
     * changedKeys and the updated flag are left as they are.
     */
    fun removeNulls() = change { properties.values.removeAll { it is PeopleParameterEmpty } }

    fun unmarkUpdated() = change {
        updated = false
        changedKeys.clear()
    }

    fun unmarkCleared() = change { cleared = false }

    fun removeInactiveUsers(users: List<User>) = cardRepository.deleteByUsers(users)

    private fun PeopleCard.put(key: String, value: PeopleParameter) {
        properties[key] = value
        // The check keeps changedKeys free of duplicates when one key changes twice before a send.
        if (key !in changedKeys) changedKeys.add(key)
        updated = true
    }

    /**
     * The value must be a Long or a Double here; any other PeopleParameter makes the as-cast throw
     * ClassCastException.
     */
    private fun PeopleParameter.toDouble() = (this as? PeopleParameterLong)?.value?.toDouble() ?: (this as PeopleParameterDouble).value

    private fun card(): PeopleCard {
        val userId = stateManager.getActiveUser().idKey
        // The first card with a matching userId is used; a new card is inserted at once, so its
        // idKey is set before change writes by _id.
        return cardRepository.getAll(PeopleCard.columnsTypes).firstOrNull { it.userId == userId }
            ?: PeopleCard(userId = userId).also { cardRepository.insert(it) }
    }

    private fun change(block: PeopleCard.() -> Unit) {
        val card = card()
        card.block()
        // The whole card is written into the row whose _id equals its idKey.
        cardRepository.update(listOf(EventParam("_id", ParamValue.LongParamValue(card.idKey))), card)
    }
}
