package app.analytics.purchase

import org.json.JSONArray

/*
  * Transaction is model that contains productId and array of
  * different transactions for this product
 */
class Transaction(
	/*
	  * product id
	 */
	var productID: String,

	/*
	  * transaction ids
	 */
	var transactionIds: JSONArray
) {

	override fun toString(): String {
		return "Transaction(productID=$productID, transactionIds=$transactionIds)"
	}

	/**
	 * Both fields are vars, so changing one after the object is used as a hash key breaks later
	 * lookups.
	 */
	override fun hashCode(): Int {
		var result = productID.hashCode()
		result = 31 * result + transactionIds.hashCode()
		return result
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Transaction) return false
		if (productID != other.productID) return false
		if (transactionIds != other.transactionIds) return false
		return true
	}
}
