package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.DoubleColumn;
import de.syrazo.utilities.time.series.database.IntColumn;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.StringColumn;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visitor to build columns as string representation.
 */
public class SQLColumnTranslatingVisitor implements Column.ColumnVisitor {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			SQLColumnTranslatingVisitor.class);

	/**
	 * Column names are wrapped in double quotes, the SQL delimited-identifier form. Quoted names
	 * keep their exact case and may match reserved words.
	 */
	private static final String FIELD_NAME_ESCAPE_CHARACTER = "\"";

	/** The builder used to create the string representation. */
	private final StringBuilder queryPartBuilder;

	/** Creates a new SQLColumnTranslatingVisitor instance. */
	public SQLColumnTranslatingVisitor() {
		this.queryPartBuilder = new StringBuilder();
	}

	/**
	 * Gets the string representation of all previous visited columns.
	 *
	 * @return The string representation of the previously visited columns.
	 */
	@Override
	public final String toString() {
		// The builder keeps growing across all visits and is never cleared. Use a new instance for
		// each column list.
		final String fieldList = queryPartBuilder.toString();
		LOGGER.trace("Returning field list for insert query: '{}'", fieldList);

		return fieldList;
	}

	@Override
	public final void visit(final BooleanColumn column) {
		Validate.notNull(column, "column must not be null");

		appendColumn(column, "BOOLEAN");
		LOGGER.trace("Visited boolean column '{}'.", column);
	}

	@Override
	public final void visit(final IntColumn column) {
		Validate.notNull(column, "column must not be null");

		appendColumn(column, "INTEGER");
		LOGGER.trace("Visited integer column '{}'.", column);
	}

	@Override
	public final void visit(final DoubleColumn column) {
		Validate.notNull(column, "column must not be null");

		appendColumn(column, "DOUBLE");
		LOGGER.trace("Visited double column '{}'.", column);
	}

	@Override
	public final void visit(final LongColumn column) {
		Validate.notNull(column, "column must not be null");

		appendColumn(column, "BIGINT");
		LOGGER.trace("Visited long column '{}'.", column);
	}

	@Override
	public final void visit(final StringColumn column) {
		Validate.notNull(column, "column must not be null");

		// The length comes from the column, for example maxChars 32 gives VARCHAR (32).
		appendColumn(column, String.format("VARCHAR (%s)", column.getMaxChars()));
		LOGGER.trace("Visited string column '{}'.", column);
	}

	/**
	 * Appends a visited column of the given field list, if the previous column
	 * list is not empty it gets separated by a comma.
	 *
	 * @param column The column to append.
	 * @param type The SQL type of the column.
	 */
	private void appendColumn(final Column column, final String type) {
		// A separator goes only between entries. Two visits give "a" INTEGER, "b" VARCHAR (16).
		if (queryPartBuilder.length() > 0) {
			queryPartBuilder.append(", ");
		}
		queryPartBuilder.append(FIELD_NAME_ESCAPE_CHARACTER);
		queryPartBuilder.append(column.getName());
		queryPartBuilder.append(FIELD_NAME_ESCAPE_CHARACTER);
		queryPartBuilder.append(" ");
		queryPartBuilder.append(type);
	}
}
