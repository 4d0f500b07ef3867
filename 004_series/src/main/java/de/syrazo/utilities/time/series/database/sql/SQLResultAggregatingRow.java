/*
 * Captures each typed value in a lambda that already knows which RowVisitor method to call, so
 * accept can replay every value without storing its type separately.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.Row;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.Validate;

/**
 * The row that reduce fills for each result row. It holds the values set on it, one per column,
 * and passes each to a visitor with its column.
 */
class SQLResultAggregatingRow implements Row {

	/**
	 * LinkedHashMap keeps the columns in the order they were first set, so accept visits them in
	 * that order; setting a column again replaces its value but keeps its place.
	 */
	private final Map<Column, BiConsumer<Column, RowVisitor>> values = new LinkedHashMap<>();

	@Override
	public final Row setValue(final Column column, final boolean value) {
		return put(column, (valueColumn, visitor) -> visitor.visitBooleanType(valueColumn, value));
	}

	@Override
	public final Row setValue(final Column column, final int value) {
		return put(column, (valueColumn, visitor) -> visitor.visitIntType(valueColumn, value));
	}

	@Override
	public final Row setValue(final Column column, final double value) {
		return put(column, (valueColumn, visitor) -> visitor.visitDoubleType(valueColumn, value));
	}

	@Override
	public final Row setValue(final Column column, final long value) {
		return put(column, (valueColumn, visitor) -> visitor.visitLongType(valueColumn, value));
	}

	@Override
	public final Row setValue(final Column column, final String value) {
		return put(column, (valueColumn, visitor) -> visitor.visitStringType(valueColumn, value));
	}

	private Row put(final Column column, final BiConsumer<Column, RowVisitor> value) {
		// A null column fails with Validate's NullPointerException before anything is stored;
		// returning this lets setValue calls be chained.
		this.values.put(Validate.notNull(column, "column must not be null"), value);
		return this;
	}

	@Override
	public final void accept(final RowVisitor visitor) {
		// A null visitor is rejected at once, even when the row holds no values.
		Validate.notNull(visitor, "visitor must not be null");

		for (final Map.Entry<Column, BiConsumer<Column, RowVisitor>> value : this.values.entrySet()) {
			value.getValue().accept(value.getKey(), visitor);
		}
	}
}
