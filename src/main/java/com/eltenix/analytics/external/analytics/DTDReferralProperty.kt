/*
 * Fixed set of referral property keys, one constant per attribute.
 */
package com.eltenix.analytics.external.analytics

enum class DTDReferralProperty {
    Source, Campaign, Content, Medium, Term
}
