/*
 * Declares one overload for each typed column constraint and one for composed expressions, so an
 * implementation handles each kind of node in its own method; any visit may fail with
 * VisitingException.
 */
package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.database.ConstraintExpression.ColumnConstraintExpression;

/**
 * Visits the nodes of a {@link ConstraintExpression} tree.
 */
public interface ConstraintExpressionVisitor {

	void visitColumnConstraintExpression(ColumnConstraintExpression.BooleanColumnConstraintExpression expression) throws VisitingException;

	void visitColumnConstraintExpression(ColumnConstraintExpression.IntegerColumnConstraintExpression expression) throws VisitingException;

	void visitColumnConstraintExpression(ColumnConstraintExpression.LongColumnConstraintExpression expression) throws VisitingException;

	void visitColumnConstraintExpression(ColumnConstraintExpression.DoubleColumnConstraintExpression expression) throws VisitingException;

	void visitColumnConstraintExpression(ColumnConstraintExpression.StringColumnConstraintExpression expression) throws VisitingException;

	void visitComposedConstrainExpression(ConstraintExpression.ComposedConstraintExpression expression) throws VisitingException;
}
