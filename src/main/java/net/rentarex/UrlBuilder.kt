/*
 * Produces the target URL; HttpRequest.send calls buildUrl once per send.
 */
package net.rentarex

import java.net.URL

interface UrlBuilder {
    fun buildUrl(): URL
}
