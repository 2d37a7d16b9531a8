/*
 * The active user's card is read through a handler rather than a return value; PeopleCardService
 * implements it over stored cards.
 */
package com.eltenix.analytics.internal.services

import people.PeopleParameter

/**
 * The active user's card of properties.
 */
interface IPeopleService {
    fun setValue(key: String, value: PeopleParameter)
    fun getValue(key: String, handler: (PeopleParameter?) -> Unit)
    fun unset(keys: List<String>)
    fun increment(key: String, value: PeopleParameter)
    fun clearUser()
}
