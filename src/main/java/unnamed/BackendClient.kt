/*
 * Sends analytics, messaging and payment-verification requests to one backend and turns each
 * network response into a typed result. Every method builds a POST to baseUrl plus a fixed path,
 * adds appId as a query parameter and sets content made by contentFactory from the message data
 * and identifiers, then sends it once. Successful bodies go to jsonParser for config and
 * identification, or are read inline with org.json for messaging and receipt checks. The other
 * response kinds map to fixed fallback values, and some are logged.
 */
package unnamed

import com.eltenix.analytics.external.anticheat.DTDReceiptStatus
import com.eltenix.analytics.external.anticheat.DTDVerifyResponse
import com.eltenix.analytics.internal.backend.BackendConfig
import com.eltenix.analytics.internal.backend.ConfigErr
import com.eltenix.analytics.internal.backend.ConfigNoConnection
import com.eltenix.analytics.internal.backend.IBackend
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.INetwork
import com.eltenix.analytics.internal.network.Response

import backend.identification.BackendApi
import backend.identification.BackendMessage
import backend.identification.Completed
import backend.identification.IdentificationErrorWithResponse
import backend.identification.IdentificationResult
import backend.identification.IdentificationSource
import backend.identification.Pending
import backend.identification.Verdict

import messaging.push.MessagingButton
import messaging.push.MessagingCategory
import messaging.push.MessagingConfig

import org.json.JSONObject

