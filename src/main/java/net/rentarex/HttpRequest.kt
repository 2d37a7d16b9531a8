/*
 * Sends one HTTP call built from a UrlBuilder, a method and content, and maps the outcome to a
 * Response variant. send builds the URL and opens the connection, then writes a POST body through
 * writeRequestBody. It reads 200 or 202 bodies with readResponse and turns other codes, or any
 * exception, into error variants. The finally block closes the matching stream and disconnects on
 * every path.
 */
package net.rentarex

import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequest
import com.eltenix.analytics.internal.network.IRequestContent
import com.eltenix.analytics.internal.network.Response
import com.eltenix.analytics.internal.utils.JsonPretty
import net.HttpMethod
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest(
    val urlBuilder: UrlBuilder,
    val method: HttpMethod,
    val content: IRequestContent,
    val requestIdentifier: String,
) : IRequest {

    /**
     * send sets this before connecting. It stays null if buildUrl throws, and describeRequest then
     * prints "null".
     */
    var url: URL? = null

    override fun send(): Response {
        var connection: HttpURLConnection? = null
        return try {
            url = urlBuilder.buildUrl()
            connection = (url!!.openConnection() as? HttpURLConnection)
            connection?.let { networkConnection ->
                networkConnection.readTimeout = 10000
                networkConnection.connectTimeout = 60000
                when (method) {
                    HttpMethod.POST -> {
                        networkConnection.requestMethod = "POST"
                        writeRequestBody(networkConnection)
                    }
                    else -> {
                        networkConnection.requestMethod = "GET"
                    }
                }
                networkConnection.connect()
                // A 422 is checked first and returned as DoNotRetryIdentification. The finally
                // block still runs on this early return.
                if (networkConnection.responseCode == 422) {
                    return Response.DoNotRetryIdentification(networkConnection.responseCode)
                }
                // Only 200 and 202 read the body. Every other code, including other 2xx codes,
                // becomes ResponseError with the status message.
                return if (networkConnection.responseCode == HttpURLConnection.HTTP_OK ||
                    networkConnection.responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    (networkConnection.inputStream?.let {
                        Logger.debug(describeRequest(method, content), null)
                        readResponse(it)
                    } ?: Response.ResponseInputNull)
                } else {
                    Response.ResponseError(
                        networkConnection.responseCode,
                        networkConnection.responseMessage,
                        describeRequest(method, content)
                    )
                }
            } ?: Response.ResponseConnectionNull
        } catch (e: Exception) {
            Logger.error(describeRequest(method, content), null)
            connection?.disconnect()
            Response.ResponseDataReadError(e.message)
        } finally {
            connection?.let {
                it.closeQuietly()
                it.disconnect()
            }
        }
    }

    fun describeRequest(type: HttpMethod, content: IRequestContent): String {
        val headersText = content.header.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val encodedHeadersText = content.base64Headers.map { "\t\t${it.key}: ${it.value}" }.joinToString(",\n")
        val uuidText = if (requestIdentifier.isNotEmpty()) " Content UUID: $requestIdentifier\n" else ""
        return "[Network Module] \n" +
                " Method: ${type.name}\n" +
                " URL: ${url}\n" +
                " Headers: \n" +
                headersText + "\n" +
                " EncodedHeaders: \n" +
                encodedHeadersText + "\n" +
                uuidText +
                " Content: " + JsonPretty.toPrettyJson(content.content.toString(Charsets.UTF_8)) + "\n"
    }

    fun writeRequestBody(connection: HttpURLConnection) {
        // Empty content sends no body and sets none of the base64 headers.
        if (content.isEmpty) {
            return
        }
        for (item in content.base64Headers.entries) {
            connection.setRequestProperty(item.key, item.value)
        }
        // doOutput must be set before outputStream is requested, or the connection refuses to
        // provide one.
        connection.doOutput = true
        connection.outputStream.write(content.content)
        connection.outputStream.flush()
        connection.outputStream.close()
    }

    fun readResponse(stream: InputStream): Response {
        return try {
            val bufferSize = 4 * 1024
            val buffer = ByteArray(bufferSize)
            val os = ByteArrayOutputStream()
            var len = 0
            // read returns -1 at the end of the stream, which ends the loop. For example, 10,000
            // bytes arrive in chunks of at most 4096.
            while (stream.read(buffer).also { len = it } > 0) {
                os.write(buffer, 0, len)
            }
            Response.ResponseResult(String(os.toByteArray(), Charsets.UTF_8))
        } catch (e: IOException) {
            Response.ResponseDataReadError(e.message)
        }
    }

    private fun HttpURLConnection.closeStreams() {
        // Codes of 400 and above expose their body through errorStream, so that is the stream
        // closed.
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            errorStream?.close()
        } else {
            inputStream?.close()
        }
    }

    private fun HttpURLConnection.closeQuietly() {
        // Failures while closing are swallowed so that the finally block in send can still
        // disconnect.
        try {
            closeStreams()
        } catch (e: Exception) {
            // ignored
        }
    }

}
