/*
 * Stand-in for Blackboard's blackboard.db.DbUtil (see README): hands out the one database of this
 * process, at the JDBC URL of the system property bb.db.url, by default an in-memory HSQLDB
 * database in Oracle syntax mode.
 */
package blackboard.db;

public class DbUtil {

	private static final BbDatabase database = new BbDatabase(
			System.getProperty("bb.db.url", "jdbc:hsqldb:mem:bb;sql.syntax_ora=true"));

	public static BbDatabase safeGetBbDatabase() {
		return database;
	}

	private DbUtil() {
	}
}
