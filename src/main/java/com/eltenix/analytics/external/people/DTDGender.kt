package com.eltenix.analytics.external.people

/**
 * value is what the user card sends and stores.
 */
enum class DTDGender(val value: String) {
    Unknown("unknown"), Male("male"), Female("female")
}
