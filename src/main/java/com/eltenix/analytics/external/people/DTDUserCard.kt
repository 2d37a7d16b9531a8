package com.eltenix.analytics.external.people

import people.PeopleParameterBoolean
import people.PeopleParameterDouble
import people.PeopleParameterGender
import people.PeopleParameterLong
import people.PeopleParameterString
import app.people.ClearUserAction
import app.people.IncrementAction
import app.people.IncrementValueAction
import app.people.UnsetAction
import com.eltenix.analytics.internal.core.Core
import com.eltenix.analytics.internal.queue.QueueManager

/**
 *
 * To start using People
 */
object DTDUserCard {
    /**
     * User Name
     */
    fun setName(name: String) {
        Core.peopleLogic.setValue("name", PeopleParameterString(name),"setName")
    }

    /**
     * User Name
     */
    fun getName(handler: (String) -> Unit) {
        // The stored parameter is cast to PeopleParameterString. An absent name is reported as an
        // empty string, so a stored empty name looks the same.
        Core.peopleLogic.getValue("name") { obj ->
            obj?.let { handler((it as PeopleParameterString).value) } ?: handler("")
        }
    }

    /**
     * User E-Mail
     */
    fun setEmail(email: String) {
        Core.peopleLogic.setValue("email", PeopleParameterString(email),"setEmail")

    }

    /**
     * User E-Mail
     */
    fun getEmail(handler: (String) -> Unit) {
        Core.peopleLogic.getValue("email") { obj ->
            obj?.let { handler((it as PeopleParameterString).value) } ?: handler("")
        }
    }

    /**
     * User Phone
     */
    fun setPhone(phone: String) {
        Core.peopleLogic.setValue("phone", PeopleParameterString(phone),"setPhone")
    }

    /**
     * User Phone
     */
    fun getPhone(handler: (String) -> Unit) {
        Core.peopleLogic.getValue("phone") { obj ->
            obj?.let { handler((it as PeopleParameterString).value) } ?: handler("")
        }
    }

    /**
     * User Photo
     */
    fun setPhoto(photo: String) {
        Core.peopleLogic.setValue("photo", PeopleParameterString(photo),"setPhoto")
    }

    /**
     * User Photo
     */
    fun getPhoto(handler: (String) -> Unit) {
        Core.peopleLogic.getValue("photo") { obj ->
            obj?.let { handler((it as PeopleParameterString).value) } ?: handler("")
        }
    }

    /**
     * User Gender
     */
    fun setGender(gender: DTDGender) {
        Core.peopleLogic.setValue("gender", PeopleParameterGender(gender),"setGender")
    }

    /**
     * User Gender
     */
    fun getGender(handler: (DTDGender) -> Unit) {
        // An absent gender is reported as DTDGender.Unknown rather than null.
        Core.peopleLogic.getValue("gender") { obj ->
            obj?.let { handler((it as PeopleParameterGender).value) } ?: handler(DTDGender.Unknown)
        }
    }

    /**
     * User age
     */
    fun setAge(age: Long) {
        Core.peopleLogic.setValue("age", PeopleParameterLong(age),"setAge")
    }

    /**
     * User age
     */
    fun getAge(handler: (Long) -> Unit) {
        // An absent age is reported as 0, so callers cannot tell it apart from a stored age of 0.
        Core.peopleLogic.getValue("age") { obj ->
            obj?.let { handler((it as PeopleParameterLong).value) } ?: handler(0L)
        }
    }

    /**
     * User cheater
     */
    fun setCheater(cheater: Boolean) {
        Core.peopleLogic.setValue("cheater", PeopleParameterBoolean(cheater),"setCheater")
    }

    /**
     * User cheater
     */
    fun getCheater(handler: (Boolean) -> Unit) {
        // An absent flag is reported as false, the same as an explicit setCheater(false).
        Core.peopleLogic.getValue("cheater") { obj ->
            obj?.let { handler((it as PeopleParameterBoolean).value) } ?: handler(false)
        }
    }

    /**
     * Sets/Resets the String value for the key
     * @param key Value key
     * @param value String value
     */
    fun set(key: String, value: String) {
        // Custom keys go through setValueOrLog, unlike the fixed-key setters above, which call
        // setValue. The last argument names the public method the call came from.
        Core.peopleLogic.setValueOrLog(key, PeopleParameterString(value),"set")
    }

    /**
     * Sets/Resets the Bool value for the key
     * @param key Value key
     * @param value Bool value
     */
    fun set(key: String, value: Boolean) {
        Core.peopleLogic.setValueOrLog(key, PeopleParameterBoolean(value),"set")
    }

    /**
     * Sets/Resets the integer number value for the key
     * @param key Value key
     * @param value Integer value
     */
    fun set(key: String, value: Long) {
        Core.peopleLogic.setValueOrLog(key, PeopleParameterLong(value),"set")
    }

    /**
     * Sets/Resets the floating point number for the key
     * @param key Value key
     * @param value Double value
     */
    fun set(key: String, value: Double) {
        Core.peopleLogic.setValueOrLog(key, PeopleParameterDouble(value),"set")
    }

    /**
     * You can get a value back from the stored dictionary using the key. The type of value will
     * be the same that you set. If you did not set the value before, you will receive null.
     * @param key Value key
     * @param handler Value from the dictionary (may be null)
     */
    fun getValue(key: String, handler: (Any?) -> Unit) {
        // An absent key and a stored parameter of a type not listed below both reach the handler
        // as null. Otherwise the handler gets the unwrapped value, so its runtime type matches the
        // setter that stored it.
        Core.peopleLogic.getValue(key) { obj ->
            obj?.let {
                when (it) {
                    is PeopleParameterString -> handler(it.value)
                    is PeopleParameterLong -> handler(it.value)
                    is PeopleParameterDouble -> handler(it.value)
                    is PeopleParameterBoolean -> handler(it.value)
                    is PeopleParameterGender -> handler(it.value)
                    else -> handler(null)
                }
            } ?:  handler(null)
        }
    }

    /**
     * With this method you can delete a remote property by key
     * @param property remote property key
     */
    fun unset(property: String) {
        // A single key is wrapped in a one-element list, so both overloads build the same
        // UnsetAction.
        QueueManager.runIncoming(UnsetAction(Core.peopleLogic, listOf(property)))
    }

    /**
     * With this method you can delete a remote property by key
     * @param property remote property key
     */
    fun unset(property: List<String>) {
        QueueManager.runIncoming(UnsetAction(Core.peopleLogic, property))
    }

    /**
     * With this method you can increase integer remote property by key
     * @param key remote property key
     * @param value how much to increase
     */
    fun increment(key: String, value: Long) {
        // Long increments use IncrementAction, while Double increments below use
        // IncrementValueAction.
        QueueManager.runIncoming(IncrementAction(Core.peopleLogic, key, PeopleParameterLong(value)))
    }

    /**
     * With this method you can increase float remote property by key
     * @param key remote property key
     * @param value how much to increase
     */
    fun increment(key: String, value: Double) {
        QueueManager.runIncoming(IncrementValueAction(Core.peopleLogic, key, PeopleParameterDouble(value)))
    }

    /**
     * With this method you can delete all remote values
     */
    fun clearUser() {
        // Unset, increment and clearUser are handed to QueueManager.runIncoming as actions rather
        // than calling peopleLogic directly like the setters and getters.
        QueueManager.runIncoming(ClearUserAction(Core.peopleLogic))
    }
}
