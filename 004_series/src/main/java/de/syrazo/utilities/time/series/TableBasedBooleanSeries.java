package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Columns;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.QueryException;
import de.syrazo.utilities.time.series.database.Result;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * A {@link de.syrazo.utilities.time.series.TimeSeries.BooleanTimeSeries} which uses a
 * {@link de.syrazo.utilities.time.series.database.Table} to store the data in a {@link de.syrazo.utilities.time.series.database.Database}.
 */
class TableBasedBooleanSeries extends TableBasedSeries<DataEntries.BooleanEntry> implements TimeSeries.BooleanTimeSeries {

  /**
   * Every boolean series uses this same column name next to the timestamp column.
   */
  private static final BooleanColumn VALUE_COLUMN = Columns.booleanColumn("value");

  /**
   * Constructs a {@link de.syrazo.utilities.time.series.TableBasedSeries}.
   *
   * @param seriesName    the name of the series, which must be a valid table name
   * @param database      the database where the series will be stored
   * @param numMaxResults the maximum number of elements, which will be stored in the series and returned in a query
   * @throws QueryException if the table of the series will not have a valid schema or will not exist
   */
  public TableBasedBooleanSeries(final String seriesName, final Database database, final int numMaxResults) throws QueryException {
    super(seriesName, database, VALUE_COLUMN, numMaxResults);
  }

  @Override
  public final void add(final DataEntries.BooleanEntry dataEntry) throws QueryException {
    Validate.notNull(dataEntry, "dataEntry must not be null");
    // This delegates so that the timestamp check lives in one place.
    add(dataEntry.getTimestamp(), dataEntry.getValue());
  }

  @Override
  public final void add(final long timestamp, final boolean value) throws QueryException {
    // Zero is accepted. A negative timestamp throws IllegalArgumentException before anything is
    // written.
    Validate.isTrue(timestamp >= 0, "timestamp must be >= 0", timestamp);
    final InsertExpression insertExpression = super.createInsertExpression();
    insertExpression.createRow()
      .setValue(getTimestampColumn(), timestamp)
      .setValue(VALUE_COLUMN, value);
    insertExpression.execute();
  }

  @Override
  public final void remove(final DataEntries.BooleanEntry dataEntry) throws QueryException {
    Validate.notNull(dataEntry, "dataEntry must not be null");
    final long timestamp = dataEntry.getTimestamp();
    final boolean value = dataEntry.getValue();

    // Only rows matching both timestamp and value are deleted. A row with the same timestamp but
    // another value stays.
    super.createDeleteExpression(getTimestampColumn().isEqual(timestamp).and(VALUE_COLUMN.isEqual(value))).execute();
  }

  @Override
  final List<DataEntries.BooleanEntry> createResultList(final Result queryResult) throws QueryException {
    // This is checked only when assertions are enabled.
    assert queryResult != null : "queryResult must not be null";
    try {
      return new BooleanResultList(queryResult.get(getTimestampColumn()), queryResult.get(VALUE_COLUMN));
    } catch (final OutOfMemoryError e) {
      // Building the result arrays can run out of memory. This turns that into the checked
      // QueryException that callers already handle.
      throw new QueryException(e);
    }
  }
}
