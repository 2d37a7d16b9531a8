/*
 * Assembles a URL string from the host, appended path segments, a raw query string and a parameter
 * map, then parses it through URI.
 */
package net.rentarex

import java.net.URI
import java.net.URL

class HostUrlBuilder(host: String) : ParamUrlBuilder {
    var path: String = host
    var query: String = ""
    var queryParams: MutableMap<String, String> = mutableMapOf()

    override fun buildUrl(): URL {
        val fullPath = StringBuilder().append(path).append(query).apply {
            if(queryParams.isNotEmpty())append("?")
            for ((index, key) in queryParams.keys.withIndex()) {
                val value = queryParams[key] ?: continue
                if(index != 0) append("&")
                append("$key=$value")
            }
        }.toString()
        return URI(fullPath).toURL()
    }

    override fun addPathSegment(segment: String) {
        path += "/$segment"
    }

    override fun setQueryParam(key: String, value: String) {
        queryParams[key] = value
    }
}
