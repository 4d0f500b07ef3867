package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A constraint expression that may be applied to {@link Column Columns} and allows to restrict
 * aggregators to a certain subset of values. Also allows to compose multiple constrains to more
 * complex ones.
 * 
 */
public abstract class ConstraintExpression {

	/**
	 * Instances of this kind of expression are created only within this class or a subclass.
	 */
	private ConstraintExpression() {
	}

	/**
	 * Accepts a visitor. Implementations of this method must always call the <em>visit</em> method of the visitor; non-trivial
	 * implementations should also pass the visitor to their children's {@code accept} implementations.
	 * 
	 * @param visitor the visitor to accept
	 * @throws VisitingException if visiting failed
	 */
	public abstract void accept(ConstraintExpressionVisitor visitor) throws VisitingException;

	/**
	 * Creates a composed expression from this and the other constraint.
	 * 
	 * @param other the other constraint
	 * @return a constraint expression with AND as the relational operator between this and the other expression
	 */
	public abstract ConstraintExpression and(ConstraintExpression other);
	
	/**
	 * Creates a composed expression from this and the other constraint.
	 * 
	 * @param other the other constraint
	 * @return a constraint expression with OR as the relational operator between this and the other expression
	 */
	public abstract ConstraintExpression or(ConstraintExpression other);
	
	/**
	 * A constraint expression that is created by combining two other expressions.
	 * The expressions may be of any type and type of combination.
	 */
	public static class ComposedConstraintExpression extends ConstraintExpression {
		
		/**
		 * A logger to visits at this class.
		 */
		private static final Logger CONSTRAINT_LOGGER = LoggerFactory.getLogger(ComposedConstraintExpression.class);
		
		/**
		 * The expression on the left side of a two-expression combination.
		 */
		private final ConstraintExpression leftExpression;
		
		/**
		 * The expression on the right side of a two-expression combination.
		 */
		private final ConstraintExpression rightExpression;
		
		/**
		 * The operator used to combine both expressions.
		 */
		private final ExpressionOperator operator;
		
		/**
		 * Returns the expression on the left side of a two-expression combination.
		 * 
		 * @return the expression on the left side
		 */
		public final ConstraintExpression getLeftExpression() {
			return this.leftExpression;
		}
		
		/**
		 * Returns the expression on the right side of a two-expression combination.
		 * 
		 * @return the expression on the right side
		 */
		public final ConstraintExpression getRightExpression() {
			return this.rightExpression;
		}
		
		/**
		 * Returns the operator used to combine both expressions.
		 * 
		 * @return the operator
		 */
		public final ExpressionOperator getOperator() {
			return this.operator;
		}
		
		/**
		 * The operators this implementation supports for combining two expressions.
		 */
		public static enum ExpressionOperator {
			/** Logical OR. */
			OR,
			/** Logical AND. */
			AND;
		}
		
		/**
		 * Creates the expression. Combines the provided expressions using the selected type.
		 * 
		 * @param left the expression on the left side of the combination
		 * @param right the expression on the right side of the combination
		 * @param type the type of combination to use
		 */
		ComposedConstraintExpression(final ConstraintExpression left, final ConstraintExpression right, final ExpressionOperator type) {
			// Validate.notNull throws NullPointerException with the given message and otherwise
			// returns its argument, so a composed node always has non-null children and a non-null
			// operator. This class's and/or do not check "other" themselves, so a null "other"
			// fails here.
			this.leftExpression = Validate.notNull(left, "left must not be null");
			this.rightExpression = Validate.notNull(right, "right must not be null");
			this.operator = Validate.notNull(type, "type must not be null");
		}

		@Override
		public final ConstraintExpression or(final ConstraintExpression other) {
			// This node becomes the left child, so chained calls group by call order, with no
			// operator precedence: a.or(b).and(c) builds ((a OR b) AND c), not (a OR (b AND c)).
			return new ComposedConstraintExpression(this, other, ExpressionOperator.OR);
		}
		
		@Override
		public final ConstraintExpression and(final ConstraintExpression other) {
			return new ComposedConstraintExpression(this, other, ExpressionOperator.AND);
		}

		@Override
		public final void accept(final ConstraintExpressionVisitor visitor) throws VisitingException {
			// A null visitor fails here with NullPointerException. The trace below is written only
			// after the visit returns, so a VisitingException leaves no trace entry.
			visitor.visitComposedConstrainExpression(this);
			CONSTRAINT_LOGGER.trace("ComposedConstraintExpression '{}' was visited by visitor '{}'.", this, visitor);
		}
	}
	
	/**
	 * An expression with a constraint regarding a column. Must be applied on a column.
	 */
	public static abstract class ColumnConstraintExpression extends ConstraintExpression {

