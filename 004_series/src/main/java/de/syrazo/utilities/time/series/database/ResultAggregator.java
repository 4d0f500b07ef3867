package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.DataEntries;

import java.util.List;

/**
 * Aggregates the rows of a query result, one row at a time.
 */
public interface ResultAggregator extends Row.RowVisitor {

	void visit(Row row);

	List<DataEntries.AggregatedEntry> getAggregatedResults();
}
