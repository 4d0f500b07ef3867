/*
 * Has one overload for each selector kind: a plain column, or a count, minimum or maximum
 * aggregate.
 */
package de.syrazo.utilities.time.series.database;

/**
 * Visits the selectors of a query.
 */
public interface SelectorVisitor {

	void visitSelector(Selector.ColumnSelector selector);

	void visitSelector(Selector.CountSelector selector);

	void visitSelector(Selector.MinSelector selector);

	void visitSelector(Selector.MaxSelector selector);
}
