/*
 * Codes for how a resource amount moved; LevelResource writes the chosen code into its type
 * column.
 */
package app.analytics.accrual

enum class ResourceType(val code: Long) {
    Earned(0), Bought(1), Spent(2);

    companion object
}
