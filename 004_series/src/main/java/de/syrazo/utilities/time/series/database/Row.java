package de.syrazo.utilities.time.series.database;

/**
 * One row of a table: a typed value per column.
 */
public interface Row {

	Row setValue(Column column, boolean value);

	Row setValue(Column column, int value);

	Row setValue(Column column, double value);

	Row setValue(Column column, long value);

	Row setValue(Column column, String value);

	/**
	 * Passes every value of this row, with its column, to the visitor.
	 */
	void accept(RowVisitor visitor);

	/**
	 * Receives the values of a row by their type.
	 */
	interface RowVisitor {
		void visitBooleanType(Column column, boolean value);

		void visitIntType(Column column, int value);

		void visitDoubleType(Column column, double value);

		void visitStringType(Column column, String value);

		void visitLongType(Column column, long value);
	}
}
