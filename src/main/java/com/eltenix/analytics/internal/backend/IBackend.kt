package com.eltenix.analytics.internal.backend

import analytics.packages.PackagesModel
import backend.identification.BackendApi
import backend.identification.BackendMessage
import backend.identification.Verdict

/**
 * The backend as the services use it.
 */
internal interface IBackend : BackendApi {
    /**
     * Posts a report pack: its stored JSON, or the JSON of its packages when it was never stored.
     */
    fun sendAnalytic(applicationKey: String, identifiers: Identifiers, pack: PackagesModel): Verdict =
        sendReport(applicationKey, BackendMessage(pack.packagesJson ?: pack.json, identifiers), pack.uuid)
}
