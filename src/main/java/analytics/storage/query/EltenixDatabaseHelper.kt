/*
 * Opens the SDK's SQLite file and builds its schema. Projects sit at the root. Users, device
 * identifiers, payment marks and subscriptions point to a project. Events, reports, level and
 * currency resources, tutorial steps and people cards point to a user. Messaging categories, SDK
 * tool metadata and a uuid table stand alone. onCreate runs every CREATE TABLE IF NOT EXISTS
 * statement and then adds the deviceIdentifiers timestamp column if it is missing. onUpgrade
 * reuses onCreate, so an upgrade only adds what is absent and never drops or rewrites existing
 * tables or rows.
 */
package analytics.storage.query

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.logger.Logger

/**
 * Database file "eltenix.db" at schema version 3.
 */
class EltenixDatabaseHelper(
    context: Context,
    val sqlContract: DatabaseColumns
) : SQLiteOpenHelper(
    context,
    "eltenix.db",
    null,
    3
) {
    /**
     * SQLiteOpenHelper calls this when the file has no schema yet, and onUpgrade here calls it
     * too. Every statement is guarded or idempotent, so running it on a populated database leaves
     * existing data in place.
     */
    override fun onCreate(db: SQLiteDatabase) {
        Logger.debug("It's a clean launch of the SDK", null)
        Logger.debug("[Database Module] Successfully opened connection to database at ${db.path}", null)
        // Some uniqueness rules live in the schema. applicationKey is unique per project, and the
        // pair (projectId, userId) is unique per user, so inserting the same pair twice fails
        // under SQLite's default ABORT rule. SQLite treats NULLs as distinct in UNIQUE, so several
        // rows with the same projectId and a null userId do not collide.
        val tablesCreation = listOf(
            "CREATE TABLE IF NOT EXISTS projects (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\napplicationKey TEXT NOT NULL UNIQUE,\nactiveUserId INTEGER,\ntrackingAvailable INTEGER,\napplicationBundle TEXT,\napplicationVersion TEXT,\napplicationBuildVersion TEXT,\nconfiguration TEXT DEFAULT '{}' NOT NULL,\nisReferralSent TEXT,\nsavedTime INTEGER,\ncategoriesVersion INTEGER,\nisMigrated INTEGER DEFAULT 0 NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS users (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER NOT NULL CONSTRAINT users_projects_id_fk REFERENCES projects (_id),\nlevel INTEGER DEFAULT 1 NOT NULL,\nsessionId INTEGER,\nuserId TEXT,\npreviousUserId TEXT,\nlastForegroundTime INTEGER,\nlastBackgroundTime INTEGER,\nisDefaultUser INTEGER,\nisResourceAggregationEnable INTEGER,\nUNIQUE(projectId, userId));",
            "CREATE TABLE IF NOT EXISTS events (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT events_users_id_fk REFERENCES users(_id),\ncode TEXT,\neventJson TEXT\n);",
            "CREATE TABLE IF NOT EXISTS reports (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT reports_users_id_fk REFERENCES users(_id),\npackagesJson TEXT,\nuuid TEXT DEFAULT '{}' NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS levelResource (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT levelResource_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS currencyAccrualResources (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT currencyAccrualResources_users_id_fk REFERENCES users(_id),\ntype INTEGER NOT NULL,\nname TEXT,\namount INTEGER NOT NULL,\nsource TEXT,\ntimestamp INTEGER NOT NULL\n);",
            "CREATE TABLE IF NOT EXISTS deviceIdentifiers (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\ndeviceIdentifier TEXT,\npreviousDeviceIdentifier TEXT,\neltenixId INTEGER,\ncrossPlatformEltenixId INTEGER,\nuuid TEXT\n);",
            "CREATE TABLE IF NOT EXISTS elteNixUuid (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nuuid TEXT\n);",
            "CREATE TABLE IF NOT EXISTS paymentMarks (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nprojectId INTEGER CONSTRAINT realPaymentMarks_projects_id_fk REFERENCES projects(_id),\norderId TEXT\n);",
            "CREATE TABLE IF NOT EXISTS tutorialMarkEntry (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT tutorialMarkEntry_users_id_fk REFERENCES users(_id),\nstep INTEGER\n);",
            "CREATE TABLE IF NOT EXISTS peopleCards (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\nuserId INTEGER CONSTRAINT peopleCardEntry_users_id_fk REFERENCES  users(_id),\njson TEXT DEFAULT '[]',\nupdated INTEGER DEFAULT 0 NOT NULL,\ncleared INTEGER DEFAULT 0 NOT NULL,\nchangedKeys TEXT\n);",
            "CREATE TABLE IF NOT EXISTS messagingCategory (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nidentifier TEXT,\nbuttons TEXT);",
            "CREATE TABLE IF NOT EXISTS sdkTools (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nmetadata TEXT DEFAULT '[]');",
            "CREATE TABLE IF NOT EXISTS subscriptions (\n_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, \nprojectId INTEGER NOT NULL CONSTRAINT identifiers_projects_id_fk REFERENCES projects (_id),\nalreadySendRestoreEvent INTEGER DEFAULT 0 NOT NULL \n);"
        )
        // Statements run one at a time. SQLiteOpenHelper wraps onCreate in a transaction, so if
        // any statement throws, all of it rolls back and the open fails.
        for (creation in tablesCreation) {
            db.execSQL(creation)
        }
        // Databases created before the timestamp column existed get it added here
        val alterStatements = emptyList<String>().toMutableList()
        // Selecting from the table gives a cursor whose columnNames reflect the live schema even
        // with zero rows. That decides whether the ALTER is needed, because SQLite's ADD COLUMN
        // has no IF NOT EXISTS form and would fail on a second run.
        db.rawQuery("SELECT * FROM deviceIdentifiers", null).use { cursor ->
            if (!cursor.columnNames.any { it == "eltenixIdTimestamp" }) {
                // Existing rows get NULL in the new column, since no default is declared.
                alterStatements.add("ALTER TABLE deviceIdentifiers ADD COLUMN eltenixIdTimestamp INTEGER")
            }
        }
        // The ALTER runs only after the use block has closed the cursor on the same table.
        for (statement in alterStatements) {
            db.execSQL(statement)
        }
    }

    /**
     * Overriding with an empty body replaces the base behaviour of throwing on downgrade. Opening
     * with a lower version than the stored one keeps the schema as it is.
     */
    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * oldVersion and newVersion are not consulted. Any jump, for example 1 to 3, takes the same
     * path, and onCreate fills in missing tables and the timestamp column.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        onCreate(db)
    }
}
