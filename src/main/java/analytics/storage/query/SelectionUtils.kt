/*
 * Builds selection text and its positional argument list for a query from event parameters, one
 * condition per call. appendSelection dispatches on the parameter's value type and hands numbers
 * to appendParamArgs. Both prefix " and " when the builder already holds text, so callers pass the
 * same builder and list across calls to join conditions.
 */
package analytics.storage.query

import com.eltenix.analytics.internal.storage.EventParam

internal class SelectionUtils {
    companion object SelectionBuilder {
        fun appendSelection(
            param: EventParam,
            selectionBuilder: StringBuilder,
            selectionArgsList: MutableList<String?>,
            operator: ParamOperator
        ) {
            // Nullable Int, Long and Double values fall to the empty branch, so they add neither
            // text nor an argument.
            when (val value = param.value) {
                is ParamValue.IntParamValue,
                is ParamValue.LongParamValue,
                is ParamValue.DoubleParamValue -> {
                    appendParamArgs(param, selectionBuilder, selectionArgsList, operator)
                }

                is ParamValue.BooleanParamValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append(param.name + operator.symbol)
                    // Booleans are bound as "1" or "0"; for example a true flag named paid after
                    // an earlier condition appends " and paid" plus the operator symbol and adds
                    // "1".
                    selectionArgsList.add(if (value.value) "1" else "0")
                }

                is ParamValue.StringParamValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // The check scans the whole builder text, so only a string parameter appended
                    // while no "LIKE" appears yet uses LIKE ?, and later ones fall back to the
                    // given operator.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + operator.symbol)
                    }
                    selectionArgsList.add(value.value)
                }
                is ParamValue.NullableStringParamValue -> {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(param.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(param.name + operator.symbol)
                    }
                    selectionArgsList.add(value.value)
                }
                else -> {}
            }
        }

        fun appendParamArgs(
            param: EventParam,
            builder: StringBuilder,
            list: MutableList<String?>,
            operator: ParamOperator
        ) {
            if (builder.isNotEmpty()) {
                builder.append(" and ")
            }
            builder.append(param.name + operator.symbol)
            // The clause is appended before this type check, and only Int, Long and Double values
            // add an argument.
            when (val value = param.value) {
                is ParamValue.IntParamValue -> list.add(value.value.toString())
                is ParamValue.LongParamValue -> list.add(value.value.toString())
                is ParamValue.DoubleParamValue -> list.add(value.value.toString())
                else -> {}
            }
        }
    }
}