internal class BackendClient(
    val network: INetwork,
    val contentFactory: RequestContentFactory,
    val jsonParser: IdentificationSource,
) : IBackend {
    /**
     * Computed on every access, so a change to the backend URL system property takes effect on the
     * next request; an empty or absent property keeps the built-in default.
     */
    val baseUrl: String
        get() {
            var url = "https://gateway.example"
            if (System.getProperty("eltenix.backend.url", "").isNotEmpty()) {
                url = System.getProperty("eltenix.backend.url", "")
            }
            if ("".isNotEmpty()) {
                url += ""
            }
            return url
        }

    override fun fetchConfig(appId: String, message: BackendMessage): BackendConfig {
        val response = network
            .post("$baseUrl/v2/analytics/config")
            .apply {
                setQueryParam("appId", appId)
                setContent(contentFactory.createContent(message.data, message.identifiers))
            }
            .build()
            .send()

        // Read errors, a null connection and HTTP errors all count as no connection, with only
        // HTTP errors logged; any other response kind yields ConfigErr.
        return when (response) {
            is Response.ResponseResult -> {
                jsonParser.loadConfig(response.result)
            }
            is Response.ResponseDataReadError -> {
                ConfigNoConnection
            }
            is Response.ResponseConnectionNull -> {
                ConfigNoConnection
            }
            is Response.ResponseError -> {
                Logger.error("${response.responseCode} ${response.responseMessage}", null)
                ConfigNoConnection
            }
            else -> {
                ConfigErr
            }
        }
    }

    override fun identify(appId: String, message: BackendMessage): IdentificationResult {
        val response = network
            .post("$baseUrl/v2/analytics/identification")
            .apply {
                setQueryParam("appId", appId)
                setContent(contentFactory.createContent(message.data, message.identifiers))
            }
            .build()
            .send()

        // DoNotRetryIdentification maps to Pending and an HTTP error keeps its code and message;
        // every other non-result response is reported as Completed.
        return when (response) {
            is Response.ResponseResult -> {
                jsonParser.identify(response.result)
            }
            is Response.DoNotRetryIdentification -> {
                Pending
            }
            is Response.ResponseError -> {
                IdentificationErrorWithResponse(response.responseCode, response.responseMessage)
            }
            else -> {
                Completed
            }
        }
    }

    override fun sendReport(appId: String, message: BackendMessage, reportUuid: String): Verdict {
        val request = network
            .post("$baseUrl/v2/analytics/report")
            .apply {
                setQueryParam("appId", appId)
                setContent(contentFactory.createContent(message.data, message.identifiers))
                // The report UUID is attached as the request identifier and repeated in the error
                // logs below.
                setRequestIdentifier(reportUuid)
            }
            .build()

        // Only a result response approves the report; every failure, logged or not, is Denied.
        return when (val response = request.send()) {
            is Response.ResponseResult -> Verdict.Approved
            is Response.ResponseError -> {
                Logger.error(response.failedPackage, null)
                Logger.error(
                    "Failed to send Report [$reportUuid] with status code: " +
                        "${response.responseCode} ${response.responseMessage}",
                    null
                )
                Verdict.Denied
            }
            is Response.ResponseDataReadError -> {
                Logger.error("Report [$reportUuid] submission failed: ${response.message}", null)
                Verdict.Denied
            }
            else -> {
                Verdict.Denied
            }
        }
    }

    override fun fetchMessagingConfig(appId: String, message: BackendMessage): MessagingConfig {
        val response = network
            .post("$baseUrl/v2/messaging/config")
            .apply {
                setQueryParam("appId", appId)
                setContent(contentFactory.createContent(message.data, message.identifiers))
            }
            .build()
            .send()

        // Parsing sits outside any try block, so a missing key or wrong type in the body throws a
        // JSONException to the caller instead of returning an empty config.
        if (response is Response.ResponseResult) {
            val config = MessagingConfig()
            val json = JSONObject(response.result)
            val pushCategories = json.getJSONObject("pushCategories")
            val version = pushCategories.getLong("version")
            val categories = pushCategories.getJSONArray("categories")

            // Example: a body with one category holding two buttons yields one MessagingCategory
            // whose list keeps the two MessagingButton objects in array order.
            for (i in 0 until categories.length()) {
                val category = categories.getJSONObject(i)
                val categoryId = category.getString("id")
                val buttons = category.getJSONArray("buttons")
                val categoryButtons = ArrayList<MessagingButton>()

                for (j in 0 until buttons.length()) {
                    // The cast assumes each button entry is an object; any other element throws
                    // ClassCastException.
                    val button = buttons.get(j) as JSONObject
                    val buttonId = button.getString("id")
                    val activationMode = button.getString("activationMode")
                    val text = button.getString("text")

                    categoryButtons.add(MessagingButton(buttonId, activationMode, text))
                }

                val categoryModel = MessagingCategory(categoryId, categoryButtons)
                config.categories.add(categoryModel)
            }

            return config
        }

        // Any non-result response gives an empty config with no categories.
        return MessagingConfig()
    }

    override fun verifyAnticheat(appId: String, message: BackendMessage): DTDVerifyResponse {
        val request = network
            .post("$baseUrl/v2/verify/payment")
            .apply {
                setQueryParam("appId", appId)
                setContent(contentFactory.createContent(message.data, message.identifiers))
            }
            .build()

        // Sending and parsing share this try, so a thrown exception, such as a missing status key,
        // ends with ReceiptInternalError.
        try {
            val response = request.send()
            if (response is Response.ResponseResult) {
                val json = JSONObject(response.result)
                val status = json.getLong("status")
                val verificationResult =
                    if (json.isNull("verificationResult")) "" else json.getString("verificationResult")

                // Example: status 1 gives ReceiptNotValid; 2 and any code outside 0 to 2, such as
                // 7, give ReceiptServerError.
                val receiptStatus = when(status) {
                    0L -> DTDReceiptStatus.ReceiptValid
                    1L -> DTDReceiptStatus.ReceiptNotValid
                    2L -> DTDReceiptStatus.ReceiptServerError
                    else -> DTDReceiptStatus.ReceiptServerError
                }

                val dtdResponse = DTDVerifyResponse(receiptStatus, verificationResult)

                Logger.info("[Backend Module] Receipt verification result: \n\t$dtdResponse", null)
                return dtdResponse

            } else if (response is Response.ResponseError) {
                Logger.error("[Backend Module] Failed to send receipt, status code: ${response.responseCode}", null)
                // An HTTP error reports a server error with no verification text, distinct from
                // the internal error below.
                return DTDVerifyResponse(DTDReceiptStatus.ReceiptServerError, null)
            }

            // Response kinds other than result and HTTP error reach here and end as
            // ReceiptInternalError.
            Logger.error("[Backend Module] Failed to send receipt", null)
        } catch (e: Exception) {
            Logger.error("[Backend Module] Can't build request for verification of receipt. Error:", e)
        }

        return DTDVerifyResponse(DTDReceiptStatus.ReceiptInternalError, null)
    }
}
