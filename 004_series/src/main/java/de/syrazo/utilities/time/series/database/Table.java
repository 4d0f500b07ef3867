package de.syrazo.utilities.time.series.database;

import java.util.Collection;

/**
 * A table of a {@link Database} with a fixed set of columns.
 */
public interface Table {

	void create() throws QueryException;

	void drop() throws QueryException;

	Result query(QueryExpression expression) throws QueryException;

	/**
	 * Runs the query and hands every result row to the aggregator.
	 */
	void reduce(ResultAggregator aggregator, QueryExpression expression) throws QueryException;

	void insert(InsertExpression expression) throws QueryException;

	void delete(DeleteExpression expression) throws QueryException;

	String getTableName();

	Collection<Column> getColumns();
}
