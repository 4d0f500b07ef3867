/*
 * Holds the values of one selected column as a fixed-size typed array and fills it from a JDBC
 * ResultSet one row at a time. Each nested class wraps a boolean, int, double, String or long
 * array whose length is set at construction. A reader moves the cursor and calls visitResultSet
 * once per row, and the current row number picks the array slot, so the array needs at least as
 * many slots as the result set has rows. reverse flips the array in place, and get hands out the
 * array itself rather than a copy.
 */
package de.syrazo.utilities.time.series.database.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface SQLResultColumn {
	/**
	 * Copies the value at the given 1-based column index of the cursor's current row into this
	 * column's slot for that row; the cursor must stand on a row.
	 */
	void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException;

	/**
	 * Flips the stored values in place so the last row comes first.
	 */
	void reverse();

	class SQLBooleanColumn implements SQLResultColumn {
		private static final Logger COLUMN_LOGGER = LoggerFactory.getLogger(SQLResultColumn.SQLBooleanColumn.class);

		/**
		 * Entries stay false for rows that were never visited.
		 */
		private final boolean[] values;

		public SQLBooleanColumn(final int size) {
			// Zero is allowed and gives an empty array, matching a query that returned no rows.
			Validate.isTrue(size >= 0, "size must be >= 0", size);

			this.values = new boolean[size];
		}

		public final boolean[] get() {
			return values;
		}

		@Override
		public final void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException {
			Validate.notNull(resultSet, "resultSet must not be null");
			Validate.isTrue(columnIndex > 0, "columnIndex must be > 0", columnIndex);

			// JDBC numbers rows from 1 and reports 0 when the cursor is on no row, so row 1 goes
			// to slot 0 and row 3 to slot 2; with no current row the index would be -1 and the
			// write throws ArrayIndexOutOfBoundsException.
			final int row = resultSet.getRow();

			// getBoolean yields false for SQL NULL, so a null cell and a stored false look the
			// same here.
			this.values[row - 1] = resultSet.getBoolean(columnIndex);

			COLUMN_LOGGER.trace("Visited line {} of result set '{}' (boolean).", row, resultSet);
		}

		@Override
		public final void reverse() {
			// ArrayUtils.reverse swaps elements in place, so no new array is made and references
			// already returned by get see the new order.
			ArrayUtils.reverse(this.values);

			COLUMN_LOGGER.trace("Reversed values of SQLBooleanColumn '{}'.", this);
		}
	}

	class SQLIntColumn implements SQLResultColumn {
		private static final Logger COLUMN_LOGGER = LoggerFactory.getLogger(SQLResultColumn.SQLIntColumn.class);

		private final int[] values;

		public SQLIntColumn(final int size) {
			Validate.isTrue(size >= 0, "size must be >= 0", size);

			this.values = new int[size];
		}

		public final int[] get() {
			return this.values;
		}

		@Override
		public final void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException {
			Validate.notNull(resultSet, "resultSet must not be null");
			Validate.isTrue(columnIndex > 0, "columnIndex must be > 0", columnIndex);

			final int row = resultSet.getRow();

			// As with the other primitive columns, an SQL NULL is read as 0.
			this.values[row - 1] = resultSet.getInt(columnIndex);

			COLUMN_LOGGER.trace("Visited line {} of result set '{}' (integer).", row, resultSet);
		}

		@Override
		public final void reverse() {
			ArrayUtils.reverse(this.values);

			COLUMN_LOGGER.trace("Reversed values of SQLIntColumn '{}'.", this);
		}
	}

	class SQLDoubleColumn implements SQLResultColumn {
		private static final Logger COLUMN_LOGGER = LoggerFactory.getLogger(SQLResultColumn.SQLDoubleColumn.class);

		private final double[] values;

		public SQLDoubleColumn(final int size) {
			Validate.isTrue(size >= 0, "size must be >= 0", size);

			this.values = new double[size];
		}

		public final double[] get() {
			return this.values;
		}

		@Override
		public final void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException {
			Validate.notNull(resultSet, "resultSet must not be null");
			Validate.isTrue(columnIndex > 0, "columnIndex must be > 0", columnIndex);

			final int row = resultSet.getRow();

			// SQL NULL arrives as 0.0.
			this.values[row - 1] = resultSet.getDouble(columnIndex);

			COLUMN_LOGGER.trace("Visited line {} of result set '{}' (double).", row, resultSet);
		}

		@Override
		public final void reverse() {
			ArrayUtils.reverse(this.values);

			COLUMN_LOGGER.trace("Reversed values of SQLDoubleColumn '{}'.", this);
		}
	}

	class SQLStringColumn implements SQLResultColumn {
		private static final Logger COLUMN_LOGGER = LoggerFactory.getLogger(SQLResultColumn.SQLStringColumn.class);

		/**
		 * Slots that were never visited stay null.
		 */
		private final String[] values;

		public SQLStringColumn(final int size) {
			Validate.isTrue(size >= 0, "size must be >= 0", size);

			this.values = new String[size];
		}

		public final String[] get() {
			return this.values;
		}

		@Override
		public final void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException {
			Validate.notNull(resultSet, "resultSet must not be null");
			Validate.isTrue(columnIndex > 0, "columnIndex must be > 0", columnIndex);

			final int row = resultSet.getRow();

			// Unlike the primitive columns, an SQL NULL cell is kept as null here.
			this.values[row - 1] = resultSet.getString(columnIndex);

			COLUMN_LOGGER.trace("Visited line {} of result set '{}' (String).", row, resultSet);
		}

		@Override
		public final void reverse() {
			ArrayUtils.reverse(this.values);

			COLUMN_LOGGER.trace("Reversed values of SQLStringColumn '{}'.", this);
		}
	}

	class SQLLongColumn implements SQLResultColumn {
		private static final Logger COLUMN_LOGGER = LoggerFactory.getLogger(SQLResultColumn.SQLLongColumn.class);

		private final long[] values;

		public SQLLongColumn(final int size) {
			Validate.isTrue(size >= 0, "size must be >= 0", size);

			this.values = new long[size];
		}

		public final long[] get() {
			return this.values;
		}

		@Override
		public final void visitResultSet(final int columnIndex, final ResultSet resultSet) throws SQLException {
			Validate.notNull(resultSet, "resultSet must not be null");
			Validate.isTrue(columnIndex > 0, "columnIndex must be > 0", columnIndex);

			final int row = resultSet.getRow();

			// SQL NULL arrives as 0, the same as a stored zero.
			this.values[row - 1] = resultSet.getLong(columnIndex);

			COLUMN_LOGGER.trace("Visited line {} of result set '{}' (long).", row, resultSet);
		}

		@Override
		public final void reverse() {
			ArrayUtils.reverse(this.values);

			COLUMN_LOGGER.trace("Reversed values of SQLLongColumn '{}'.", this);
		}
	}
}
