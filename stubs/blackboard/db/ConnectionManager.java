/*
 * Stand-in for Blackboard's blackboard.db.ConnectionManager (see README). It opens a JDBC
 * connection to its URL for each getConnection and closes it on releaseConnection. On its first
 * connection to an empty database it creates Blackboard's tables (bb_tables.sql) and installs the
 * project's schema (wms_ss_schema.sql), both from the classpath. Its connections pass the SQL text
 * of each statement through OracleSql.rewrite, so that HSQLDB reads the project's Oracle SQL.
 */
package blackboard.db;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ConnectionManager {

	private final String jdbcUrl;
	private boolean checkedSchema = false;

	public ConnectionManager(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public Connection getConnection() throws ConnectionNotAvailableException {
		try {
			Connection conn = DriverManager.getConnection(jdbcUrl, "SA", "");
			synchronized (this) {
				if (!checkedSchema)
					installIfEmpty(conn);
				checkedSchema = true;
			}
			return (Connection) rewriting(conn, Connection.class);
		} catch (SQLException | IOException e) {
			throw new ConnectionNotAvailableException(e.getMessage());
		}
	}

	public void releaseConnection(Connection conn) {
		try {
			conn.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void installIfEmpty(Connection conn) throws SQLException, IOException {
		try (ResultSet tables = conn.getMetaData().getTables(null, null, "USERS", null)) {
			if (tables.next())
				return;
		}
		runScript(conn, "/bb_tables.sql");
		runScript(conn, "/wms_ss_schema.sql");
	}

	private static void runScript(Connection conn, String resource) throws SQLException, IOException {
		String script;
		try (InputStream in = ConnectionManager.class.getResourceAsStream(resource)) {
			if (in == null)
				throw new IOException(resource + " is not on the classpath");
			script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Statement sql = conn.createStatement()) {
			for (String statement : script.replaceAll("(?m)^\\s*--.*$", "").split(";"))
				if (!statement.isBlank())
					sql.execute(statement);
		}
	}

	/**
	 * Wraps a Connection or Statement so that the SQL text handed to it is rewritten first, and
	 * the statements that a Connection creates are wrapped in turn.
	 */
	private static Object rewriting(Object target, Class<?> type) {
		return Proxy.newProxyInstance(ConnectionManager.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					String name = method.getName();
					if (args != null && args.length > 0 && args[0] instanceof String
							&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))
						args[0] = OracleSql.rewrite((String) args[0]);
					try {
						Object result = method.invoke(target, args);
						return name.equals("createStatement") ? rewriting(result, Statement.class) : result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}
}
