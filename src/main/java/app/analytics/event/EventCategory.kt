package app.analytics.event

/**
 * Model that contains all user's resources
 */
class EventCategory(
	/**
	 * map that contains all resource values by their names
	 */
	var resource: Map<String, Long>
) {

	override fun toString(): String {
		return "EventCategory(resource=$resource)"
	}

	/**
	 * Based only on the map's contents; resource is a var, so replacing it changes the hash.
	 */
	override fun hashCode(): Int {
		return resource.hashCode()
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is EventCategory) return false
		if (resource != other.resource) return false
		return true
	}
}
