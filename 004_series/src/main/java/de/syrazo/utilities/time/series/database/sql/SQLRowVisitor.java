/*
 * Binds the values of one row to a prepared insert statement. As a Row.RowVisitor it receives one
 * typed callback per column value and sets that value with the matching JDBC setter. The parameter
 * position for each column comes from the SQLInsertExpressionVisitor passed in, so the statement
 * and that visitor must describe the same insert. All five setters log a failure with its stack
 * trace and rethrow it as IllegalStateException.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.Row;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SQLRowVisitor implements Row.RowVisitor {
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLRowVisitor.class);

	/**
	 * JDBC keeps parameters set on a statement in force until they are overwritten or cleared, so
	 * a value from an earlier row stays bound for any column not visited again.
	 */
	private final PreparedStatement preparedStatement;
	/**
	 * Supplies the 1-based parameter position for each column; a column must map to the same
	 * position for every row.
	 */
	private final SQLInsertExpressionVisitor insertExpressionVisitor;

	public SQLRowVisitor(final PreparedStatement statement, final SQLInsertExpressionVisitor visitor) {
		this.preparedStatement = Validate.notNull(statement, "statement must not be null");
		this.insertExpressionVisitor = Validate.notNull(visitor, "visitor must not be null");
	}

	@Override
	public final void visitBooleanType(final Column column, final boolean value) {
		// A failing setter is logged and thrown as IllegalStateException, so the row is not
		// inserted with this parameter missing; SQLTable reports it as a QueryException.
		try {
			this.preparedStatement.setBoolean(insertExpressionVisitor.getColumnIndex(column), value);
		} catch (final SQLException e) {
			LOGGER.error("Unable to set boolean value for column '{}': {}", column.getName(), e.getMessage(), e);
			throw new IllegalStateException("Unable to set boolean value for column '" + column.getName() + "'", e);
		}
	}

	@Override
	public final void visitIntType(final Column column, final int value) {
		try {
			// Same pattern as the boolean case: the parameter index comes from the insert visitor,
			// and any parameters set earlier for this row stay bound when the exception stops it.
			this.preparedStatement.setInt(insertExpressionVisitor.getColumnIndex(column), value);
		} catch (final SQLException e) {
			LOGGER.error("Unable to set int value for column '{}': {}", column.getName(), e.getMessage(), e);
			throw new IllegalStateException("Unable to set int value for column '" + column.getName() + "'", e);
		}
	}

	@Override
	public final void visitDoubleType(final Column column, final double value) {
		try {
			// The double is bound as is; no rounding or range check happens here.
			this.preparedStatement.setDouble(insertExpressionVisitor.getColumnIndex(column), value);
		} catch (final SQLException e) {
			LOGGER.error("Unable to set double value for column '{}': {}", column.getName(), e.getMessage(), e);
			throw new IllegalStateException("Unable to set double value for column '" + column.getName() + "'", e);
		}
	}

	@Override
	public final void visitStringType(final Column column, final String value) {
		try {
			// Strings are the only reference values among these callbacks, and the value reaches
			// the driver unchanged.
			this.preparedStatement.setString(insertExpressionVisitor.getColumnIndex(column), value);
		} catch (final SQLException e) {
			LOGGER.error("Unable to set string value for column '{}': {}", column.getName(), e.getMessage(), e);
			throw new IllegalStateException("Unable to set string value for column '" + column.getName() + "'", e);
		}
	}

	@Override
	public final void visitLongType(final Column column, final long value) {
		try {
			// The long goes through setLong, so large values such as timestamps in milliseconds
			// are not narrowed to int.
			this.preparedStatement.setLong(insertExpressionVisitor.getColumnIndex(column), value);
		} catch (final SQLException e) {
			LOGGER.error("Unable to set long value for column '{}': {}", column.getName(), e.getMessage(), e);
			throw new IllegalStateException("Unable to set long value for column '" + column.getName() + "'", e);
		}
	}
}
