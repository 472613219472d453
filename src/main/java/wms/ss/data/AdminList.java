/*
 * Loads admin rows not marked deleted from the WMS_SS_VW_ADMIN_ND view into a list of Admin
 * objects, either for one framework ordered by admin user key or for one admin user ordered by
 * framework. createFromSql runs the text and wraps each row, and the has methods scan the list in
 * order.
 */
package wms.ss.data;

import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import wms.ss.db.Connect;

public class AdminList extends ArrayList {
	
	private static String dataSourceTable = "WMS_SS_VW_ADMIN_ND";

	public static AdminList loadAllAdminByFrameworkId (int frameworkId) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "SELECT * "
				+ " FROM " + dataSourceTable + " "
				+ " WHERE deleted != 'Y' "
				+ " AND ss_framework_id = " + Integer.toString(frameworkId)
				+ " ORDER BY admin_user_pk"
				;
		return createFromSql(sqlText);
	}

	public static AdminList loadAllAdminByAdminUserPk (int adminUserPk) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "SELECT * "
				+ " FROM " + dataSourceTable + " "
				+ " WHERE deleted != 'Y' "
				+ " AND admin_user_pk = " + Integer.toString(adminUserPk)
				+ " ORDER BY ss_framework_id"
				;
		return createFromSql(sqlText);
	}

	private static AdminList createFromSql(String sqlText) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		// The statement is closed in finally, which closes its ResultSet too; the connection goes
		// back only when a manager was obtained.
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		AdminList al = new AdminList();
		try {
			ResultSet res = sql.executeQuery(sqlText);
			while (res.next()) {
				Admin a = new Admin(res);
				al.add(a);
			}	
		} finally {
			sql.close();
			if (bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		return al;
	}
	
	private AdminList() {
		
	}
	
	public int getAdminPkAt(int idx) {
		Admin a = (Admin) this.get(idx);
		return a.getAdminUserPk();
	}
	
	public boolean hasUserPk(int userPk) {
		for (int i = 0; i < this.size(); i++) {
			Admin a = (Admin) this.get(i);
			if (userPk == a.getAdminUserPk()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasUserId(String userId) {
		for (int i = 0; i < this.size(); i++) {
			Admin a = (Admin) this.get(i);
			// userId must be non-null; getUserId may query the users table for each admin whose id
			// the view row left empty, so one call can run several queries.
			if (userId.equals(a.getUserId())) {
				return true;
			}
		}
		return false;
	}

	public boolean hasBbUser(User bbUser) {
		// The Blackboard id is turned into a numeric key by DataUtil and matched against the admin
		// user key.
		int userPk = DataUtil.getPkFromBbId(bbUser.getId());
		return hasUserPk(userPk);
	}

}
