/*
 * Opens one database helper over DatabaseColumns and builds one Repository per table on it, each
 * given its table name and the load function that rebuilds that table's model from selected
 * records. Core builds it once in its queued start and hands the same instance to StateManager,
 * Migration and ServicesFactory, so all of them work on one database.
 */
package com.eltenix.analytics.internal.core

import analytics.packages.PackagesModel
import analytics.storage.query.DatabaseColumns
import analytics.storage.query.EltenixDatabaseHelper
import android.content.Context
import app.analytics.accrual.CurrencyAccrual
import app.analytics.accrual.LevelResource
import app.analytics.events.TutorialMark
import app.analytics.purchase.RestoreStateModel
import app.analytics.sdk.internal.data.model.payment.PaymentMark
import com.eltenix.analytics.internal.domain.DeviceIdentifiers
import com.eltenix.analytics.internal.domain.ElteNixUuid
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.Project
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.Repository
import com.eltenix.analytics.internal.storage.load
import people.PeopleCard

/**
 * The SDK's database and a repository for each of its tables.
 */
class CoreFactory(context: Context) {
    /**
     * All twelve repositories below share this single helper.
     */
    private val helper = EltenixDatabaseHelper(context, DatabaseColumns)

    /**
     * The string is the table name; the lambda turns selected records into a model, the way
     * PaymentMark.load and DeviceIdentifiers.load do.
     */
    val projectStorage = Repository(helper, "projects") { Project.load(it) }
    val userStorage = Repository(helper, "users") { User.load(it) }
    val paymentMarkStorage = Repository(helper, "paymentMarks") { PaymentMark.load(it) }
    val tutorialMarkStorage = Repository(helper, "tutorialMarkEntry") { TutorialMark.load(it) }
    val peopleCardStorage = Repository(helper, "peopleCards") { PeopleCard.load(it) }
    val elteNixUuidStorage = Repository(helper, "elteNixUuid") { ElteNixUuid.load(it) }
    val deviceIdentifiersStorage = Repository(helper, "deviceIdentifiers") { DeviceIdentifiers.load(it) }
    /**
     * ServicesFactory gives this one repository to both EventsService and ReportService.
     */
    val eventsStorage = Repository(helper, "events") { EventObject.load(it) }
    internal val reportsStorage = Repository(helper, "reports") { PackagesModel.load(it) }
    val levelResourceStorage = Repository(helper, "levelResource") { LevelResource.load(it) }
    val currencyAccrualStorage = Repository(helper, "currencyAccrualResources") { CurrencyAccrual.load(it) }
    val subscriptionStorage = Repository(helper, "subscriptions") { RestoreStateModel.load(it) }
}
