package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.Table;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A visitor to create an SQL compatible insert expression.
 */
class SQLInsertExpressionVisitor {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			SQLInsertExpressionVisitor.class);

	/**
	 * Example: INSERT INTO "t" ("a", "b") VALUES (?, ?).
	 */
	private static final String SQL_INSERT_PATTERN = "INSERT INTO \"%s\" (%s) VALUES (%s)";

	private static final String COLUMN_SEPARATOR = ", ";

	private static final String COLUMN_VALUE_PLACEHOLDER = "?";

	/** The corresponding table. */
	private final Table table;

	/** The expression to insert. */
	private final InsertExpression expression;

	/** All column names as string representation. */
	private final String columnString;

	/** All columns together with the corresponding location in the string. */
	private final Map<Column, Integer> columnPositions;

	/**
	 * Creates an instance of this visitor with the needed parameters.
	 *
	 * @param correspondingTable The table to insert the data into.
	 * @param insertExpression The data to insert.
	 */
	public SQLInsertExpressionVisitor(final Table correspondingTable,
			final InsertExpression insertExpression) {

		this.table = Validate.notNull(correspondingTable, "correspondingTable must not be null");
		this.expression = Validate.notNull(insertExpression, "insertExpression must not be null");
		final Collection<Column> columns = this.expression.getColumns();
		// This map must exist before createColumns runs, because createColumns fills it.
		this.columnPositions = new HashMap<>(columns.size());
		this.columnString = createColumns(columns);
	}

	/**
	 * Creates a string representation of the given columns.
	 *
	 * @param columns The columns the string should represent.
	 *
	 * @return The string representation of the columns.
	 */
	private String createColumns(final Collection<Column> columns) {
		// The assert only runs with -ea. Without it, no columns give an empty string and map, and
		// getStatement then throws.
		assert columns.isEmpty() == false : "Invalid amount of columns";

		final StringBuilder builder = new StringBuilder();
		// JDBC parameter indexes start at 1. Positions follow the iteration order of getColumns,
		// which is the same order as the quoted names. So index n binds the n-th name.
		int columnIndex = 1;
		for (final Column column: columns) {
			if (builder.length() > 0) {
				builder.append(COLUMN_SEPARATOR);
			}
			builder.append("\"");
			builder.append(column.getName());
			builder.append("\"");

			// A column that appears twice keeps only its later index.
			this.columnPositions.put(column, columnIndex++);
		}
		return builder.toString();
	}

	/**
	 * Gets a statement representation of the expression.
	 *
	 * @return The expression as prepared statement.
	 */
	public final String getStatement() {
		final Collection<Column> columns = expression.getColumns();

		// The columns are read again here, and the placeholder count comes from this read.
		if (columns.isEmpty()) {
			throw new IllegalArgumentException("InsertExpression does not have any columns.");
		}

		LOGGER.trace("Prepared statement for insert expression '{}'", this.expression);
		return String.format(SQL_INSERT_PATTERN, table.getTableName(), columnString,
				createQuestionMarks(columns.size()));
	}

	/**
	 * Gets the index of the given column within the expression, converted
	 * to the use index for jdbc prepared statements. Otherwise it fails.
	 *
	 * @param column The column to search for.
	 *
	 * @return The index of the column, usable as prepared statement index.
	 */
	public final int getColumnIndex(final Column column) {
		Validate.notNull(column, "column must not be null");

		final Integer position = this.columnPositions.get(column);
		if (position != null) {
			return position;
		}

		LOGGER.error("Column '{}' not found in the used insert expression.", column.getName());
		throw new IllegalArgumentException(String.format("Column '%s' unknown.", column.getName()));
	}

	/**
	 * Creates the given amount of question marks separated by
	 * {@value #COLUMN_SEPARATOR}
	 *
	 * @param amount The amount of question marks to return.
	 *
	 * @return A list of question marks.
	 */
	private static String createQuestionMarks(final int amount) {
		// The assert only runs with -ea. Without it, an amount of 0 or less still returns a single
		// "?".
		assert amount > 0 : "Invalid amount of columns";

		final StringBuilder builder = new StringBuilder(COLUMN_VALUE_PLACEHOLDER);
		// The builder already holds one "?", so the loop adds amount - 1 more. For example, amount
		// 3 gives "?, ?, ?".
		for (int i = 1; i < amount; i++) {
			builder.append(COLUMN_SEPARATOR);
			builder.append(COLUMN_VALUE_PLACEHOLDER);
		}
		return builder.toString();
	}
}
