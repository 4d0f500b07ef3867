package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@code Selector} acts as a 'SELECT' clause in an SQL query.
 * The difference here is that it can only denote a column as a
 * selector - because the SELECT is done based on <b>columns of tables</b>,
 * so it shall be possible to represent those information also on top of
 * a time series data base this framework operates with.<p>
 * Besides plain column selection, compare
 * {@code CountSelector}, {@code MinSelector} or {@code MaxSelector}.
 *
 *
 */
public abstract class Selector {

    /** The {@code Column} being selected using this {@code Selector} */
    private final Column column;
    /** The {@code Selector}'s name */
    private final String name;


    /**
     * Creates a new {@code Selector} from given arguments.
     *
     * @param columnToSelect
     *                  The column to access
     * @param selectorName
     *                  how the column may be addressed in given query
     */
    Selector(Column columnToSelect, String selectorName) {
        // Both fields are final and checked here, so getColumn() and getName() never return null.
        this.column = Validate.notNull(columnToSelect, "columnToSelect must not be null");
        // Only null is rejected. The name need not match the column's own name:
        // QueryExpression.select(Column...) passes the column name, while other callers in the
        // package may choose any alias.
        this.name = Validate.notNull(selectorName, "selectorName must not be null");
    }


    /**
     * Getter for the {@code Column} instance for statements using a {@code Selector}
     * to get data out of columns of a specific time series database.
     *
     * @return  the {@code Column} instance
     */
    public final Column getColumn() {
        return column;
    }


    /**
     * Refer to this {@code Selector} by the name you set upon instantiating.
     *
     * @return  the name you set
     */
    public final String getName() {
        return name;
    }


    /**
     * Invoke this method to let a {@link SelectorVisitor} visit this
     * {@code Selector}.
     */
    public abstract void accept(SelectorVisitor visitor);



    /**
     * The {@code ColumnSelector} represents the selection of a {@code Column} <b>by itself</b>,
     * so only as means of SELECT operator (meaning: works the same as SELECTing
     * "ts, x, y, z" in a usual SQL statement).
     *
     */
    public static class ColumnSelector extends Selector {

        /** The logger for this class */
        private static final Logger SELECTOR_LOGGER = LoggerFactory.getLogger(ColumnSelector.class);


        /**
         * Creates a new {@code ColumnSelector} from given arguments.
         *
         * @param columnToSelect
         *            the column to select for this SELECT operation
         * @param selectorName
         *            name for target variable in SELECT Statement
         */
        ColumnSelector(Column columnToSelect, String selectorName) {
            // Package-private like the base constructor, so selectors are created only inside this
            // package.
            super(columnToSelect, selectorName);
        }


