/*
 * Loads the groups an owner holds from the wms_ss_vw_group_nd view, sorted by name, and builds
 * each element with the SheetGroup row constructor.
 */
package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import wms.ss.db.Connect;

public class SheetGroupList extends ArrayList {

	private static String dataSourceTable = "WMS_SS_VW_GROUP_ND";

	public static SheetGroupList loadByOwnerUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		return createFromSql("SELECT * FROM " + dataSourceTable + " WHERE owner_user_pk1=" + Integer.toString(userPk1) + " ORDER BY name");
	}

	/**
	 * Follows the same flow as the FrameworkList reader: every row becomes a SheetGroup, and an
	 * empty result gives an empty list. The statement is closed and the connection released even
	 * when the query fails.
	 */
	private static SheetGroupList createFromSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		ConnectionManager bbConnMgr = null;
		Connection conn = null;
		Statement sql = null;
		ResultSet res = null;
		SheetGroupList gl = null;
		bbConnMgr = Connect.getConnectionManager();
		conn = Connect.getConnection(bbConnMgr);
		sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			res = sql.executeQuery(sqlText);
			gl = new SheetGroupList();
			while (res.next()) { 
				SheetGroup g = new SheetGroup(res);
				gl.add(g);
			}
		} finally {
			sql.close();
			if(bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		return gl;
	}

	/**
	 * Private, so only loadByOwnerUserId creates instances.
	 */
	private SheetGroupList() {
	}	
}
