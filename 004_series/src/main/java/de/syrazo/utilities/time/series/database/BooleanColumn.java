/*
 * Boolean column type: it dispatches column visitors to their boolean overload and builds
 * per-slice aggregators whose results are doubles. Sum counts true values, minimum and maximum
 * treat false as 0 and true as 1, and average is refused. Each aggregator keeps state across rows
 * and relies on the slicing logic in Column.AbstractAggregator to read and reset that state at
 * slice boundaries.
 */
package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BooleanColumn extends Column {
	private static final Logger LOGGER = LoggerFactory.getLogger(BooleanColumn.class);

	BooleanColumn(String columnName) {
		super(columnName);
	}

	@Override
	public final void accept(ColumnVisitor visitor) {
		assert visitor != null : "visitor must not be null";

		visitor.visit(this);
		LOGGER.trace("Visitor '{}' visited boolean column '{}'", visitor, this);
	}

	@Override
	public final ResultAggregator createSumAggregator(SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new SumAggregator(this, slicingRowVisitor);
	}

	/**
	 * Boolean average is not supported; this always throws.
	 */
	@Override
	public final ResultAggregator createAverageAggregator(SlicingRowVisitor slicingRowVisitor, ValueFilter filter)
			throws UnsupportedAggregationException {

		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		// The visitor is null-checked first, so a null argument raises the validation error rather
		// than UnsupportedAggregationException.
		throw new UnsupportedAggregationException("Average computation is not defined for Boolean columns.");
	}

	@Override
	public final ResultAggregator createCountAggregator(SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new CountAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMinimumAggregator(SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new MinimumAggregator(this, slicingRowVisitor);
	}

	@Override
	public final ResultAggregator createMaximumAggregator(SlicingRowVisitor slicingRowVisitor) {
		Validate.notNull(slicingRowVisitor, "slicingRowVisitor must not be null");
		return new MaximumAggregator(this, slicingRowVisitor);
	}


	/**
	 * Builds an EQUAL constraint binding this column to the given value.
	 */
	public final ConstraintExpression.ColumnConstraintExpression isEqual(boolean value) {
		Validate.notNull(value, "value must not be null");
		return new ConstraintExpression.ColumnConstraintExpression.BooleanColumnConstraintExpression(this,
			ConstraintExpression.ColumnConstraintExpression.ConstraintType.EQUAL, value);
	}

	private static class SumAggregator extends AbstractAggregator {
		private final BooleanColumn booleanColumn;
		/**
		 * Number of true values of this column seen in the current slice, reported as the slice's
		 * sum.
		 */
		private int trueValuesSeen = 0;

		public SumAggregator(BooleanColumn columnToSum, SlicingRowVisitor visitor) {
			super(visitor);
			this.booleanColumn = Validate.notNull(columnToSum, "columnToSum must not be null");
			resetInternalState();
		}

		@Override
		final double computeAggregatedValue() {
			return this.trueValuesSeen;
		}

		@Override
		final void resetInternalState() {
			this.trueValuesSeen = 0;
		}

		@Override
		public final void visitBooleanType(Column column, boolean value) {
			super.visitBooleanType(column, value);
			// False values and values of other boolean columns leave the count unchanged; for
			// example true, false, true in one slice gives a sum of 2.
			if (value) {
				if (column.equals(this.booleanColumn)) {
					this.trueValuesSeen++;
				}
			}
		}
	}

	private static class MinimumAggregator extends AbstractAggregator {
		private final Column columnToAggregate;
		// Set once a false value has been visited in the current slice.
		private boolean falseSeen = false;
		/**
		 * Separates an empty slice, which reports NaN, from a slice of only true values, which
		 * reports 1.
		 */
		private boolean valueVisited = false;

		public MinimumAggregator(Column column, SlicingRowVisitor visitor) {
			super(visitor);
			this.columnToAggregate = Validate.notNull(column, "column must not be empty");
			resetInternalState();
		}

		@Override
		final double computeAggregatedValue() {
			double result;
			// The minimum is 0 as soon as any false was seen: true, false, true gives 0; true,
			// true gives 1; no values gives NaN.
			if (!this.valueVisited) {
				result = Double.NaN;
			} else if (this.falseSeen) {
				result = 0;
			} else {
				result = 1;
			}
			return result;
		}

		@Override
		final void resetInternalState() {
			this.valueVisited = false;
			this.falseSeen = false;
		}

		@Override
		public final void visitBooleanType(Column column, boolean value) {
			super.visitBooleanType(column, value);
			if (!column.equals(this.columnToAggregate)) {
				return;
			}
			this.valueVisited = true;
			// Once a false is recorded it stays set until resetInternalState runs at the next
			// slice boundary.
			this.falseSeen |= !value;
		}
	}

	private static class MaximumAggregator extends AbstractAggregator {
		private final Column columnToAggregate;
		// Set once a true value has been visited in the current slice.
		private boolean trueSeen = false;
		/**
		 * Separates an empty slice, which reports NaN, from a slice of only false values, which
		 * reports 0.
		 */
		private boolean valueVisited = false;

		public MaximumAggregator(Column column, SlicingRowVisitor visitor) {
			super(visitor);
			this.columnToAggregate = Validate.notNull(column, "column must not be empty");
			resetInternalState();
		}

		@Override
		final double computeAggregatedValue() {
			double result;
			// The maximum is 1 as soon as any true was seen: false, true gives 1; false, false
			// gives 0; no values gives NaN.
			if (!this.valueVisited) {
				result = Double.NaN;
			} else if (this.trueSeen) {
				result = 1;
			} else {
				result = 0;
			}
			return result;
		}

		@Override
		final void resetInternalState() {
			this.valueVisited = false;
			this.trueSeen = false;
		}

		@Override
		public final void visitBooleanType(Column column, boolean value) {
			super.visitBooleanType(column, value);
			if (!column.equals(this.columnToAggregate)) {
				return;
			}
			this.valueVisited = true;
			// Once a true is recorded it stays set until resetInternalState runs at the next slice
			// boundary.
			this.trueSeen |= value;
		}
	}
}
