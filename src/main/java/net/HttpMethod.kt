/*
 * Names the two HTTP request methods offered here, GET and POST.
 */
package net

enum class HttpMethod {
    GET, POST
}
