/*
 * Models a typed value for a query parameter as a closed set of cases, so callers such as the
 * selection builder can match on each case exhaustively. Each case wraps one Int, Long, Double,
 * Boolean or String, in plain or nullable form, and overrides toString to show a short type tag
 * with the value.
 */
package analytics.storage.query

sealed class ParamValue {
    data class IntParamValue(val value: Int): ParamValue() {
        override fun toString() = "Int(anInt=$value)"
    }
    /**
     * Unlike the plain Int case, the wrapped value is a var, so it can change after construction
     * and with it equality and hash code.
     */
    data class NullableIntParamValue(var value: Int?): ParamValue() {
        override fun toString() = "IntOrNull(anInt=$value)"
    }
    data class LongParamValue(val value: Long): ParamValue() {
        override fun toString() = "Long(aLong=$value)"
    }
    data class NullableLongParamValue(val value: Long?): ParamValue() {
        override fun toString() = "LongOrNull(aLong=$value)"
    }
    data class DoubleParamValue(var value: Double): ParamValue() {
        override fun toString() = "Double(aDouble=$value)"
    }
    data class NullableDoubleParamValue(var value: Double?): ParamValue() {
        override fun toString() = "DoubleOrNull(aDouble=$value)"
    }
    data class BooleanParamValue(val value: Boolean): ParamValue() {
        override fun toString() = "Boolean(aBoolean=$value)"
    }
    data class StringParamValue(val value: String): ParamValue() {
        override fun toString() = "String(string=$value)"
    }
    data class NullableStringParamValue(val value: String?): ParamValue() {
        override fun toString() = "StringOrNull(string=$value)"
    }
}
