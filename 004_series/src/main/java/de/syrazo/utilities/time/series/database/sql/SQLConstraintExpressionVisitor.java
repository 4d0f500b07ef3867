/*
 * Turns a tree of constraint expressions into an SQL condition string whose values are left as "?"
 * placeholders. Each visit method appends one string to the constraints list. A column constraint
 * adds a quoted name, operator and placeholder. A composed constraint visits each side with its
 * own fresh visitor and wraps both results in parentheses. getStatement must be called after at
 * least one visit, and it joins everything collected so far.
 */
package de.syrazo.utilities.time.series.database.sql;

import de.syrazo.utilities.time.series.database.ConstraintExpression;
import de.syrazo.utilities.time.series.database.ConstraintExpressionVisitor;
import de.syrazo.utilities.time.series.database.VisitingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates a {@link ConstraintExpression} into its string representation
 * used by the SQL database.
 */
class SQLConstraintExpressionVisitor implements ConstraintExpressionVisitor {

	private static final Logger LOGGER = LoggerFactory.getLogger(
			SQLConstraintExpressionVisitor.class);

	/**
	 * Filled with column name and operator: for column "temp" and GREATER this yields "temp" > ?,
	 * with the name in double quotes.
	 */
	private static final String SIMPLE_CONSTRAIN_PATTERN = "\"%s\" %s ?";

	/**
	 * Filled with left statement, operator and right statement. For example, "a" = ? and "b" < ?
	 * with operator X become ("a" = ? X "b" < ?), where X is the operator's string form.
	 */
	private static final String COMPOSED_CONSTRAIN_PATTERN = "(%s %s %s)";

	/** The constraints of this ConstraintExpression. */
	private final Collection<String> constraints = new ArrayList<>();

	@Override
	public final void visitColumnConstraintExpression(
			final ConstraintExpression.ColumnConstraintExpression.BooleanColumnConstraintExpression expression) {

		Validate.notNull(expression, "expression must not be null");

		// All five typed overloads differ only in the parameter type and share this one formatting
		// path.
		addColumnConstraint(expression);
	}

	@Override
	public final void visitColumnConstraintExpression(
			final ConstraintExpression.ColumnConstraintExpression.IntegerColumnConstraintExpression expression) {

		Validate.notNull(expression, "expression must not be null");

		addColumnConstraint(expression);
	}

	@Override
	public final void visitColumnConstraintExpression(
			final ConstraintExpression.ColumnConstraintExpression.LongColumnConstraintExpression expression) {

		Validate.notNull(expression, "expression must not be null");

		addColumnConstraint(expression);
	}
	@Override
	public final void visitColumnConstraintExpression(
			final ConstraintExpression.ColumnConstraintExpression.DoubleColumnConstraintExpression expression) {

		Validate.notNull(expression, "expression must not be null");

		addColumnConstraint(expression);
	}

	@Override
	public final void visitColumnConstraintExpression(
			final ConstraintExpression.ColumnConstraintExpression.StringColumnConstraintExpression expression) {

		Validate.notNull(expression, "expression must not be null");

		addColumnConstraint(expression);
	}

	/**
	 * Creates a simple column constraint and adds it to the list of constraints,
	 * which will be used to create the final constraint expression.
	 *
	 * @param expression The column constraint to add.
	 */
	private void addColumnConstraint(
			final ConstraintExpression.ColumnConstraintExpression expression) {

		assert expression != null : "expression must not be null";

		final String columnName = expression.getColumn().getName();
		final String constraintType = convertConstraintType(expression.getConstraintType());
		final String constraint = String.format(SIMPLE_CONSTRAIN_PATTERN,
				columnName, constraintType);

		// Entries keep visit order, and getStatement later joins them in that order.
		this.constraints.add(constraint);

		LOGGER.trace("Added column constraint '{}'.", constraint);
	}

