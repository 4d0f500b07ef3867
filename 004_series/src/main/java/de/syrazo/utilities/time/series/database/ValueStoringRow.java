package de.syrazo.utilities.time.series.database;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a row instance for the corresponding {@link Table}.
 */
class ValueStoringRow implements Row, Column.ColumnVisitor {

	private static final Logger TYPED_ROW_LOGGER = LoggerFactory.getLogger(ValueStoringRow.class);

	/**
	 * The columns of this row. The map and each of its value holders belong to this one row and are
	 * never shared with another row.
	 */
	private final Map<Column, ColumnValue> rowColumns;

	/**
	 * Instantiates a new row with the given columns.
	 *
	 * @param columns The columns to use for this row.
	 */
	ValueStoringRow(final Collection<Column> columns) {
		Validate.notNull(columns, "columns must not be null");

		// Only the visit overloads below add entries. Columns that are equal to each other end up
		// as a single entry, and the later one replaces the earlier holder.
		rowColumns = new HashMap<>(columns.size());
		for (final Column column : columns) {
			// The column's accept dispatches to the visit overload for its own type, which stores
			// a holder of that same type.
			column.accept(this);
		}
	}

	@Override
	public final void visit(final BooleanColumn column) {
		// Each holder starts at its type's default value: false, 0, 0.0, "" or 0L. A column that
		// is never set is reported with that default.
		rowColumns.put(column, new BooleanColumnValue());
		TYPED_ROW_LOGGER.trace("TypedRow '{}' visited boolean column '{}'.", this, column);
	}

	@Override
	public final void visit(final IntColumn column) {
		rowColumns.put(column, new IntColumnValue());
		TYPED_ROW_LOGGER.trace("TypedRow '{}' visited integer column '{}'.", this, column);
	}

	@Override
	public final void visit(final DoubleColumn column) {
		rowColumns.put(column, new DoubleColumnValue());
		TYPED_ROW_LOGGER.trace("TypedRow '{}' visited double column '{}'.", this, column);
	}

	@Override
	public final void visit(final StringColumn column) {
		rowColumns.put(column, new StringColumnValue());
		TYPED_ROW_LOGGER.trace("TypedRow '{}' visited String column '{}'.", this, column);
	}

	@Override
	public final void visit(final LongColumn column) {
		rowColumns.put(column, new LongColumnValue());
		TYPED_ROW_LOGGER.trace("TypedRow '{}' visited long column '{}'.", this, column);
	}

	@Override
	public final Row setValue(final Column column, final boolean value) {
		// If the column is unknown, getColumnOrFail throws. If the holder has a different type,
		// the base ColumnValue setter throws IllegalArgumentException.
		getColumnOrFail(column).setValue(value);
		TYPED_ROW_LOGGER.trace("Value of boolean column '{}' set to '{}' on row '{}'.", column, value, this);
		return this;
	}

	@Override
	public final Row setValue(final Column column, final int value) {
		getColumnOrFail(column).setValue(value);
		TYPED_ROW_LOGGER.trace("Value of integer column '{}' set to '{}' on row '{}'.", column, value, this);
		return this;
	}

	@Override
	public final Row setValue(final Column column, final double value) {
		getColumnOrFail(column).setValue(value);
		TYPED_ROW_LOGGER.trace("Value of double column '{}' set to '{}' on row '{}'.", column, value, this);
		return this;
	}

	@Override
	public final Row setValue(final Column column, final long value) {
		getColumnOrFail(column).setValue(value);
		TYPED_ROW_LOGGER.trace("Value of long column '{}' set to '{}' on row '{}'.", column, value, this);
		return this;
	}

	@Override
	public final Row setValue(final Column column, final String value) {
		getColumnOrFail(column).setValue(value);
		TYPED_ROW_LOGGER.trace("Value of String column '{}' set to '{}' on row '{}'.", column, value, this);
		return this;
	}

	@Override
	public final void accept(final RowVisitor visitor) {
		Validate.notNull(visitor, "visitor must not be null");

		// HashMap iteration order is unspecified, so the visitor sees columns in no particular
		// order, not in constructor order. Visitors must match values by column, not by position.
		for (final Map.Entry<Column, ColumnValue> valueEntry: rowColumns.entrySet()) {
			valueEntry.getValue().accept(valueEntry.getKey(), visitor);
		}
		TYPED_ROW_LOGGER.trace("Row '{}' visited by visitor '{}'.", this, visitor);
	}

