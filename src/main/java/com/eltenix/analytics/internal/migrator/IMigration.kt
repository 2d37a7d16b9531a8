package com.eltenix.analytics.internal.migrator

import com.eltenix.analytics.internal.domain.Project

/**
 * Moves data kept by an earlier SDK version into the current storage for the active project.
 */
interface IMigration {
    fun migrateData(activeProject: Project)
}