	@Override
	public final void visitComposedConstrainExpression(
			final ConstraintExpression.ComposedConstraintExpression expression)
			throws VisitingException {

		Validate.notNull(expression, "expression must not be null");

		// Separate visitors keep each side's constraints out of this visitor's list, so only the
		// combined string is added here. If either side visits nothing, its getStatement throws
		// IllegalStateException.
		final SQLConstraintExpressionVisitor leftVisitor = new SQLConstraintExpressionVisitor();
		expression.getLeftExpression().accept(leftVisitor);
		final SQLConstraintExpressionVisitor rightVisitor = new SQLConstraintExpressionVisitor();
		expression.getRightExpression().accept(rightVisitor);

		// Nesting works recursively: a side that is itself composed returns its own parenthesised
		// string, which is embedded as-is.
		final String constraint = String.format(COMPOSED_CONSTRAIN_PATTERN,
				leftVisitor.getStatement(), expression.getOperator(), rightVisitor.getStatement());

		this.constraints.add(constraint);

		LOGGER.trace("Added composed constraint '{}'.", constraint);
	}

	/**
	 * Gets the constructed constraint expression string.
	 *
	 * @return The constraint expression.
	 */
	public final String getStatement() {
		// Guards against an empty condition, since joining an empty list would yield an empty
		// string.
		if (this.constraints.isEmpty()) {
			throw new IllegalStateException("The ConstraintExpressionVisitor visited no constraint!");
		}
		final StringBuilder queryBuilder = new StringBuilder();
		// With more than one collected constraint the result is comma-separated, e.g. "a" = ?, "b"
		// > ?.
		createMultiValueString(queryBuilder, this.constraints);
		final String constraint = queryBuilder.toString().trim();
		LOGGER.trace("Created constraint '{}'", constraint);

		return constraint;
	}

	/**
	 * Gets a string for the used database.
	 *
	 * @param constraintType The constraint type, which will be used to create
	 * a column constraint.
	 *
	 * @return The constraint string for the database.
	 */
	private static String convertConstraintType(
			final ConstraintExpression.ColumnConstraintExpression.ConstraintType constraintType) {

		// A null type does not match here, then fails on the next check with a
		// NullPointerException instead of the IllegalArgumentException below.
		if (constraintType ==
				ConstraintExpression.ColumnConstraintExpression.ConstraintType.EQUAL) {

			return "=";
		}

		if (constraintType.equals(
				ConstraintExpression.ColumnConstraintExpression.ConstraintType.GREATER)) {

			return ">";
		}

		if (constraintType.equals(
				ConstraintExpression.ColumnConstraintExpression.ConstraintType.GREATER_EQUAL)) {

			return ">=";
		}

		if (constraintType.equals(
				ConstraintExpression.ColumnConstraintExpression.ConstraintType.SMALLER)) {

			return "<";
		}

		if (constraintType.equals(
				ConstraintExpression.ColumnConstraintExpression.ConstraintType.SMALLER_EQUAL)) {

			return "<=";
		}

		// Reached by any ConstraintType not listed above.
		throw new IllegalArgumentException("Unknown constraint type " + constraintType);
	}

	/**
	 * Joins the given values, separated by commas:
	 * value, value, ...
	 *
	 * @param queryBuilder The builder instance used to create the string.
	 * @param valueCollection The values to join.
	 */
	private static void createMultiValueString(
			final StringBuilder queryBuilder,
			final Iterable<String> valueCollection) {

		assert queryBuilder != null : "queryBuilder must not be null";
		assert valueCollection != null : "valueCollection must not be null";

		final Iterator<String> valueIterator = valueCollection.iterator();
		while (valueIterator.hasNext()) {
			queryBuilder.append(valueIterator.next());
			// The separator is only appended when another value follows, so there is no trailing
			// comma.
			if (valueIterator.hasNext()) {
				queryBuilder.append(", ");
			}
		}
	}
}
