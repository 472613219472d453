/*
 * Tests the database helpers against the in-memory HSQLDB. Connect retries a failing connection
 * manager and gives up after ten tries. SqlUtil reads the first row's field, with 0 or "" when no
 * row matches, and releases its connection when the SQL fails. Date range clauses are added only
 * for the bounds given, with correct dates even when many threads append at once.
 */
package wms.ss.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

import wms.ss.data.Fixture;

class DbTest {

	/** A manager that can't give a connection for its first failures calls. */
	private static class FlakyManager extends ConnectionManager {
		/**
		 * calls counts every getConnection attempt; failures is how many of the first attempts
		 * throw.
		 */
		int failures, calls;

		FlakyManager(int failures) {
			super("jdbc:hsqldb:mem:bb;sql.syntax_ora=true");
			this.failures = failures;
		}

		@Override
		public Connection getConnection() throws ConnectionNotAvailableException {
			// Attempts 1 to failures throw; every later attempt opens a real connection.
			if (++calls <= failures)
				throw new ConnectionNotAvailableException("busy");
			return super.getConnection();
		}
	}

	@Test
	void retriesForAConnectionAndGivesUpAfterTenTries() throws Exception {
		FlakyManager flaky = new FlakyManager(2);
		Connection conn = Connect.getConnection(flaky);
		assertNotNull(conn);
		flaky.releaseConnection(conn);
		// Two failures and then a success make three attempts.
		assertEquals(3, flaky.calls);

		FlakyManager down = new FlakyManager(Integer.MAX_VALUE);
		assertThrows(ConnectionNotAvailableException.class, () -> Connect.getConnection(down));
		// A manager that never succeeds gets exactly ten attempts, after which the exception
		// reaches the caller.
		assertEquals(10, down.calls);
	}

	@Test
	void runsSqlAndReadsTheFirstRow() throws Exception {
		int pk = Fixture.user("Grace", "Hopper");
		String byPk = " FROM users WHERE pk1 = " + pk;
		assertEquals("Hopper", SqlUtil.runSqlGetStringField("SELECT lastname" + byPk, "lastname"));
		SqlUtil.runSql("UPDATE users SET row_status = 2 WHERE pk1 = " + pk);
		assertEquals(2, SqlUtil.runSqlGetIntField("SELECT row_status" + byPk, "row_status"));
		// With no matching row the int reader gives 0 and the string reader gives "".
		assertEquals(0, SqlUtil.runSqlGetIntField("SELECT pk1 FROM users WHERE pk1 = -1", "pk1"));
		assertEquals("", SqlUtil.runSqlGetStringField("SELECT lastname FROM users WHERE pk1 = -1", "lastname"));
	}

	/**
	 * Each open connection is an HSQLDB session, so this count shows connections still held.
	 */
	private static int openSessions() throws Exception {
		return SqlUtil.runSqlGetIntField("SELECT COUNT(*) AS n FROM INFORMATION_SCHEMA.SYSTEM_SESSIONS", "n");
	}

	@Test
	void releasesTheConnectionWhenTheSqlFails() throws Exception {
		int before = openSessions();
		assertThrows(SQLException.class, () -> SqlUtil.runSqlGetIntField("SELECT pk1 FROM users", "no_such_column"));
		assertThrows(SQLException.class, () -> SqlUtil.runSqlGetStringField("SELECT nothing FROM no_such_table", "nothing"));
		assertThrows(SQLException.class, () -> SqlUtil.runSql("UPDATE no_such_table SET x = 1"));
		// An unchanged session count means each failing call released its connection before
		// throwing.
		assertEquals(before, openSessions());
	}

	@Test
	void appendsTheDateRangeThatIsGiven() {
		Date start = new Date(0), end = new Date(86_400_000L);
		// The expected fragment: a to_date of the formatted date with its Oracle format mask and a
		// trailing space.
		String from = "to_date('" + SqlUtil.dateFormatter.format(start) + "','YYYY/MM/DD HH24:MI:SS') ";
		String til = "to_date('" + SqlUtil.dateFormatter.format(end) + "','YYYY/MM/DD HH24:MI:SS') ";
		// A null bound adds nothing: with both null the clause is returned as is, and start comes
		// before end when both are given.
		assertEquals("WHERE 1=1 ", SqlUtil.appendDateRangeCheck("WHERE 1=1 ", "s", "e", null, null));
		assertEquals("WHERE 1=1 AND s >= " + from, SqlUtil.appendDateRangeCheck("WHERE 1=1 ", "s", "e", start, null));
		assertEquals("WHERE 1=1 AND s >= " + from + "AND e <= " + til, SqlUtil.appendDateRangeCheck("WHERE 1=1 ", "s", "e", start, end));
	}

	@Test
	void appendsTheRightDatesFromConcurrentRequests() throws Exception {
		ExecutorService requests = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> allRight = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// Threads start 400,000,000,000 ms (about 12.7 years) apart and step 20,000 hours
			// (about 2.3 years), so each thread's dates are its own.
			long offset = t * 400_000_000_000L;
			allRight.add(requests.submit(() -> {
				// Each thread checks against its own SimpleDateFormat, so a wrong date can only
				// come from inside SqlUtil.
				SimpleDateFormat own = new SimpleDateFormat("yyyy/MM/dd H:mm:ss");
				for (int i = 0; i < 20_000; i++) {
					Date d = new Date(offset + i * 3_600_000L);
					if (!SqlUtil.appendDateRangeCheck("", "s", "e", d, null).contains("'" + own.format(d) + "'"))
						return false;
				}
				return true;
			}));
		}
		for (Future<Boolean> right : allRight)
			assertTrue(right.get());
		requests.shutdown();
	}
}