	/**
	 * Gets a {@link ColumnValue} for the given column or fails.
	 *
	 * @param column The column to search for.
	 *
	 * @return The ColumnValue for the given column.
	 */
	private ColumnValue getColumnOrFail(final Column column) {
		// The assert only runs with -ea. Without it, HashMap.get(null) returns null and
		// column.getName() below throws NullPointerException.
		assert column != null : "column must not be null";

		final ColumnValue columnValue = rowColumns.get(column);
		if (columnValue != null) {
			return columnValue;
		}

		throw new IllegalArgumentException("Column not known to the table: " + column.getName());
	}

	/**
	 * Class for handling the values of columns.
	 */
	private abstract static class ColumnValue {

		/**
		 * Sets the value of this column.
		 *
		 * @param value The new value.
		 */
		void setValue(final boolean value) {
			// Every setter rejects by default, and each subclass overrides only the overload for
			// its own type. The overload is chosen by the Java type the caller passes, with no
			// widening. For example, setValue(longColumn, 5) lands in the int setter and throws
			// "Column not of type integer"; the caller must pass 5L.
			throw new IllegalArgumentException("Column not of type boolean");
		}

		/**
		 * Sets the value of this column.
		 *
		 * @param value The new value.
		 */
		void setValue(final int value) {
			throw new IllegalArgumentException("Column not of type integer");
		}

		/**
		 * Sets the value of this column.
		 *
		 * @param value The new value.
		 */
		void setValue(final long value) {
			throw new IllegalArgumentException("Column not of type long");
		}

		/**
		 * Sets the value of this column.
		 *
		 * @param value The new value.
		 */
		void setValue(final double value) {
			throw new IllegalArgumentException("Column not of type double");
		}

		/**
		 * Sets the value of this column.
		 *
		 * @param value The new value.
		 */
		void setValue(final String value) {
			throw new IllegalArgumentException("Column not of type string");
		}

		/**
		 * Accepts the given visitor to process this value.
		 *
		 * @param column The {@link Column} this value belongs to.
		 * @param visitor The visitor.
		 */
		abstract void accept(final Column column, final RowVisitor visitor);
	}

	/**
	 * Class for handling the boolean value of a column.
	 */
	private class BooleanColumnValue extends ColumnValue {

		/** The current value of this column. */
		private boolean value = false;

		@Override
		final void setValue(final boolean newValue) {
			value = newValue;
		}

		@Override
		final void accept(final Column column, final RowVisitor visitor) {
			assert column != null : "column must not be null";
			assert visitor != null : "visitor must not be null";

			visitor.visitBooleanType(column, this.value);
		}
	}

	/**
	 * Class for handling the integer value of a column.
	 */
	private class IntColumnValue extends ColumnValue {

		/** The current value of this column. */
		private int value = 0;

		@Override
		final void setValue(final int newValue) {
			value = newValue;
		}

		@Override
		final void accept(final Column column, final RowVisitor visitor) {
			assert column != null : "column must not be null";
			assert visitor != null : "visitor must not be null";

			visitor.visitIntType(column, this.value);
		}
	}

	/**
	 * Class for handling the double value of a column.
	 */
	private class DoubleColumnValue extends ColumnValue {

		/** The current value of this column. */
		private double value = 0.0;

		@Override
		final void setValue(final double newValue) {
			value = newValue;
		}

		@Override
		final void accept(final Column column, final RowVisitor visitor) {
			assert column != null : "column must not be null";
			assert visitor != null : "visitor must not be null";

			visitor.visitDoubleType(column, this.value);
		}
	}

	/**
	 * Class for handling the string value of a column.
	 */
	private class StringColumnValue extends ColumnValue {

		/** The current value of this column. */
		private String value = "";

		@Override
		final void setValue(final String newValue) {
			// No null check is made, so a null value is stored as given and handed to the visitor.
			value = newValue;
		}

		@Override
		final void accept(final Column column, final RowVisitor visitor) {
			assert column != null : "column must not be null";
			assert visitor != null : "visitor must not be null";

			visitor.visitStringType(column, this.value);
		}
	}

	/**
	 * Class for handling the long value of a column.
	 */
	private class LongColumnValue extends ColumnValue {

		/** The current value of this column. */
		private long value = 0L;

		@Override
		final void setValue(final long newValue) {
			value = newValue;
		}

		@Override
		final void accept(final Column column, final RowVisitor visitor) {
			assert column != null : "column must not be null";
			assert visitor != null : "visitor must not be null";

			visitor.visitLongType(column, this.value);
		}
	}
}
