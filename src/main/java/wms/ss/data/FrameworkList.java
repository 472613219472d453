/*
 * Builds lists of Framework objects by running a SELECT over the wms_ss_vw_framework_nd view and
 * wrapping each returned row with the Framework row constructor. Each public loader composes its
 * own query string and hands it to createFromSql. createFromSql borrows a pooled connection, reads
 * every row in result order and releases the connection before returning. The list is a raw
 * ArrayList holding Framework instances, so callers cast on get.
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

public class FrameworkList extends ArrayList {
	/**
	 * Every loader reads from this view rather than a base table, and the joins rely on its
	 * ss_framework_id, ss_group_id, owner_user_pk1 and name columns.
	 */
	private static String dataSourceTable = "wms_ss_vw_framework_nd";
	
	/**
	 * Two routes grant access: a USER row whose allowed_pk1 is the user, or a COURSE row whose
	 * allowed_pk1 is a course the user is in with row_status 0. UNION drops duplicate rows, so a
	 * framework reachable both ways appears once. Order by 7 sorts on the view's seventh column.
	 * An access row with a NULL deleted value is excluded as well, because NULL != 'Y' is not true
	 * in SQL.
	 */
	public static FrameworkList loadByAccessUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "select ssframework.* " +
				" from " + dataSourceTable + " ssframework, wms_ss_access ssaccess " +
				" where ssaccess.allowed_pk1=" + Integer.toString(userPk1) + " " +
				" and ssaccess.deleted != 'Y' " + 
				" and ssaccess.access_category='USER' " +
				" and ssframework.ss_framework_id = ssaccess.ss_framework_id " +
				" union " + 
				" select ssframework.* " +
				" from " + dataSourceTable + " ssframework, wms_ss_access ssaccess, course_users cu " +
				" where cu.users_pk1 = " + Integer.toString(userPk1) + " " +
				" and ssaccess.deleted != 'Y' " +
				" and ssaccess.allowed_pk1=cu.crsmain_pk1 " +
				" and cu.row_status=0 " +
				" and ssaccess.access_category='COURSE' " +
				" and ssframework.ss_framework_id = ssaccess.ss_framework_id " +
				" order by 7";
		return createFromSql(sqlText);
	}

	public static FrameworkList loadByOwnerUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return createFromSql("SELECT * FROM " + dataSourceTable + " WHERE owner_user_pk1=" + Integer.toString(userPk1) + " ORDER BY name");
	}
	
	/**
	 * Returns frameworks the user administers through the admin view plus those the user owns;
	 * UNION lists a framework that is both owned and administered only once.
	 */
	public static FrameworkList loadByAdminUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "select ssframework.* " +
				" from " + dataSourceTable + " ssframework, wms_ss_vw_admin_nd ssadmin " +
				" where ssadmin.admin_user_pk=" + Integer.toString(userPk1) + " " +
				" and ssframework.ss_framework_id = ssadmin.ss_framework_id " +
				" union " + 
				" select ssframework.* " +
				" from " + dataSourceTable + " ssframework " +
				" where ssframework.owner_user_pk1 = " + Integer.toString(userPk1) + " " +
				" order by 7" ;
		return createFromSql(sqlText);
	}
	
	public static FrameworkList loadByGroupId(int groupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return createFromSql("SELECT * FROM " + dataSourceTable + " WHERE ss_group_id=" + Integer.toString(groupId) + " ORDER BY name");
	}
	
	/**
	 * Only non-deleted COURSE access rows count, so a framework shared only through USER rows is
	 * not returned.
	 */
	public static FrameworkList loadByCourseId(int coursePk) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText =  "SELECT ssframework.* " +
						  "FROM " + dataSourceTable + " ssframework, wms_ss_access ssaccess " + 
						  "WHERE ssaccess.ss_framework_id = ssframework.ss_framework_id " +
						  " AND ssaccess.deleted != 'Y' " +
						  " AND ssaccess.access_category = 'COURSE' " +
						  " AND ssaccess.allowed_pk1 = " + Integer.toString(coursePk) + " " +
						  "ORDER BY name";
		return createFromSql(sqlText);
	}
	
	/**
	 * Course-scoped form of loadByAdminUserId: both branches also require a live COURSE access row
	 * for coursePk, so an owned framework not shared with that course is left out.
	 */
	public static FrameworkList loadByCourseIdAdminUserId(int coursePk, int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "select ssframework.* " +
				" from " + dataSourceTable + " ssframework, wms_ss_vw_admin_nd ssadmin, wms_ss_access ssaccess " +
				" where ssadmin.admin_user_pk=" + Integer.toString(userPk1) + " " +
				" and ssframework.ss_framework_id = ssadmin.ss_framework_id " +
				" AND ssaccess.ss_framework_id = ssframework.ss_framework_id " +
				" AND ssaccess.deleted != 'Y' " + 
				" AND ssaccess.access_category = 'COURSE' " +
				" AND ssaccess.allowed_pk1 = " + Integer.toString(coursePk) +
				" union " + 
				" select ssframework.* " +
				" from " + dataSourceTable + " ssframework, wms_ss_access ssaccess " +
				" where ssframework.owner_user_pk1 = " + Integer.toString(userPk1) + " " +
				" AND ssaccess.ss_framework_id = ssframework.ss_framework_id " +
				" AND ssaccess.deleted != 'Y' " + 
				" AND ssaccess.access_category = 'COURSE' " +
				" AND ssaccess.allowed_pk1 = " + Integer.toString(coursePk) +
				" order by 7" ;
		return createFromSql(sqlText);		
	}
	
	/**
	 * An empty result gives an empty list rather than null. Errors from the query or from reading
	 * rows propagate after the finally block has run. That block closes the statement, which under
	 * JDBC also closes its ResultSet, and it releases the connection when a manager was obtained.
	 */
	private static FrameworkList createFromSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		ConnectionManager bbConnMgr = null;
		Connection conn = null;
		Statement sql = null;
		ResultSet res = null;
		FrameworkList fl = null;
		bbConnMgr = Connect.getConnectionManager();
		conn = Connect.getConnection(bbConnMgr);
		sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			res = sql.executeQuery(sqlText);
			fl = new FrameworkList();
			while (res.next()) { 
				Framework f = new Framework(res);
				fl.add(f);
			}
		} finally {
			sql.close();
			if(bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		return fl;		
	}
	
	/**
	 * Private, so lists are only built by the static loaders.
	 */
	private FrameworkList() {
	}	
}
