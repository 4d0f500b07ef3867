package de.syrazo.utilities.time.series.database;

/**
 * Visits the selectors and the result modifiers of a {@link QueryExpression}.
 */
public interface QueryExpressionVisitor extends SelectorVisitor {

	void visitResultModifier(ResultModifier.OrderByModifier modifier);

	void visitResultModifier(ResultModifier.LimitModifier modifier);
}
