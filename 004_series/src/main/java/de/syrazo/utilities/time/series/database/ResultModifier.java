package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Inlines a result row modifier function, i.e. anything you may imagine that is not
 * a pure SELECT along column(s) of a database, so actually every visible transformation
 * applied to the raw, SELECTED data.This class may be used to: <ul>
 *
 * <li /> sort the resulting rows by an expression "order by {@code Column x}" <li />
 * select only {@code n} rows "limit {@code n}" </ul>
 *
 */
public interface ResultModifier {

    /**
     * Invoke this method to let a {@link QueryExpressionVisitor} visit this
     * {@code ResultModifier} with the respective result modifier function applied to
     * raw query data.
     */
    void accept(QueryExpressionVisitor visitor);


    /**
     * Represents a modifier that has no other purpose than to order the raw data in
     * rows by any of the available {@link Column} types.
     */
    static final class OrderByModifier implements ResultModifier {

        /** The logger for this class */
        private static final Logger MODIFIER_LOGGER = LoggerFactory.getLogger(OrderByModifier.class);


        /**
         * The sort order of the result rows.
         *
         */
        public enum Order {
            ASC, DESC
        }


        /** The {@code Order} being set. */
        private final Order order;
        /** The {@code Column} to sort by */
        private final Column column;


        /**
         * Creates an {@code OrderByModifier} object.
         *
         * @param col
         *            The column to sort by.
         * @param resultOrder
         *            The sort order.
         */
        OrderByModifier(Column col, Order resultOrder) {
            // Both fields are final and checked here, so getColumn() and getOrder() never return
            // null.
            this.column = Validate.notNull(col, "col must not be null");
            this.order = Validate.notNull(resultOrder, "resultOrder must not be null");
        }


        public Order getOrder() {
            return order;
        }


        /**
         * {@inheritDoc}
         *
         * @see de.syrazo.utilities.time.series.database.ResultModifier#accept(de.syrazo.utilities.time.series.database.QueryExpressionVisitor)
         */
        @Override
        public void accept(QueryExpressionVisitor visitor) {
            // There is no null check here. A null visitor throws a NullPointerException, and
            // nothing is logged.
            visitor.visitResultModifier(this);
            MODIFIER_LOGGER.trace("OrderByModifier '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * Getter for the column property
         *
         * @return {@code Column} to be ordered by
         */
        public Column getColumn() {
            return column;
        }
    }


    /**
     * Represents a limit modifier, i.e. it purposely trims the number of rows actually gathered
     * upon full data SELECT. A typical concrete example of an SQL query extended with such
     * modifier would read: <i>SELECT ts, x, y, z FROM table LIMIT 5</i>
     *
     * @see ResultModifier.OrderByModifier
     */
    final static class LimitModifier implements ResultModifier {

        /** The logger for this class */
        private static final Logger MODIFIER_LOGGER = LoggerFactory.getLogger(LimitModifier.class);

        /** The number of rows to be kept. */
        private final int numRows;


        /**
         * Creates a {@code LimitModifier} object.
         *
         * @param rows
         *            The number of rows to be kept.
         */
        LimitModifier(int rows) {
            // Checked here as well because the constructor is reachable from anywhere in the
            // package, not only from QueryExpression.limit(int). Zero is allowed and keeps no
            // rows.
            Validate.isTrue(rows >= 0, "rows must be >= 0", rows);
            this.numRows = rows;
        }


        /**
         * {@inheritDoc}
         *
         * @see de.syrazo.utilities.time.series.database.ResultModifier#accept(de.syrazo.utilities.time.series.database.QueryExpressionVisitor)
         */
        @Override
        public void accept(QueryExpressionVisitor visitor) {
            visitor.visitResultModifier(this);
            // Logged only when the visitor returned without throwing.
            MODIFIER_LOGGER.trace("LimitModifier '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * Getter for the {@code limit} property of this instance.
         *
         * @return the maximum number of rows to be returned.
         */
        public int getNumRows() {
            // Never negative, as enforced in the constructor.
            return numRows;
        }

    }

}