		/**
		 * A logger to visits at this class.
		 */
		private static final Logger CONSTRAINT_LOGGER = LoggerFactory.getLogger(ColumnConstraintExpression.class);

		/**
		 * The column this expression is applied on.
		 */
		private final Column correspondingColumn;

		/**
		 * The type of constraint applied to a column.
		 */
		private final ConstraintType constraintType;
		
		/**
		 * The type of constraint specified.
		 */
		public static enum ConstraintType {
			/** a greater than constraint. */
			GREATER,
			/** a greater than or equals constraint. */
			GREATER_EQUAL,
			/** a smaller than constraint. */
			SMALLER,
			/** a smaller than or equals constraint. */
			SMALLER_EQUAL,
			/** an equality constraint. */
			EQUAL;
		};

		/**
		 * Creates the expression.
		 * 
		 * @param column the column this expression is applied on
		 * @param type the type of constraint to use
		 */
		ColumnConstraintExpression(final Column column, final ConstraintType type) {
			// The column and the constraint type are checked before any subclass stores its
			// literal, so a null here aborts construction before the literal is assigned.
			this.correspondingColumn = Validate.notNull(column, "column must not be null");
			// No check ties the constraint type to the literal kind; for example, GREATER with a
			// boolean literal is stored as given.
			this.constraintType = Validate.notNull(type, "type must not be null");
		}

		/**
		 * Returns the column this expression is on.
		 * 
		 * @return the column
		 */
		public final Column getColumn() {
			return this.correspondingColumn;
		}

		/**
		 * Returns the type of comparison this expression uses.
		 * 
		 * @return the type of comparison
		 */
		public final ConstraintType getConstraintType() {
			return this.constraintType;
		}

		@Override
		public final ConstraintExpression and(final ConstraintExpression other) {
			// The null check comes before logging, so a null "other" fails with this message
			// rather than the one from the composed constructor.
			Validate.notNull(other, "expression must not be null");

			// The placeholders are formatted only when trace logging is enabled, so toString of
			// either expression costs nothing otherwise.
			CONSTRAINT_LOGGER.trace("Crating new AND constraint with {} and {}.", this, other);

			// This expression becomes the left operand and "other" the right, as in the composed
			// class.
			return new ComposedConstraintExpression(this, other, ComposedConstraintExpression.ExpressionOperator.AND);
		}

		@Override
		public final ConstraintExpression or(final ConstraintExpression other) {
			Validate.notNull(other, "expression must not be null");

			CONSTRAINT_LOGGER.trace("Crating new OR constraint with {} and {}.", this, other);

			return new ComposedConstraintExpression(this, other, ComposedConstraintExpression.ExpressionOperator.OR);
		}
		
		/**
		 * A column expression with a boolean literal.
		 */
		public static class BooleanColumnConstraintExpression extends ColumnConstraintExpression {

			/**
			 * A logger to visits at this class.
			 */
			private static final Logger BOOLEAN_CONSTRAINT_LOGGER = LoggerFactory.getLogger(BooleanColumnConstraintExpression.class);

			/**
			 * The value of the boolean literal.
			 */
			private final boolean value;

			/**
			 * Creates the expression.
			 * 
			 * @param column the column this expression is applied on
			 * @param type the type of constraint to use
			 * @param constraint the boolean literal that is the constraint
			 */
			BooleanColumnConstraintExpression(final Column column, final ConstraintType type, final boolean constraint) {
				super(column, type);
				this.value = constraint;
			}

			/**
			 * Returns the value of the boolean literal this expression has.
			 * 
			 * @return the boolean literal
			 */
			public final boolean getValue() {
				return this.value;
			}

			@Override
			public final void accept(final ConstraintExpressionVisitor handler) throws VisitingException {
				// The visitor is checked before the visit, so a null visitor fails here with this
				// message.
				Validate.notNull(handler, "visitor must not be null");

				// Every literal subclass passes itself to the same visitor method. The trace after
				// it is skipped when the visit throws a VisitingException.
				handler.visitColumnConstraintExpression(this);

				BOOLEAN_CONSTRAINT_LOGGER.trace("ColumnConstraintExpression '{}' was visited by visitor '{}'.", this, handler);
			}
		}

		/**
		 * A column expression with a integer (int) literal.
		 */
		public static class IntegerColumnConstraintExpression extends ColumnConstraintExpression {

			/**
			 * A logger to visits at this class.
			 */
			private static final Logger INTEGER_CONSTRAINT_LOGGER = LoggerFactory.getLogger(IntegerColumnConstraintExpression.class);

			/**
			 * The value of the integer literal.
			 */
			private final int value;

