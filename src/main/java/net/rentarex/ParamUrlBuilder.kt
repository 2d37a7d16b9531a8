/*
 * Extends UrlBuilder with mutators for path segments and query parameters, applied before
 * buildUrl.
 */
package net.rentarex

interface ParamUrlBuilder : UrlBuilder {
    fun addPathSegment(segment: String)
    fun setQueryParam(key: String, value: String)
}
