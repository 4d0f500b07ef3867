package de.syrazo.utilities.time.series.database;

/**
 * The result of a query: a value per aggregate selector and an array per selected column.
 */
public interface Result {

	long get(Selector selector);

	boolean[] get(BooleanColumn column);

	int[] get(IntColumn column);

	double[] get(DoubleColumn column);

	long[] get(LongColumn column);

	String[] get(StringColumn column);

	/**
	 * Reverses the order of the rows in every column.
	 */
	void reverse();
}
