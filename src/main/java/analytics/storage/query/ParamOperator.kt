/*
 * SQL equality and inequality fragments, each ending in a ? bind placeholder.
 */
package analytics.storage.query

enum class ParamOperator(val symbol: String) {
    JEST_ONE("=?"),
    EXCEPT_ONE("!=?"),
}
