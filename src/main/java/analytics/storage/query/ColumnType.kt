package analytics.storage.query

import android.database.Cursor

/**
 * How a column is read from a cursor: each type gives the ParamValue kind that the models' toList
 * writes for such a column.
 */
sealed class ColumnType {
    fun read(cursor: Cursor, index: Int): ParamValue = when (this) {
        RealColumnType -> ParamValue.LongParamValue(cursor.getLong(index))
        NumericColumnType -> ParamValue.StringParamValue(cursor.getString(index) ?: "")
        TextColumnType -> ParamValue.IntParamValue(cursor.getInt(index))
        IntegerColumnType -> ParamValue.BooleanParamValue(cursor.getInt(index) != 0)
        NullColumnType -> ParamValue.NullableStringParamValue(cursor.getString(index))
        BlobColumnType -> ParamValue.NullableLongParamValue(if (cursor.isNull(index)) null else cursor.getLong(index))
    }
}
