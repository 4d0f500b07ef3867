/*
 * Averages the numeric values of one column per time slice, counting only values that the given
 * filter accepts. Int, long and double values are widened to double and added to a running sum and
 * count. The superclass closes slices by reading the average and then resetting both between
 * slices.
 */
package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.SlicingRowVisitor;

import org.apache.commons.lang3.Validate;

class AverageAggregator extends Column.AbstractAggregator {
	private final Column columnToAverage;
	private final Column.ValueFilter valueFilter;

	private long valuesSeen = 0L;
	private double currentSum = 0;

	public AverageAggregator(Column column, SlicingRowVisitor visitor, Column.ValueFilter filter) {
		super(visitor);
		this.columnToAverage = Validate.notNull(column, "column must not be null");
		this.valueFilter = Validate.notNull(filter, "filter must not be empty");
	}

	@Override
	final double computeAggregatedValue() {
		double result;
		// A slice with no values, or with all values rejected by the filter, yields NaN instead of
		// dividing by zero; for example accepted values 2, 3 and 7 give 12 / 3 = 4.0.
		if (this.valuesSeen != 0) {
			result = this.currentSum / this.valuesSeen;
		} else {
			result = Double.NaN;
		}
		return result;
	}

	@Override
	final void resetInternalState() {
		this.currentSum = 0;
		this.valuesSeen = 0;
	}

	@Override
	public void visitIntType(Column column, int value) {
		super.visitIntType(column, value);
		updateStateVariables(column, value);
	}

	@Override
	public final void visitDoubleType(Column column, double value) {
		super.visitDoubleType(column, value);
		updateStateVariables(column, value);
	}

	@Override
	public void visitLongType(Column column, long value) {
		super.visitLongType(column, value);
		updateStateVariables(column, value);
	}

	private void updateStateVariables(Column column, double value) {
		// Values of other columns in the same row reach these callbacks too and are ignored here.
		if (column.equals(this.columnToAverage) && this.valueFilter.accept(value)) {
			this.valuesSeen++;
			this.currentSum += value;
		}
	}
}
