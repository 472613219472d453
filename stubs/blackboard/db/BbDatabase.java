/*
 * Stand-in for Blackboard's blackboard.db.BbDatabase (see README): one database and its connection
 * manager.
 */
package blackboard.db;

public class BbDatabase {

	private final ConnectionManager connectionManager;

	public BbDatabase(String jdbcUrl) {
		connectionManager = new ConnectionManager(jdbcUrl);
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}
}
