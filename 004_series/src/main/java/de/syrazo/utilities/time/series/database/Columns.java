/*
 * Static factories for the column types, whose constructors are package-private, so code outside
 * the package creates columns here. Each factory rejects a null name up front, and the Column
 * constructor also rejects an empty one.
 */
package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;

public final class Columns {

	/**
	 * Throws so that even a reflective call cannot create an instance.
	 */
	private Columns() {
		throw new UnsupportedOperationException("Utility class");
	}

	public static BooleanColumn booleanColumn(String name) {
		Validate.notNull(name, "name must not be null");
		return new BooleanColumn(name);
	}

	public static IntColumn intColumn(String name) {
		Validate.notNull(name, "name must not be null");
		return new IntColumn(name);
	}

	public static LongColumn longColumn(String name) {
		Validate.notNull(name, "name must not be null");
		return new LongColumn(name);
	}

	public static DoubleColumn doubleColumn(String name) {
		Validate.notNull(name, "name must not be null");
		return new DoubleColumn(name);
	}

	public static StringColumn stringColumn(String name, int maxChars) {
		Validate.notNull(name, "name must not be null");
		return new StringColumn(name, maxChars);
	}
}
