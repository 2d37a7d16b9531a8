/*
 * A send ends as a result body, an error with its code and failed payload, a read failure, a
 * missing connection or input, or a code that stops identification retries.
 */
package com.eltenix.analytics.internal.network

/**
 * The outcome of a request.
 */
sealed class Response {
    data class ResponseResult(val result: String) : Response()
    data class ResponseError(val responseCode: Int, val responseMessage: String?, val failedPackage: String) : Response()
    data class ResponseDataReadError(val message: String?) : Response()
    object ResponseConnectionNull : Response()
    object ResponseInputNull : Response()
    data class DoNotRetryIdentification(val responseCode: Int) : Response()
}