        /**
         * Invoke this method to let a {@link SelectorVisitor} visit this
         * {@code ColumnSelector}.
         */
        @Override
        public final void accept(SelectorVisitor visitor) {
            // A null visitor fails here with this message, before visitSelector is reached.
            Validate.notNull(visitor, "visitor must not be null");
            // Each subclass makes this call itself so that this has the subclass's static type,
            // which selects a matching visitSelector overload at compile time if the visitor
            // declares one.
            visitor.visitSelector(this);
            // Logged only after the visit returns normally.
            SELECTOR_LOGGER.trace("ColumnSelector '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * String representation of this specific {@link Selector} instance showing its name.
         */
        @Override
        public final String toString() {
            // Used in the trace logs. A selector named ts prints as ColumnSelector(ts).
            return "ColumnSelector(" + getName() + ")";
        }

    }



    /**
     * A {@code CountSelector} is a SELECT modifier.
     * Here the SELECT is modified so it'll return you the number of items actually
     * SELECTed when there is a structure like "SELECT COUNT ts, x, y, z".
     *
     */
    public static class CountSelector extends Selector {

        /** The logger for this class */
        private static final Logger SELECTOR_LOGGER = LoggerFactory.getLogger(CountSelector.class);


        /**
         * Creates a new {@code CountSelector} from given arguments.
         *
         * @param columnToSelect
         *            the column to select for this SELECT operation
         * @param selectorName
         *            name for target variable in SELECT Statement
         */
        CountSelector(Column columnToSelect, String selectorName) {
            // The counted column is given here. Counting itself is left to whatever visitor
            // handles this selector.
            super(columnToSelect, selectorName);
        }


        /**
         * Invoke this method to let a {@link SelectorVisitor} visit this
         * {@code CountSelector}.
         */
        @Override
        public final void accept(SelectorVisitor visitor) {
            // A null visitor fails here, before visitSelector is reached.
            Validate.notNull(visitor, "visitor must not be null");
            // Called from this subclass so the call site sees CountSelector as the static type of
            // this.
            visitor.visitSelector(this);
            SELECTOR_LOGGER.trace("CountSelector '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * String representation of this specific {@link Selector} instance showing its name.
         */
        @Override
        public final String toString() {
            // A selector named x prints as CountSelector(x).
            return "CountSelector(" + getName() + ")";
        }

    }



    /**
     * A {@code MinSelector} can be applied upon a selection of timestamped numerics as to
     * return you only the minimum value from all rows in the {@link Column} it's been applied to.
     *
     */
    public static class MinSelector extends Selector {

        /** The logger for this class */
        private static final Logger SELECTOR_LOGGER = LoggerFactory.getLogger(MinSelector.class);


        /**
         * Creates a new {@code MinSelector} from given arguments.
         *
         * @param columnToSelect
         *            the column to select for this SELECT operation
         * @param selectorName
         *            name for target variable in SELECT Statement
         */
        MinSelector(Column columnToSelect, String selectorName) {
            // Any column may be given here. Nothing in this class checks that it is numeric.
            super(columnToSelect, selectorName);
        }


        /**
         * Invoke this method to let a {@link SelectorVisitor} visit this
         * {@code MinSelector}.
         */
        @Override
        public final void accept(SelectorVisitor visitor) {
            // A null visitor fails here, before visitSelector is reached.
            Validate.notNull(visitor, "visitor must not be null");
            // Called from this subclass so the call site sees MinSelector as the static type of
            // this.
            visitor.visitSelector(this);
            SELECTOR_LOGGER.trace("MinSelector '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * String representation of this specific {@link Selector} instance showing its name.
         */
        @Override
        public final String toString() {
            // A selector named y prints as MinSelector(y).
            return "MinSelector(" + getName() + ")";
        }

    }



    /**
     * A {@code MaxSelector} can be applied upon a selection of timestamped numerics as to
     * return you only the maximum value from all rows in the {@link Column} it's been applied to.
     *
     */
    public static class MaxSelector extends Selector {

        /** The logger for this class */
        private static final Logger SELECTOR_LOGGER = LoggerFactory.getLogger(MaxSelector.class);


        /**
         * Creates a new {@code MaxSelector} from given arguments.
         *
         * @param columnToSelect
         *            the column to select for this SELECT operation
         * @param selectorName
         *            name for target variable in SELECT Statement
         */
        MaxSelector(Column columnToSelect, String selectorName) {
            // Any column may be given here. Nothing in this class checks that it is numeric.
            super(columnToSelect, selectorName);
        }


        /**
         * Invoke this method to let a {@link SelectorVisitor} visit this
         * {@code MaxSelector}.
         */
        @Override
        public final void accept(SelectorVisitor visitor) {
            // A null visitor fails here, before visitSelector is reached.
            Validate.notNull(visitor, "visitor must not be null");
            // Called from this subclass so the call site sees MaxSelector as the static type of
            // this.
            visitor.visitSelector(this);
            SELECTOR_LOGGER.trace("MaxSelector '{}' visited by visitor '{}'.", this, visitor);
        }


        /**
         * String representation of this specific {@link Selector} instance showing its name.
         */
        @Override
        public final String toString() {
            // A selector named z prints as MaxSelector(z).
            return "MaxSelector(" + getName() + ")";
        }

    }

}
