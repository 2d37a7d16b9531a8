/*
 * Copies data left behind by an older SDK into the current storages for the active project, then
 * marks the project as migrated. migrateData reads a JSON blob from shared preferences under key.
 * If that is empty, loadSdk1Data rebuilds the blob from a serialized object file through
 * DataCollector. migrateData then stores a udid, finds or creates the user, inserts payment marks,
 * tutorial marks and a people card, and calls markMigrated last. Every storage comes from
 * coreFactory, and any exception inside migrateData is logged rather than thrown to the caller.
 */
package com.eltenix.analytics.internal.migrator

import android.content.Context
import com.eltenix.analytics.internal.core.CoreFactory
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.utils.JsonPretty
import com.eltenix.core.utils.IOUtils
import app.analytics.sdk.internal.data.model.payment.PaymentMark
import app.analytics.events.TutorialMark
import analytics.storage.query.ParamValue
import people.PeopleCard
import app.udid.JsonHelper
import app.userdata.DataCollector
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.ObjectInputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * key serves three roles: the preferences entry name, a subdirectory of filesDir searched for the
 * legacy file, and the argument passed to DataCollector.
 */
class Migration(
    private val key: String,
    private val coreFactory: CoreFactory,
    private val context: Context
): IMigration {

    /**
     * loadSdk1Data appends "1" to this name, so the file it actually opens is UsersStorages1.
     */
    private val usersStorageFileName: String = "UsersStorages"
    private val prefsFileName: String = "MyPrefsFile"

    override fun migrateData(activeProject: Project) {
        try

        {

            val sharedPreferences =
                context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE)
            // A missing or empty entry becomes "{}" because JSONObject("") throws, while "{}"
            // yields an empty object that the length checks below can test.
            val jsonStr = sharedPreferences?.getString(key, "").let {
                return@let if (it.isNullOrEmpty()) {
                    "{}"
                } else
                    it
            }
            var oldData = JSONObject(jsonStr)

            // nothing in the preferences: fall back to the legacy storage file
            if(oldData.length() == 0){
                oldData = loadSdk1Data()
            }

            // When neither source has data, the method returns before markMigrated, so isMigrated
            // stays unchanged and the next call looks again.
            if (oldData.length() == 0) return

            // This check runs only after the old data is read, so a project already marked
            // migrated still has its data read.
            if (activeProject.isMigrated) {
                return
            }

            // Any failure while reading the store_for_udid file gives null instead of aborting the
            // migration.
            val udid: String? = try {
                val file = context.getFileStreamPath("store_for_udid")
                if (file.exists()) {
                    IOUtils.loadString(file)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

            // The udid is saved before level and userId are validated, so it stays stored even if
            // the migration stops at those checks.
            if (udid != null) {
                saveCustomUuid(udid)
            }


            // isNull is true both for an absent key and for JSON null. A value of the wrong type
            // makes getInt and the other getters throw, and the outer catch handles that.
            val level = if (oldData.isNull("level")) null else oldData.getInt("level")
            val userIdValue = if (oldData.isNull("userId")) null else oldData.getString("userId")
            val trackingAvailable =
                if (oldData.isNull("trackingAvailable")) null else oldData.getBoolean("trackingAvailable")
            val tutorialCompletedSteps =
                if (oldData.isNull("tutorCompletedSteps")) null else oldData.getJSONArray("tutorCompletedSteps")
            val peopleCard =
                if (oldData.isNull("userCard")) null else oldData.getJSONObject("userCard")
            val transactions =
                if (oldData.isNull("transactionIds")) null else oldData.getJSONArray("transactionIds")

            if (level == null) {
                Logger.error("Migration failed: level not found", null)
                return
            }

            // The user id falls back to the udid. For example, a blob without "userId" and a udid
            // file holding "abc" produce a user whose userId is "abc".
            val userId = userIdValue ?: udid
            if (userId == null) {
                Logger.error("Migration failed: userId not found", null)
                return
            }

            val user = findOrCreateUser(activeProject.idKey, level, userId)

            // Payment marks are keyed to the project's idKey, while the tutorial marks below are
            // keyed to the user's idKey.
            if (transactions != null) {
                for (i in 0 until transactions.length()) {
                    val paymentMark = PaymentMark(
                        -1L,
                        activeProject.idKey,
                        transactions.getString(i)
                    )
                    coreFactory.paymentMarkStorage.insert(paymentMark)
                }
            }

            if (tutorialCompletedSteps != null) {
                for (i in 0 until tutorialCompletedSteps.length()) {
                    val tutorialMark = TutorialMark(
                        -1L,
                        user.idKey,
                        tutorialCompletedSteps.getInt(i)
                    )
                    coreFactory.tutorialMarkStorage.insert(tutorialMark)
                }
            }

            if (peopleCard != null) {
                savePeopleCard(user.idKey, peopleCard)
            }

            // Runs only after every insert succeeds. An exception earlier leaves isMigrated false,
            // so a later call attempts the whole migration again.
            markMigrated(activeProject, user, trackingAvailable)

            Logger.debug(
                "Completely migrate data with data: \n" +
                        "\t${JsonPretty.toPrettyJson(oldData.toString())}", null
            )


        }catch (e: Exception){
            Logger.error("[Migration]", e)
        }

    }

    /**
     * Clears the migrated flag and persists it, matching the row by applicationKey, so the next
     * migrateData call runs the migration again.
     */
    @Suppress("unused")
    internal fun resetMigration(activeProject: Project) {

        activeProject.isMigrated = false
        coreFactory.projectStorage.update(
            listOf(EventParam("applicationKey", ParamValue.StringParamValue(activeProject.applicationKey))),
            activeProject
        )
    }



    /**
     * Looks for UsersStorages1 first directly in filesDir and then in filesDir/key. It
     * deserializes the file with ObjectInputStream and passes the object and its fields to
     * dataCollector. It returns an empty JSONObject when there is no file, the file is empty or
     * unreadable, no active user is found, or any step throws.
     */
    private fun loadSdk1Data(): JSONObject {

        val dataCollector = DataCollector(key, context)

        val sdk1BaseAny: Any? = synchronized(dataCollector) {
            var sdk1BaseAny: Any? = null
            var obj: ObjectInputStream? = null
            var file: FileInputStream? = null
            try {
                val userDataFile = File(
                    context.filesDir.absolutePath + File.separator +
                            usersStorageFileName + "1"
                )
                file = if (userDataFile.exists()) {
                    FileInputStream(userDataFile)
                } else {
                    // mkdirs creates filesDir/key when it is missing. The file inside can only be
                    // found if that directory already existed.
                    File(context.filesDir.absolutePath + File.separator +
                            key + File.separator)
                        .mkdirs()

                    val userDataFile = File(
                        context.filesDir.absolutePath + File.separator +
                                key + File.separator + usersStorageFileName + "1"
                    )
                    if (userDataFile.exists()) FileInputStream(userDataFile) else null
                }
            } catch (e: FileNotFoundException) {
                    Logger.error("File not found ", e)
            } catch (e: Exception) {
                    Logger.error("Exception while read file ", e)
            }
            try {
                // available() > 0 skips an empty file. Any failure in readObject is swallowed
                // without logging, leaving sdk1BaseAny null, which becomes an empty result below.
                if (file != null && file.available() > 0) {
                    obj = ObjectInputStream(file)
                    sdk1BaseAny = obj.readObject()
                }
            } catch (e: Exception) {
            } finally {
                // The two streams are closed in separate try blocks, so an IOException from one
                // close still lets the other close run.
                try {
                    obj?.close()
                } catch (e: IOException) {
                    Logger.error("[Migration]", e)
                }

                try {
                    file?.close()
                } catch (e: IOException) {
                    Logger.error("[Migration]", e)
                }

            }

            return@synchronized sdk1BaseAny

        }


        if (sdk1BaseAny == null) {
            return JSONObject()
        }

        var jsonData: JSONObject
        try {
            dataCollector.stamp.takeActiveUser(sdk1BaseAny)

            // Without an active user there is no key to select the per-user entry, so the legacy
            // data is treated as absent.
            if (dataCollector.stamp.activeUserIsNull()) {
                return JSONObject()
            }

            val activeUser = dataCollector.stamp.getActiveUser()


            // Each non-null declared field is checked. The first Int value seen while
            // trackingStatusIsNull() is true sets the tracking status. JVM reflection does not
            // guarantee declaredFields order, so that order decides which Int wins.
            for (declaredVariable in sdk1BaseAny.javaClass.declaredFields) {
                declaredVariable.isAccessible = true
                val variableObj = declaredVariable.get(sdk1BaseAny) ?: continue

                if (dataCollector.stamp.trackingStatusIsNull() && variableObj is Int) {
                    dataCollector.stamp.takeTrackingStatus(variableObj)
                }

                // the legacy object keeps its per-user data in a HashMap field
                var storage: Any? = null
                // This inner scan does not depend on declaredVariable, so it finds the same
                // HashMap on every outer pass. As a result, collectData runs once for each
                // non-null outer field.
                for (field in sdk1BaseAny.javaClass.declaredFields) {
                    field.isAccessible = true
                    val obj = field.get(sdk1BaseAny)
                    // The match uses the exact simple name, so a LinkedHashMap or any other
                    // subclass field is not picked up.
                    if (obj != null && obj.javaClass.simpleName == "HashMap") {
                        storage = obj
                        break
                    }
                }
                if (storage != null) {
                    var dataStorage: Any? = null
                    try {
                        val userStorage = storage as HashMap<*, *>
                        if (userStorage.size > 0) {
                            for (u in userStorage.keys) {
                                // Map keys are compared through toString(), so a key of any type
                                // matches when its text equals the active user.
                                if (activeUser == u.toString()) {
                                    val value = userStorage[u]
                                    if (value != null && value.javaClass.simpleName == "DataStorage") {
                                        dataStorage = value
                                        break
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.error("[Migration]", e)
                    }
                    if (dataStorage != null) {
                        dataCollector.collectData(dataStorage)
                    }
                }
            }
            // migrateData reads this JSON with the same keys it expects from preferences, such as
            // level, userId and tutorCompletedSteps.
            jsonData = dataCollector.stamp.getAllData()
        } catch (ex: Exception) {
            jsonData = JSONObject()
                Logger.error("[Migration]", ex)
        }

        return jsonData
    }

    /**
     * Scans every stored user for one with both the same projectId and userId. A match is returned
     * as is, without applying the migrated level; otherwise a new user is inserted with
     * isFirstStart false.
     */
    private fun findOrCreateUser(activeProjectKey: Long, level: Int, userId: String): User {
        var result =
            coreFactory.userStorage.getAll(User.columnsTypes).firstOrNull { user ->
                user.projectId == activeProjectKey
                        && user.userId == userId
            }

        if (result == null) {
            result = User(
                projectId = activeProjectKey,
                level = level,
                userId = userId,
                isFirstStart = false
            )
            coreFactory.userStorage.insert(result)
        }

        return result
    }

    /**
     * Splits the card into one single-entry object per key, in the order keys() returns them. For
     * example, {"name":"A","age":3} becomes [{"name":"A"},{"age":3}]. The same array text is both
     * stored and parsed into the map.
     */
    private fun savePeopleCard(userKey: Long, peopleCard: JSONObject) {
        val jData = JSONArray()

        val keys = peopleCard.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val itemData = JSONObject()
            itemData.accumulate(key, peopleCard.get(key))
            jData.put(itemData)
        }

        val peopleCardMap = JsonHelper.parseToMap(jData.toString())

        val userRow: PeopleCard =
            PeopleCard(
                1L,
                userKey,
                jData.toString(),
                peopleCardMap,
                updated = true
            )

        coreFactory.peopleCardStorage.insert(userRow)

    }

    /**
     * Mutates the caller's Project in memory and then persists it by applicationKey.
     * trackingAvailable is overwritten only when the old data contained a non-null value.
     */
    private fun markMigrated(activeProject: Project, user: User, trackingAvailable: Boolean?) {
        activeProject.activeUserId = user.idKey
        activeProject.isMigrated = true
        if (trackingAvailable != null)
            activeProject.trackingAvailable = trackingAvailable


        coreFactory.projectStorage.update(
            listOf(EventParam("applicationKey", ParamValue.StringParamValue(activeProject.applicationKey))),
            activeProject
        )

    }

    /**
     * If a uuid row already exists, the first row returned is overwritten by its _id; otherwise a
     * new row is inserted. Only one row is ever written here.
     */
    private fun saveCustomUuid(customUUID: String) {
        val storage = coreFactory.elteNixUuidStorage

        val elteNixUuid =
            storage.getAll(ElteNixUuid.columnsTypes).firstOrNull()

        val newElteNixUuid = ElteNixUuid(uuid = customUUID)
        if (elteNixUuid == null) {
            storage.insert(newElteNixUuid)
            Logger.debug("[Migration] CustomUUID:$customUUID is insert", null)
        } else {
            storage.update(
                listOf(EventParam("_id", ParamValue.LongParamValue(elteNixUuid.idKey))),
                newElteNixUuid
            )
            Logger.debug("[Migration] CustomUUID:$customUUID is update", null)
        }
    }


}
