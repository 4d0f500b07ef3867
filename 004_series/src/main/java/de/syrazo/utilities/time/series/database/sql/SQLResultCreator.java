/*
 * Turns a JDBC ResultSet into an SQLResult in one pass, run entirely from the constructor behind
 * the static createResult. It first counts the rows and then visits each requested selector.
 * Column selectors dispatch to the typed visit methods, which add a result array sized to the row
 * count and remember its 1-based column index, while count, min and max selectors read one long
 * from the first row. Finally it walks every row and lets each remembered column copy its cell.
 * The result set must be scrollable, since the cursor is moved to the last row and back.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.DoubleColumn;
import de.syrazo.utilities.time.series.database.IntColumn;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.SelectorVisitor;
import de.syrazo.utilities.time.series.database.StringColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SQLResultCreator implements SelectorVisitor, Column.ColumnVisitor {
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLResultCreator.class);

	/**
	 * Filled during construction and handed out by createResult; the creator itself is not kept.
	 */
	private final SQLResult result = new SQLResult();
	private final ResultSet jdbcResultSet;
	private final int numRows;
	/**
	 * Pairs each result array with its column index so the row loop needs no name lookups.
	 */
	private final Map<SQLResultColumn, Integer> columnIndexCache;

	public static Result createResult(final Collection<Selector> selectors, final ResultSet resultSet) throws SQLException {
		Validate.notNull(selectors, "selectors must not be null");
		Validate.notNull(resultSet, "resultSet must not be null");

		final SQLResultCreator sqlResultCreator = new SQLResultCreator(selectors, resultSet);

		LOGGER.trace("Created result for result set '{}'.", resultSet);

		// All work happened in the constructor, so the result is complete here.
		return sqlResultCreator.result;
	}

	private SQLResultCreator(final Collection<Selector> selectors, final ResultSet resultSet) throws SQLException {
		this.jdbcResultSet = Validate.notNull(resultSet, "resultSet must not be null");

		this.columnIndexCache = new HashMap<>(selectors.size());

		// the row number of the last row is the number of rows
		resultSet.last();
		// For an empty result set there is no last row and getRow returns 0, so every column array
		// gets length 0.
		this.numRows = resultSet.getRow();
		// Rewinding before the selectors are visited lets addSelectorResult see an unpositioned
		// cursor and move to the first row.
		resultSet.beforeFirst();

		// numRows must already be known here, because the visit methods size each array with it.
		for (final Selector selector : selectors) {
			selector.accept(this);
		}

		// Aggregate selectors may have moved the cursor to the first row; rewinding again makes
		// next() start at row 1 so no row is skipped.
		resultSet.beforeFirst();

		while (resultSet.next()) {
			// Each row is offered to each selected column, which writes into slot getRow() - 1.
			for (final Map.Entry<SQLResultColumn, Integer> entry : this.columnIndexCache.entrySet()) {
				entry.getKey().visitResultSet(entry.getValue(), resultSet);
			}
		}
	}

	@Override
	public void visitSelector(final Selector.ColumnSelector selector) {
		Validate.notNull(selector, "selector must not be null");

		// Column.accept calls back the visit overload for the column's concrete type.
		selector.getColumn().accept(this);

		LOGGER.trace("Visited column selector '{}'", selector);
	}

	@Override
	public void visitSelector(final Selector.CountSelector selector) {
		Validate.notNull(selector, "selector must not be null");

		addSelectorResult(selector);

		LOGGER.trace("Visited count selector '{}'", selector);
	}

	@Override
	public void visitSelector(final Selector.MinSelector selector) {
		Validate.notNull(selector, "selector must not be null");

		addSelectorResult(selector);

		LOGGER.trace("Visited min selector '{}'", selector);
	}

	@Override
	public void visitSelector(final Selector.MaxSelector selector) {
		Validate.notNull(selector, "selector must not be null");

		addSelectorResult(selector);

		LOGGER.trace("Visited max selector '{}'", selector);
	}

	private void addSelectorResult(final Selector selector) {
		assert selector != null : "selector must not be null";

		try {
			// The aggregate is read from the first row; once an earlier aggregate has moved the
			// cursor there, it is left in place.
			if (this.jdbcResultSet.isBeforeFirst() || this.jdbcResultSet.isAfterLast()) {
				this.jdbcResultSet.first();
			}

			result.setSelectorResult(selector, this.jdbcResultSet.getLong(selector.getName()));
		} catch (final SQLException e) {
			LOGGER.error("Unable to retrieve result for selector '{}': {}", selector.getName(), e.getMessage());
		}
	}

	@Override
	public void visit(final BooleanColumn column) {
		Validate.notNull(column, "column must not be null");

		// addColumn returns the holder that the row loop fills later; the column name is resolved
		// to its index once, here.
		this.columnIndexCache.put(this.result.addColumn(column, this.numRows), getColumnIndex(column.getName()));

		LOGGER.trace("Visited boolean column '{}'", column);
	}

	@Override
	public void visit(final IntColumn column) {
		Validate.notNull(column, "column must not be null");

		this.columnIndexCache.put(this.result.addColumn(column, this.numRows), getColumnIndex(column.getName()));

		LOGGER.trace("Visited int column '{}'", column);
	}

	@Override
	public void visit(final DoubleColumn column) {
		Validate.notNull(column, "column must not be null");

		this.columnIndexCache.put(this.result.addColumn(column, this.numRows), getColumnIndex(column.getName()));

		LOGGER.trace("Visited double column '{}'", column);
	}

	@Override
	public void visit(final LongColumn column) {
		Validate.notNull(column, "column must not be null");

		this.columnIndexCache.put(this.result.addColumn(column, this.numRows), getColumnIndex(column.getName()));

		LOGGER.trace("Visited long column '{}'", column);
	}

	@Override
	public void visit(final StringColumn column) {
		Validate.notNull(column, "column must not be null");

		this.columnIndexCache.put(this.result.addColumn(column, this.numRows), getColumnIndex(column.getName()));

		LOGGER.trace("Visited string column '{}'", column);
	}

	private int getColumnIndex(final String name) {
		assert name != null : "name must not be null";

		try {
			// findColumn returns the 1-based index for a column label; an unknown name is rethrown
			// as an unchecked IllegalStateException, so unlike an aggregate failure it aborts
			// createResult.
			return this.jdbcResultSet.findColumn(name);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
