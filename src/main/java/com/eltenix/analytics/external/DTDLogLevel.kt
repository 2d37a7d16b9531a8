package com.eltenix.analytics.external

/**
 * Messages of a level above the one set are dropped; No drops them all.
 */
enum class DTDLogLevel {
    No, Error, Warning, Info, Debug
}
