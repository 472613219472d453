package wms.ss.db;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;

import java.sql.Connection;

public class Connect {
	
	public static ConnectionManager getConnectionManager() {
		BbDatabase bbDb = DbUtil.safeGetBbDatabase();		
		return bbDb.getConnectionManager();
	}
	
	/**
	 * Gets a connection from the given manager, retrying up to 10 times
	 * with a one second pause when no connection is available.
	 * @param bbConnMgr the connection manager to get the connection from
	 * @return the connection
	 * @throws InterruptedException if the thread is interrupted while waiting to retry
	 * @throws ConnectionNotAvailableException if no connection could be obtained after 10 attempts
	 */
	public static Connection getConnection(ConnectionManager bbConnMgr) throws ConnectionNotAvailableException, InterruptedException {
		Connection conn = null;
		int i = 0;
		while (conn == null && i < 10) {
			try {
				conn = bbConnMgr.getConnection();
			} catch (ConnectionNotAvailableException cnae) {
				i++;
				if(i < 10) 
					Thread.sleep(1000);
				else {
					//Only want to retry getConnection 10 times
					throw cnae;
				}				
			}
		}
		return conn;
	}
	
	
	
    private Connect () {
    	//constructor
    	 
    }
    
}
