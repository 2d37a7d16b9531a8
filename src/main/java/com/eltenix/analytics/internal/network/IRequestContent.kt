package com.eltenix.analytics.internal.network

/**
 * A request's body and headers; base64Headers are the headers as they are sent.
 */
interface IRequestContent {
    val isEmpty: Boolean
    val content: ByteArray
    val header: Map<String, String>
    val base64Headers: Map<String, String>
}
