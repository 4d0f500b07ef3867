package de.syrazo.utilities.time.series.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a certain query on a database
 * <p>
 * A {@code QueryExpression} consists of a list of {@code Selector}s, a {@code ConstraintExpression}
 * which has to be true in order to select the current row, and a list of {@code ResultModifier}s, which define
 * further modifications of the result, such as 'order by {@code Column x}'. Call {@link #accept} for parsing the query.
 *
 */
public final class QueryExpression {

    /* The logger for this class */
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryExpression.class);

    /**
     * The {@code Selectors} of the query. Not exposed directly; {@link #getSelectors()} returns a
     * read-only view.
     */
    private final Collection<Selector> querySelectors = new ArrayList<>();

    /** The result modifiers being used in the query. */
    private final Collection<ResultModifier> resultModifiers = new ArrayList<>();

    /** The limit modifier is saved here. */
    private ResultModifier limitModifier = null;

    /** The {@code ConstraintExpression} if such has been set, {@code null} otherwise. */
    private ConstraintExpression constrain = null;


    /**
     * Gets a read-only view of the {@code selectors} which subsequently can be run through e.g. by a
     * {@link QueryExpressionVisitor} for parsing the query.
     */
    public Collection<Selector> getSelectors() {
        // This is a live view. Selectors added later through select(...) show up in it, but
        // callers cannot add or remove through it.
        return Collections.unmodifiableCollection(querySelectors);
    }


    /**
     * Adds the given {@code selectors} to the current {@code QueryExpression} s.t. the
     * current {@code QueryExpression} queries for all given {@code selectors}.
     */
    public QueryExpression select(Selector... selectors) {
        Validate.notNull(selectors, "selectors must not be null");
        // Selectors are appended in order and never deduplicated. A selector given twice is
        // visited twice.
        querySelectors.addAll(Arrays.asList(selectors));
        LOGGER.trace("Selected additional selectors '{}' in query expression '{}'.", selectors, this);
        return this;
    }

    /**
     * Adds {@code ColumnSelector}s for the given {@code columns} s.t. the query will respect all
     * given {@code columns}.
     */
    public QueryExpression select(Column... columns) {
        Validate.notNull(columns, "columns must not be null");

        // Each column is selected under its own name. A null element fails at getName(), and the
        // columns before it stay selected.
        for (Column column : columns) {
            querySelectors.add(new Selector.ColumnSelector(column, column.getName()));
        }

        LOGGER.trace("Process selection of the columns '{}'.", columns);
        return this;
    }

    /**
     * Gets the {@code ConstraintExpression} of the query, or {@code null} if none has been set.
     */
    public ConstraintExpression getConstrain() {
        return constrain;
    }

    /**
     * Tells the current query to only consider {@code ResultRow}s that satisfy the characteristic
     * of the given {@code ConstraintExpression}.
     */
    public QueryExpression constrain(ConstraintExpression expression) {
        // A second call replaces the earlier constraint. Constraints are not combined here.
        constrain = Validate.notNull(expression, "expression must not be null");
        LOGGER.trace("Query constrain set to constraint '{}'.", expression);
        return this;
    }

    /**
     * Adds the given {@code ResultModifier} to the list of result modifiers the current query will
     * respect.
     */
    public void addModifier(ResultModifier modifier) {
        Validate.notNull(modifier, "modifier must not be null");
        resultModifiers.add(modifier);
        LOGGER.trace("Result modifier '{}' added.", modifier);
    }


    /**
     * Lets {@code visitor} view the current structure of the query.
     */
    public void accept(QueryExpressionVisitor visitor) {
        Validate.notNull(visitor, "visitor must not be null");

        // The visiting order is fixed: selectors first, then result modifiers in insertion order,
        // then the limit. A visitor that emits clauses in visiting order therefore places LIMIT
        // after ORDER BY.
        for (Selector selector : querySelectors) {
            selector.accept(visitor);
        }

        for (ResultModifier resultModifier : resultModifiers) {
            resultModifier.accept(visitor);
        }

        if (limitModifier != null) {
            limitModifier.accept(visitor);
        }

        LOGGER.trace("QueryExpressionVisitor '{}' visited by visitor '{}'.", this, visitor);
    }


    /**
     * Limits the query to {@code num} rows, replacing any previously set limit. The limit is
     * visited after all other result modifiers.
     */
    public void limit(int num) {
        // 0 is accepted and asks for no rows.
        Validate.isTrue(num >= 0, "num must be >= 0", num);

        // The limit is kept apart from resultModifiers so repeated calls replace it instead of
        // stacking, and so it is always visited last.
        limitModifier = new ResultModifier.LimitModifier(num);
        LOGGER.trace("Limit of QueryExpression '{}' set to {}.", this, num);
    }

}
