/*
 * INetwork hands out a RequestBuilder bound to POST. The caller fills in query parameters, content
 * and a request identifier, then calls build to get an IRequest backed by HttpRequest.
 */
package com.eltenix.analytics.internal.network

import backend.identification.JsonRequestContent
import net.HttpMethod
import net.rentarex.HostUrlBuilder
import net.rentarex.HttpRequest

interface INetwork {
    fun post(url: String): RequestBuilder
}

/**
 * Collects a request's query, content and identifier, then builds an HttpRequest.
 */
class RequestBuilder(url: String, private val method: HttpMethod) {
    private val urlBuilder = HostUrlBuilder(url)
    /**
     * The defaults are empty JSON content and an empty identifier, so build works even when
     * setContent and setRequestIdentifier are never called.
     */
    private var content: IRequestContent = JsonRequestContent("", emptyMap())
    private var requestIdentifier = ""

    fun setQueryParam(key: String, value: String) = urlBuilder.setQueryParam(key, value)

    fun setContent(content: IRequestContent) {
        this.content = content
    }

    fun setRequestIdentifier(identifier: String) {
        requestIdentifier = identifier
    }

    /**
     * build reads the fields at call time, so setters called later affect only requests built
     * later.
     */
    fun build(): IRequest = HttpRequest(urlBuilder, method, content, requestIdentifier)
}

class Network : INetwork {
    override fun post(url: String) = RequestBuilder(url, HttpMethod.POST)
}
