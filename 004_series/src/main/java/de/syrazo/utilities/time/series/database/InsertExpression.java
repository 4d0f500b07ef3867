package de.syrazo.utilities.time.series.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An insertion expression that allows to add multiple rows to a table at the same time.
 * 
 */
public final class InsertExpression {
	
	/**
	 * A logger instance for this class.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(InsertExpression.class);
	
	/**
	 * All the rows to insert.
	 */
	private final Collection<Row> rows = new ArrayList<>();
	
	/**
	 * The table rows are inserted into.
	 */
	private final Table correspondingTable;
	
	/**
	 * Creates a new insertion expression.
	 * 
	 * @param table
	 *            the table rows are inserted into
	 */
	public InsertExpression(final Table table) {
		this.correspondingTable = Validate.notNull(table, "table must not be null");
	}
	
	/**
	 * Returns all the columns of the table rows get added to.
	 * 
	 * @return the columns to insert into
	 */
	public Collection<Column> getColumns() {
		// The returned view is read-only, so callers cannot add or remove table columns through
		// it.
		return Collections.unmodifiableCollection(this.correspondingTable.getColumns());
	}

	/**
	 * Creates a new row that has all of the required columns. The row is also added to this insertion expression.
	 * 
	 * @return a new row
	 */
	public Row createRow() {
		// The row gets the table's columns as they are at creation time.
		final Row newRow = new ValueStoringRow(this.correspondingTable.getColumns());
		
		// The row is registered before it is returned, so it takes part in execute even if the
		// caller never fills it.
		this.rows.add(newRow);
		
		LOGGER.trace("Created new row on insert expression '{}'.", this);
		
		return newRow;
	}
	
	/**
	 * Returns all the rows of this expression. Does not return a copy and can be used to modify the entries of the rows, but not the collection itself.
	 * 
	 * @return the collection of rows of this expression
	 */
	public Collection<Row> getRows() {
		// This is a view of the live list, so rows created after this call also appear in a view
		// returned earlier.
		return Collections.unmodifiableCollection(this.rows);
	}
	
	/**
	 * Executes this insertion expression. All rows added so far will be inserted into the database.
	 * 
	 * @throws QueryException if this expression cannot be executed or some of the rows cannot be inserted
	 */
	public void execute() throws QueryException {
		// The row list is never cleared here, so a second execute hands the same rows to the table
		// again.
		this.correspondingTable.insert(this);
	}
}
