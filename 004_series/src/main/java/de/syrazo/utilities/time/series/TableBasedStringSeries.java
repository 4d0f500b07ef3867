/*
 * Implements a string-valued series: each entry is a timestamp plus a string held in a
 * length-limited string column. The public constructor names the value column after the series,
 * and the private one passes that name to the base class as the table name, so the table and its
 * value column share one name. add writes one row per call, remove deletes the rows that match
 * both timestamp and value, and reads are wrapped in a StringResultList.
 */
package de.syrazo.utilities.time.series;

import de.syrazo.utilities.time.series.DataEntries.StringEntry;
import de.syrazo.utilities.time.series.TimeSeries.StringTimeSeries;
import de.syrazo.utilities.time.series.database.Columns;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.QueryException;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.StringColumn;

import java.util.List;

import org.apache.commons.lang3.Validate;

class TableBasedStringSeries extends TableBasedSeries<StringEntry> implements StringTimeSeries {

    /**
     * Kept as a StringColumn for getMaxChars and string-typed row values, while the base class
     * holds it only as a Column.
     */
    private final StringColumn valueColumn;

    public TableBasedStringSeries(final String seriesName, final Database database, final int maxStringLength, final int numMaxResults)
            throws QueryException {
        this(database, Columns.stringColumn(seriesName, maxStringLength), numMaxResults);
    }

    private TableBasedStringSeries(final Database database, final StringColumn column, final int numMaxResults)
            throws QueryException {
        super(column.getName(), database, column, numMaxResults);
        // By this point the base constructor has already used the column for the table name and
        // value column.
        this.valueColumn = Validate.notNull(column, "column must not be null");
    }

    @Override
    public final void add(final StringEntry dataEntry) throws QueryException {
        Validate.notNull(dataEntry, "dataEntry must not be null");
        add(dataEntry.getTimestamp(), dataEntry.getValue());
    }

    @Override
    public final int getMaxStringLength() {
        return this.valueColumn.getMaxChars();
    }

    @Override
    public final void add(final long timestamp, final String value) throws QueryException {
        Validate.isTrue(timestamp >= 0, "timestamp must be >= 0", timestamp);
        InsertExpression insertExpression = super.createInsertExpression();
        // Each call inserts exactly one row with both columns set.
        insertExpression.createRow().setValue(getTimestampColumn(), timestamp).setValue(this.valueColumn, value);
        insertExpression.execute();
    }

    @Override
    public final void remove(final StringEntry dataEntry) throws QueryException {
        Validate.notNull(dataEntry, "dataEntry must not be null");
        long timestamp = dataEntry.getTimestamp();
        String value = dataEntry.getValue();
        // The constraint needs both fields to match, so other values stored at the same timestamp
        // are left in place.
        super.createDeleteExpression(getTimestampColumn().isEqual(timestamp).and(this.valueColumn.isEqual(value))).execute();
    }

    @Override
    final List<StringEntry> createResultList(final Result queryResult) throws QueryException {
        assert queryResult != null : "queryResult must not be null";
        try {
            return new StringResultList(queryResult.get(getTimestampColumn()), queryResult.get(this.valueColumn));
        } catch (OutOfMemoryError e) {
            throw new QueryException(e);
        }
    }
}
