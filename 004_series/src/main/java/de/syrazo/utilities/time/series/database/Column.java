/*
 * Base type for typed, named columns. Each column supplies visitor dispatch and factories for sum,
 * average, count, minimum and maximum aggregators, and offers selectors and ordering modifiers
 * built from itself. Equality uses the concrete class and the name, so columns of different types
 * with the same name differ. The nested AbstractAggregator drives slicing: it feeds each row to a
 * SlicingRowVisitor, closes finished slices by storing the computed value and resetting subclass
 * state, then lets the row's values update that state.
 */
package de.syrazo.utilities.time.series.database;

import de.syrazo.utilities.time.series.DataEntries;
import de.syrazo.utilities.time.series.SlicingRowVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.Validate;

public abstract class Column {
	private final String name;

	/**
	 * Package-private; outside code creates columns through the Columns factory methods.
	 */
	Column(String columnName) {
		Validate.notNull(columnName, "columnName must not be null");
		Validate.notEmpty(columnName, "columnName must not be empty");

		this.name = columnName;
	}

	public final String getName() {
		return this.name;
	}

	public abstract void accept(ColumnVisitor visitor);
	public abstract ResultAggregator createSumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException;
	public abstract ResultAggregator createAverageAggregator(SlicingRowVisitor slicingRowVisitor, ValueFilter filter) throws UnsupportedAggregationException;
	public abstract ResultAggregator createCountAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException;
	public abstract ResultAggregator createMinimumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException;
	public abstract ResultAggregator createMaximumAggregator(SlicingRowVisitor slicingRowVisitor) throws UnsupportedAggregationException;

	public final Selector count() {
		return new Selector.CountSelector(this, this.name);
	}

	public final Selector max() {
		return new Selector.MaxSelector(this, this.name);
	}

	public final Selector min() {
		return new Selector.MinSelector(this, this.name);
	}

	public final ResultModifier orderByAscending() {
		return new ResultModifier.OrderByModifier(this, ResultModifier.OrderByModifier.Order.ASC);
	}

	public final ResultModifier orderByDescending() {
		return new ResultModifier.OrderByModifier(this, ResultModifier.OrderByModifier.Order.DESC);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) return true;
		// Exact class comparison rather than instanceof, so a BooleanColumn and an IntColumn with
		// the same name are unequal; aggregators use this equals to pick their own column's values
		// out of a row.
		if (obj == null || !obj.getClass().equals(getClass())) return false;
		Column other = getClass().cast(obj);
		return this.name.equals(other.name);
	}

	@Override
	public final int hashCode() {
		// Includes the class name so that hashing agrees with equals, which also compares classes.
		return 31 * this.name.hashCode() + getClass().getName().hashCode();
	}

	@Override
	public final String toString() {
		return this.name;
	}

	public interface ColumnVisitor {
		void visit(BooleanColumn booleanColumn);
		void visit(IntColumn integerColumn);
		void visit(DoubleColumn doubleColumn);
		void visit(LongColumn longColumn);
		void visit(StringColumn stringColumn);
	}

	public interface ValueFilter {
		boolean accept(boolean value);
		boolean accept(double value);
		boolean accept(int value);
		boolean accept(long value);
		boolean accept(String value);
	}

	/**
	 * Subclasses keep per-slice state, report it in computeAggregatedValue and clear it in
	 * resetInternalState; the value callbacks default to no-ops so each subclass overrides only
	 * the types it aggregates.
	 */
	abstract static class AbstractAggregator implements ResultAggregator {
		/**
		 * Values of slices already closed by visit, in slice order.
		 */
		private final Collection<DataEntries.AggregatedEntry> aggregatedEntries = new ArrayList<>();
		private final SlicingRowVisitor slicingRowVisitor;

		public AbstractAggregator(SlicingRowVisitor visitor) {
			this.slicingRowVisitor = Validate.notNull(visitor, "visitor must not be null");
		}

		@Override
		public final void visit(Row row) {
			assert row != null : "row must not be null";

			// The row first goes to the slicing visitor, which the loop then asks via isInSlice.
			// While the row is outside the current slice, that slice is closed with its value and
			// the state reset, so a row several slices ahead emits one entry per skipped slice,
			// the later ones carrying the reset state's value, such as NaN for averages. Only then
			// do the row's values update the state.
			row.accept(this.slicingRowVisitor);
			while (!this.slicingRowVisitor.isInSlice()) {
				this.aggregatedEntries.add(this.slicingRowVisitor.createSliceResult(computeAggregatedValue()));
				resetInternalState();
				this.slicingRowVisitor.nextSlice();
			}
			row.accept(this);
		}

		abstract double computeAggregatedValue();

		abstract void resetInternalState();

		@Override
		public final List<DataEntries.AggregatedEntry> getAggregatedResults() {
			// Result order: closed slices, then the still-open current slice, then the remaining
			// slices, which are empty and so get the reset state's value, as skipped slices do
			// in visit. The extra capacity slot is for the current slice.
			final DataEntries.AggregatedEntry currentResult = this.slicingRowVisitor.createSliceResult(computeAggregatedValue());
			// Resetting before createRemainingResults gives the remaining slices the empty-slice
			// value, matching the slices skipped in visit.
			resetInternalState();
			List<DataEntries.AggregatedEntry> remainingResults = this.slicingRowVisitor.createRemainingResults(computeAggregatedValue());
			List<DataEntries.AggregatedEntry> resultList = new ArrayList<>(this.aggregatedEntries.size() + remainingResults.size() + 1);
			resultList.addAll(this.aggregatedEntries);
			resultList.add(currentResult);
			resultList.addAll(remainingResults);

			return resultList;
		}

		@Override
		public void visitBooleanType(Column column, boolean value) { }

		@Override
		public void visitIntType(Column column, int value) { }

		@Override
		public void visitDoubleType(Column column, double value) { }

		@Override
		public void visitStringType(Column column, String value) { }

		@Override
		public void visitLongType(Column column, long value) { }
	}
}
