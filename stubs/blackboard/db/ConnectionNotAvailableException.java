/*
 * Stand-in for Blackboard's blackboard.db.ConnectionNotAvailableException (see README): thrown by
 * the stand-in ConnectionManager when it can't open a connection.
 */
package blackboard.db;

public class ConnectionNotAvailableException extends Exception {

	public ConnectionNotAvailableException(String message) {
		super(message);
	}
}
