/*
 * Checks the SQL-backed Database against a private H2 in-memory database. setUp fills table
 * "plain" with four rows, and each test then reads them back through QueryExpression or removes
 * some with DeleteExpression. Rows k = 1..4 hold n = k, s = "v" + k, b = (k is even), i = -k and d
 * = k / 2.0. Every expected array below is derived from that pattern.
 */
package de.syrazo.utilities.time.series.database.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.syrazo.utilities.time.series.database.AutoConnectingDatabaseConnection;
import de.syrazo.utilities.time.series.database.BooleanColumn;
import de.syrazo.utilities.time.series.database.Columns;
import de.syrazo.utilities.time.series.database.Database;
import de.syrazo.utilities.time.series.database.DatabaseCredentials;
import de.syrazo.utilities.time.series.database.DeleteExpression;
import de.syrazo.utilities.time.series.database.DoubleColumn;
import de.syrazo.utilities.time.series.database.InsertExpression;
import de.syrazo.utilities.time.series.database.IntColumn;
import de.syrazo.utilities.time.series.database.LongColumn;
import de.syrazo.utilities.time.series.database.QueryExpression;
import de.syrazo.utilities.time.series.database.Result;
import de.syrazo.utilities.time.series.database.Selector;
import de.syrazo.utilities.time.series.database.StringColumn;
import de.syrazo.utilities.time.series.database.Table;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLDatabaseTest {

	private final LongColumn number = Columns.longColumn("n");
	private final StringColumn text = Columns.stringColumn("s", 10);
	private final BooleanColumn flag = Columns.booleanColumn("b");
	private final IntColumn negative = Columns.intColumn("i");
	private final DoubleColumn half = Columns.doubleColumn("d");

	private Database database;

	@BeforeEach
	void setUp() throws Exception {
		// A random UUID gives each test its own database, so rows never carry over between tests.
		// DB_CLOSE_DELAY=-1 is the H2 setting that keeps an in-memory database alive after its
		// last connection closes, which the disconnect in the second test needs if the rows are to
		// survive.
		String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1";
		database = new SQLDatabase(new AutoConnectingDatabaseConnection(new DatabaseCredentials("org.h2.Driver", url, "sa", "")));
		database.connect();
		InsertExpression insert = new InsertExpression(table());
		// k runs from 1 to 4, so the rows mix even and odd flags, and row 1 has n = 1, which only
		// the text condition in the first test selects.
		for (int k = 1; k <= 4; k++) {
			insert.createRow().setValue(number, (long) k).setValue(text, "v" + k).setValue(flag, k % 2 == 0)
					.setValue(negative, -k).setValue(half, k / 2.0);
		}
		insert.execute();
	}

	/**
	 * Asks the database for the table handle on every call, always with the same name and column
	 * list, so each query and delete goes through a newly obtained Table.
	 */
	private Table table() {
		return database.getTable("plain", number, text, flag, negative, half);
	}

	@Test
	void queriesWithSelectorsConstraintsOrderAndLimit() throws Exception {
		// (n > 1 and b) or s = "v1" matches rows 2 and 4 by the first part and row 1 by the
		// second. Descending order gives 4, 2, 1, and the limit of 2 keeps 4 and 2.
		QueryExpression query = new QueryExpression().select(number, text, flag, negative, half)
				.constrain(number.greater(1).and(flag.isEqual(true)).or(text.isEqual("v1")));
		query.addModifier(number.orderByDescending());
		query.limit(2);

		Result result = table().query(query);

		assertArrayEquals(new long[] {4, 2}, result.get(number));
		assertArrayEquals(new String[] {"v4", "v2"}, result.get(text));
		assertArrayEquals(new boolean[] {true, true}, result.get(flag));
		assertArrayEquals(new int[] {-4, -2}, result.get(negative));
		assertArrayEquals(new double[] {2.0, 1.0}, result.get(half));

		// Aggregates over all four rows: the count of n is 4, the minimum of i = -k is -4, and the
		// maximum of d = k / 2.0 is 2.0.
		Selector count = number.count();
		Selector min = negative.min();
		Selector max = half.max();
		Result aggregates = table().query(new QueryExpression().select(count, min, max));
		assertEquals(4, aggregates.get(count));
		assertEquals(-4, aggregates.get(min));
		assertEquals(2, aggregates.get(max));
	}

	@Test
	void deletesThroughAFreshTableAndReconnectsAfterDisconnect() throws Exception {
		// n < 3 removes rows 1 and 2, leaving 3 and 4.
		new DeleteExpression(table(), number.smaller(3L)).execute();

		// The query below runs on a handle obtained after this disconnect with no explicit
		// connect(), so the assertion checks that reading still returns the remaining rows.
		database.disconnect();

		QueryExpression query = new QueryExpression().select(number);
		query.addModifier(number.orderByAscending());
		assertArrayEquals(new long[] {3, 4}, table().query(query).get(number));
	}
}