			/**
			 * Creates the expression.
			 * 
			 * @param column the column this expression is applied on
			 * @param type the type of constraint to use
			 * @param constraint the integer literal that is the constraint
			 */
			IntegerColumnConstraintExpression(final Column column, final ConstraintType type, final int constraint) {
				super(column, type);
				this.value = constraint;
			}

			/**
			 * Returns the value of the integer literal this expression has.
			 * 
			 * @return the integer literal
			 */
			public final int getValue() {
				return this.value;
			}

			@Override
			public final void accept(final ConstraintExpressionVisitor handler) throws VisitingException {
				Validate.notNull(handler, "visitor must not be null");

				handler.visitColumnConstraintExpression(this);

				INTEGER_CONSTRAINT_LOGGER.trace("ColumnConstraintExpression '{}' was visited by visitor '{}'.", this, handler);
			}
		}

		/**
		 * A column expression with a long (long) literal.
		 */
		public static class LongColumnConstraintExpression extends ColumnConstraintExpression {

			/**
			 * A logger to visits at this class.
			 */
			private static final Logger LONG_CONSTRAINT_LOGGER = LoggerFactory.getLogger(LongColumnConstraintExpression.class);

			/**
			 * The value of the long literal.
			 */
			private final long value;

			/**
			 * Creates the expression.
			 * 
			 * @param column the column this expression is applied on
			 * @param type the type of constraint to use
			 * @param constraint the long literal that is the constraint
			 */
			LongColumnConstraintExpression(final Column column, final ConstraintType type, final long constraint) {
				super(column, type);
				this.value = constraint;
			}

			/**
			 * Returns the value of the long literal this expression has.
			 * 
			 * @return the long literal
			 */
			public final long getValue() {
				return this.value;
			}

			@Override
			public final void accept(final ConstraintExpressionVisitor handler) throws VisitingException {
				Validate.notNull(handler, "visitor must not be null");

				handler.visitColumnConstraintExpression(this);

				LONG_CONSTRAINT_LOGGER.trace("ColumnConstraintExpression '{}' was visited by visitor '{}'.", this, handler);
			}
		}

		/**
		 * A column expression with a double (double) literal.
		 */
		public static class DoubleColumnConstraintExpression extends ColumnConstraintExpression {

			/**
			 * A logger to visits at this class.
			 */
			private static final Logger DOUBLE_CONSTRAINT_LOGGER = LoggerFactory.getLogger(DoubleColumnConstraintExpression.class);

			/**
			 * The value of the double literal.
			 */
			private final double value;

			/**
			 * Creates the expression.
			 * 
			 * @param column the column this expression is applied on
			 * @param type the type of constraint to use
			 * @param constraint the double literal that is the constraint
			 */
			DoubleColumnConstraintExpression(final Column column, final ConstraintType type, final double constraint) {
				super(column, type);
				// The literal is stored as given; NaN and the infinities are accepted.
				this.value = constraint;
			}

			/**
			 * Returns the value of the double literal this expression has.
			 * 
			 * @return the double literal
			 */
			public final double getValue() {
				return this.value;
			}

			@Override
			public final void accept(final ConstraintExpressionVisitor handler) throws VisitingException {
				Validate.notNull(handler, "visitor must not be null");

				handler.visitColumnConstraintExpression(this);

				DOUBLE_CONSTRAINT_LOGGER.trace("ColumnConstraintExpression '{}' was visited by visitor '{}'.", this, handler);
			}
		}

		/**
		 * A column expression with a string (String) literal.
		 */
		public static class StringColumnConstraintExpression extends ColumnConstraintExpression {

			/**
			 * A logger to visits at this class.
			 */
			private static final Logger STRING_CONSTRAINT_LOGGER = LoggerFactory.getLogger(StringColumnConstraintExpression.class);

			/**
			 * The value of the string literal.
			 */
			private final String value;

			/**
			 * Creates the expression.
			 * 
			 * @param column the column this expression is applied on
			 * @param type the type of constraint to use
			 * @param constraint the string literal that is the constraint
			 */
			StringColumnConstraintExpression(final Column column, final ConstraintType type, final String constraint) {
				super(column, type);
				// The literal is stored without a null check, so getValue may return null.
				this.value = constraint;
			}

			/**
			 * Returns the value of the string literal this expression has.
			 * 
			 * @return the string literal
			 */
			public final String getValue() {
				return this.value;
			}

			@Override
			public final void accept(final ConstraintExpressionVisitor handler) throws VisitingException {
				Validate.notNull(handler, "visitor must not be null");

				handler.visitColumnConstraintExpression(this);

				STRING_CONSTRAINT_LOGGER.trace("ColumnConstraintExpression '{}' was visited by visitor '{}'.", this, handler);
			}
		}
	}
}
