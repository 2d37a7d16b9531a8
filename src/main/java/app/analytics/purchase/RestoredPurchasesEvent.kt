/*
 * Reports purchases restored after reinstallation as one event with code "sbsr". json writes a
 * transactions array holding one object per Transaction, with its productID and transactionIds
 * array. An empty purchaseList still gives an empty transactions array, while toString leaves out
 * the transactions header.
 */
package app.analytics.purchase

import app.analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

/*
  * RestoredPurchase is event that helps to server to understand what
  * kind of purchases user had restored after reinstallation
 */
class RestoredPurchasesEvent(
	/*
	  * products that had restored
	 */
	val purchaseList: MutableList<Transaction>
) : Event {

	override val code = "sbsr"

	/*
	  * event's timestamp
	 */
	val timestamp = System.currentTimeMillis()

	override val json: String
		get() {
			val json = JSONObject()
			json.accumulate("code", code)
			json.accumulate("timestamp", timestamp)
			val array = JSONArray()
			for (purchase in purchaseList) {
				val item = JSONObject()
				item.accumulate("productID", purchase.productID)
				item.accumulate("transactionIds", purchase.transactionIds)
				array.put(item)
			}
			json.accumulate("transactions", array)
			return json.toString()
		}

	override fun toString(): String {
		val builder = StringBuffer()
		builder.append("\n\t code: $code\n")
		builder.append("\t timestamp: $timestamp\n")
		if (purchaseList.isNotEmpty()) {
			builder.append("\t transactions: \n")
		}
		for (purchase in purchaseList) {
			builder.append("\t\t productID: ${purchase.productID}\n")
			if (purchase.transactionIds.length() != 0) {
				builder.append("\t\t transactionIds: \n")
			}
			// Prints each id on its own line, so a product with an empty id array shows only its
			// productID.
			for (index in 0 until purchase.transactionIds.length()) {
				builder.append("\t\t\t " + purchase.transactionIds.get(index) + "\n")
			}
		}
		return builder.toString()
	}
}
