/*
 * Builds the column list and the trailing ORDER BY / LIMIT text of a SQL SELECT for one table.
 * Selector and result-modifier objects call back into the visit methods, and each call formats one
 * SQL fragment and appends it to one of two lists in call order. The two getters then join those
 * lists, with ", " for the selection and a single space for the modifiers. Column names are
 * wrapped in double quotes, while aliases are inserted as given.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.Column;
import de.syrazo.utilities.time.series.database.QueryExpressionVisitor;
import de.syrazo.utilities.time.series.database.ResultModifier;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visits expressions related to the selection statement part.
 */
class SQLSelectionQueryExpressionVisitor implements QueryExpressionVisitor {

    private static final Logger LOGGER = LoggerFactory.getLogger(SQLSelectionQueryExpressionVisitor.class);

    /**
     * The first placeholder takes the already quoted column name and the second takes the
     * selector's own name as an unquoted alias, so a count on column value named n gives
     * count("value") as n.
     */
    private static final String COUNT_PATTERN = "count(%s) as %s";
    private static final String MIN_PATTERN = "min(%s) as %s";
    private static final String MAX_PATTERN = "max(%s) as %s";
    /**
     * The order is inserted through its string form, for example ORDER BY "time" DESC when that
     * form is DESC.
     */
    private static final String ORDER_BY_PATTERN = "ORDER BY %s %s";
    private static final String LIMIT_PATTERN = "LIMIT %s";

    private static final String SELECTION_SEPARATOR = ", ";
    /**
     * Wraps a name in double quotes, the SQL form of a delimited identifier, so time becomes
     * "time".
     */
    private static final String COLUMN_NAME_ESCAPE_PATTERN = "\"%s\"";

    private final Collection<String> selectors = new ArrayList<String>();
    /**
     * Fragments are joined in visit order, so an order-by must be visited before a limit to
     * produce ORDER BY ... LIMIT ... in that sequence.
     */
    private final Collection<String> resultModifiers = new ArrayList<String>();
    private final Table correspondingTable;

    /**
     *
     * @param table correspondingTable Table.
     */
    public SQLSelectionQueryExpressionVisitor(Table table) {
        // A null table fails here with NullPointerException from Validate rather than later, when
        // the columns are read.
        correspondingTable = Validate.notNull(table, "table must not be null");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitSelector(Selector.CountSelector selector) {
        selectors.add(String.format(COUNT_PATTERN, escapeColumnName(selector.getColumn().getName()), selector.getName()));
        LOGGER.trace("Count selector '{}' visited.", selector);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void visitSelector(Selector.MinSelector selector) {
        selectors.add(String.format(MIN_PATTERN, escapeColumnName(selector.getColumn().getName()), selector.getName()));
        LOGGER.trace("MinSelector '{}' visited.", selector);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void visitSelector(Selector.MaxSelector selector) {
        selectors.add(String.format(MAX_PATTERN, escapeColumnName(selector.getColumn().getName()), selector.getName()));
        LOGGER.trace("MaxSelector '{}' visited.", selector);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void visitResultModifier(ResultModifier.OrderByModifier modifier) {
        resultModifiers.add(String.format(ORDER_BY_PATTERN, escapeColumnName(modifier.getColumn().getName()), modifier.getOrder()));
        LOGGER.trace("OrderByModifier '{}' ({}) visited.", modifier, modifier.getOrder());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void visitResultModifier(ResultModifier.LimitModifier limitModifier) {
        final int numRows = limitModifier.getNumRows();
        resultModifiers.add(String.format(LIMIT_PATTERN, numRows));
        LOGGER.trace("LimitModifier '{}' ({}) visited.", limitModifier, numRows);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void visitSelector(Selector.ColumnSelector columnSelector) {
        // Uses the selector's own name, quoted, with no alias.
        selectors.add(escapeColumnName(columnSelector.getName()));
        LOGGER.trace("ColumnSelector '{}' visited.", columnSelector);
    }

    /**
     * @return Creates the selector statement.
     */
    public final String getSelectorStatementPart() {
        final StringBuilder queryBuilder = new StringBuilder();

        // select * is replaced by select colName1, colName2, ...
        if (selectors.isEmpty()) {
            // With no selector visited, every column of the table is written into the selectors
            // list itself. Later calls, and selectors visited afterwards, therefore see these
            // columns as if they had been selected.
            for (final Column column : correspondingTable.getColumns()) {
                selectors.add(escapeColumnName(column.getName()));
            }
            LOGGER.trace("No column selected. Explicitly selecting every column from the table.");
        }

        // For the fragments count("v") as n and "t", this yields count("v") as n, "t".
        createMultiValueString(queryBuilder, selectors, SELECTION_SEPARATOR);

        return queryBuilder.toString().trim();
    }

    /**
     * @param columnName ColumnName to escape.
     * @return The escaped string pattern.
     */
    private static String escapeColumnName(String columnName) {
        assert columnName != null : "columnName must not be null";
        return String.format(COLUMN_NAME_ESCAPE_PATTERN, columnName);
    }

    /**
     * @return The modifying statement including order by and limit.
     */
    public final String getResultModifierStatementPart() {
        final StringBuilder queryBuilder = new StringBuilder();

        // With no modifier visited, nothing is appended and the method returns an empty string.
        createMultiValueString(queryBuilder, resultModifiers, " ");

        LOGGER.trace("Returning modifying part '{}'.", queryBuilder);

        return queryBuilder.toString().trim();
    }

    /**
     * Concatenates strings with following logic: | s1 | <separator> | s2 |.
     *
     * @param queryBuilder The query builder to use as string builder.
     * @param valueCollection List of String.
     * @param valueSeparator String.
     */
    private static void createMultiValueString(StringBuilder queryBuilder, Iterable<String> valueCollection, String valueSeparator) {
        assert queryBuilder != null : "queryBuilder must not be null";
        assert valueCollection != null : "valueCollection must not be null";

        final Iterator<String> valueIterator = valueCollection.iterator();
        while (valueIterator.hasNext()) {
            queryBuilder.append(valueIterator.next());

            // The separator is written only when another value follows, so [a, b, c] with ", "
            // gives a, b, c with nothing trailing, and an empty collection leaves the builder
            // unchanged.
            if (valueIterator.hasNext()) {
                queryBuilder.append(valueSeparator);
            }
        }
    }
}
