/*
 * Collects the outcome of one SQL query in memory. It holds single long values for aggregate
 * selectors and one typed array per selected column, with a separate map for each value type.
 * Callers fill it by calling addColumn for each column with the final row count and writing into
 * the returned SQLResultColumn, and by calling setSelectorResult for aggregates. Readers then look
 * values up with the get overloads. Each map is created on its first insert, so a null map means
 * nothing of that type was added, and reverse flips every column array in place while leaving
 * selector values unchanged.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.DoubleColumn;
import de.syrazo.utilities.time.series.database.IntColumn;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.StringColumn;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SQLResult implements Result {
	private static final Logger LOGGER = LoggerFactory.getLogger(SQLResult.class);

	/**
	 * Aggregate values keyed by selector; stays null until the first setSelectorResult call.
	 */
	private Map<Selector, Long> selectorResults = null;

	/**
	 * One map per value type lets each get overload return a primitive array of the right type
	 * without casting; like selectorResults, each map stays null until its first addColumn.
	 */
	private Map<Column, SQLResultColumn.SQLBooleanColumn> booleanResults = null;
	private Map<Column, SQLResultColumn.SQLIntColumn> integerResults = null;
	private Map<Column, SQLResultColumn.SQLDoubleColumn> doubleResults = null;
	private Map<Column, SQLResultColumn.SQLLongColumn> longResults = null;
	private Map<Column, SQLResultColumn.SQLStringColumn> stringResults = null;

	public final void setSelectorResult(final Selector selector, final long result) {
		Validate.notNull(selector, "selector must not be null");

		// Created on first use, so a result without aggregates carries no map at all; the initial
		// capacity of 1 fits a single entry.
		if (this.selectorResults == null) {
			this.selectorResults = new HashMap<>(1);
		}

		// A selector equal to one already stored overwrites the earlier value.
		this.selectorResults.put(selector, result);

		LOGGER.trace("Value of single value selector '{}' set to '{}'.", selector, result);
	}

	@Override
	public final long get(final Selector selector) {
		Validate.notNull(selector, "selector must not be null");

		// Throws IllegalArgumentException when no value was stored for this selector, including
		// when no selector result was set at all.
		return getValueOrFail(this.selectorResults, selector);
	}

	public final SQLResultColumn addColumn(final BooleanColumn column, final int numRows) {
		Validate.notNull(column, "column must not be null");
		Validate.isTrue(numRows >= 0, "numRows must be >= 0", numRows);

		// The array gets exactly numRows slots up front; entries keep their default (false) until
		// the caller fills them through the returned column.
		final SQLResultColumn.SQLBooleanColumn resultColumn = new SQLResultColumn.SQLBooleanColumn(numRows);

		if (this.booleanResults == null) {
			this.booleanResults = new HashMap<>(1);
		}

		// A column equal to one already added replaces the earlier result column, so later get
		// calls return the newer array.
		this.booleanResults.put(column, resultColumn);

		LOGGER.trace("Added boolean result column of length '{}' for column '{}'.", numRows, column);

		return resultColumn;
	}

	@Override
	public final boolean[] get(final BooleanColumn column) {
		Validate.notNull(column, "column must not be null");

		// Returns the column's own array, not a copy, so a later reverse call also changes the
		// array a caller already holds.
		return getValueOrFail(this.booleanResults, column).get();
	}

	public final SQLResultColumn addColumn(final IntColumn column, final int numRows) {
		Validate.notNull(column, "column must not be null");
		Validate.isTrue(numRows >= 0, "numRows must be >= 0", numRows);

		final SQLResultColumn.SQLIntColumn resultColumn = new SQLResultColumn.SQLIntColumn(numRows);

		if (this.integerResults == null) {
			this.integerResults = new HashMap<>(1);
		}

		this.integerResults.put(column, resultColumn);

		LOGGER.trace("Added integer result column of length '{}' for column '{}'.", numRows, column);

		return resultColumn;
	}

	@Override
	public final int[] get(final IntColumn column) {
		Validate.notNull(column, "column must not be null");

		return getValueOrFail(this.integerResults, column).get();
	}

	public final SQLResultColumn addColumn(final DoubleColumn column, final int numRows) {
		Validate.notNull(column, "column must not be null");
		Validate.isTrue(numRows >= 0, "numRows must be >= 0", numRows);

		final SQLResultColumn.SQLDoubleColumn resultColumn = new SQLResultColumn.SQLDoubleColumn(numRows);

		if (this.doubleResults == null) {
			this.doubleResults = new HashMap<>(1);
		}

		this.doubleResults.put(column, resultColumn);

		LOGGER.trace("Added double result column of length '{}' for column '{}'.", numRows, column);

		return resultColumn;
	}

	@Override
	public final double[] get(final DoubleColumn column) {
		Validate.notNull(column, "column must not be null");

		return getValueOrFail(this.doubleResults, column).get();
	}

	public final SQLResultColumn addColumn(final LongColumn column, final int numRows) {
		Validate.notNull(column, "column must not be null");
		Validate.isTrue(numRows >= 0, "numRows must be >= 0", numRows);

		final SQLResultColumn.SQLLongColumn resultColumn = new SQLResultColumn.SQLLongColumn(numRows);

		if (this.longResults == null) {
			this.longResults = new HashMap<>(1);
		}

		this.longResults.put(column, resultColumn);

		LOGGER.trace("Added long result column of length '{}' for column '{}'.", numRows, column);

		return resultColumn;
	}

	@Override
	public final long[] get(final LongColumn column) {
		Validate.notNull(column, "column must not be null");

		return getValueOrFail(this.longResults, column).get();
	}

	public final SQLResultColumn addColumn(final StringColumn column, final int numRows) {
		Validate.notNull(column, "column must not be null");
		Validate.isTrue(numRows >= 0, "numRows must be >= 0", numRows);

		final SQLResultColumn.SQLStringColumn resultColumn = new SQLResultColumn.SQLStringColumn(numRows);

		if (this.stringResults == null) {
			this.stringResults = new HashMap<>(1);
		}

		this.stringResults.put(column, resultColumn);

		LOGGER.trace("Added string result column of length '{}' for column '{}'.", numRows, column);

		return resultColumn;
	}

	@Override
	public final String[] get(final StringColumn column) {
		Validate.notNull(column, "column must not be null");

		return getValueOrFail(this.stringResults, column).get();
	}

	@Override
	public final void reverse() {
		// A map that is still null because no column of that type was added is skipped by
		// reverseColumn. For example, an int column holding [1, 2, 3] holds [3, 2, 1] afterwards.
		reverseColumn(this.booleanResults);
		reverseColumn(this.integerResults);
		reverseColumn(this.doubleResults);
		reverseColumn(this.longResults);
		reverseColumn(this.stringResults);

		LOGGER.trace("Result columns of SQLResult '{}' reversed.", this);
	}

	private static void reverseColumn(final Map<?, ? extends SQLResultColumn> resultColumnMap) {
		if (resultColumnMap == null) {
			return;
		}

		for (final SQLResultColumn column : resultColumnMap.values()) {
			column.reverse();
		}
	}

	/**
	 * Shared lookup for all get overloads: a null map and a missing key both mean the key was
	 * never added, and both give the same IllegalArgumentException message.
	 */
	private static <S, T> T getValueOrFail(final Map<S, T> source, final S key) {
		// Only checked when assertions are enabled; every caller has already validated the key
		// with Validate.notNull.
		assert key != null : "key must not be null";

		if (source == null) {
			throw new IllegalArgumentException(key + " was not part of the query and therefore not among the results.");
		}

		final T result = source.get(key);

		if (result != null) {
			return result;
		}

		throw new IllegalArgumentException(key + " was not part of the query and therefore not among the results.");
	}
}
