/*
 * Abstracts how request content is built from a JSON body and identifiers.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.IRequestContent

interface RequestContentFactory {
    fun createContent(json: String, identifiers: Identifiers): IRequestContent
}
