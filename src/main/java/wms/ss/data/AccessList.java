/*
 * Loads wms_ss_access rows not marked deleted into a list of Access objects and answers membership
 * questions on it. The public loaders pass 0 as the allowed key and a fixed category to
 * loadAnyAccessByAnyIdAndFrameworkId, which builds the query, and createFromSql runs it and wraps
 * each row. hasUser, hasCourse and removeCourse turn a Blackboard id into a key with DataUtil and
 * match key and category; removeCourse changes only the list, not the table.
 */
package wms.ss.data;

import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import wms.ss.db.Connect;

public class AccessList extends ArrayList {
	
	private static String dataSourceTable = "WMS_SS_ACCESS";

	public static AccessList loadAllAccessByFrameworkId (int frameworkId) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadAnyAccessByAnyIdAndFrameworkId(Access.ACCESS_CATEGORY_ALL, 0, frameworkId); 
	}

	public static AccessList loadCourseAccessByFrameworkId (int frameworkId) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadAnyAccessByAnyIdAndFrameworkId(Access.ACCESS_CATEGORY_COURSE, 0, frameworkId); 
	}

	public static AccessList loadUserAccessByFrameworkId (int frameworkId) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadAnyAccessByAnyIdAndFrameworkId(Access.ACCESS_CATEGORY_USER, 0, frameworkId); 
	}

	public static AccessList loadAnyAccessByAnyIdAndFrameworkId (
			String accessCategory, int allowedPk, int frameworkId) 
					throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "SELECT * "
				+ " FROM " + dataSourceTable + " "
				+ " WHERE deleted != 'Y' "
				;
		// A zero id adds no filter, so frameworkId 0 searches every framework.
		if (frameworkId != 0) {
			sqlText += "  AND ss_framework_id = " + Integer.toString(frameworkId);
		}
		if (allowedPk != 0) {
			sqlText += "  AND allowed_pk1 = " + Integer.toString(allowedPk);
		}
		// accessCategory must be non-null, since equalsIgnoreCase is called on it; ALL or any
		// other value adds no category filter. Example: COURSE with framework 5 gives WHERE
		// deleted != 'Y' AND ss_framework_id = 5 AND access_category = 'COURSE'.
		if (accessCategory.equalsIgnoreCase(Access.ACCESS_CATEGORY_COURSE)
				|| accessCategory.equalsIgnoreCase(Access.ACCESS_CATEGORY_USER)) {
			sqlText += " AND access_category = '" + accessCategory.toUpperCase() + "'";
		}
		sqlText += " ORDER BY access_category, allowed_pk1";
		return createFromSql(sqlText);
		
	}
	
	private static AccessList createFromSql(String sqlText) 
			throws ConnectionNotAvailableException, InterruptedException, SQLException {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		// Closing the statement in finally also closes its ResultSet under JDBC; the connection is
		// released only when a manager was obtained.
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		AccessList al = new AccessList();
		try {
			ResultSet res = sql.executeQuery(sqlText);
			while (res.next()) {
				Access a = new Access(res);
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
	
	/**
	 * Private so that lists come only from the static loaders.
	 */
	private AccessList() {
		
	}
	
	public int getPkAt(int idx) {
		Access a = (Access) this.get(idx);
		return a.getAllowedPk();
	}
	
	public boolean hasUser(User bbUser) {
		int userPk = DataUtil.getPkFromBbId(bbUser.getId());
		for (int i = 0; i < this.size(); i++) {
			Access a = (Access) this.get(i);
			if (userPk == a.getAllowedPk()) {
				// A course entry with the same numeric key as the user is skipped by this category
				// test.
				if (a.getAccessCategory().equals(Access.ACCESS_CATEGORY_USER)) {  // hard-coded category
					return true; 
				}
			}
		}
		return false;
	}

	public boolean hasCourse(Course bbCourse) {
		int coursePk = DataUtil.getPkFromBbId(bbCourse.getId());
		for (int i = 0; i < this.size(); i++) {
			Access a = (Access) this.get(i);
			if (coursePk == a.getAllowedPk()) {
				if (a.getAccessCategory().equals(Access.ACCESS_CATEGORY_COURSE)) {  // hard-coded category
					return true; 
				}
			}
		}
		return false;
	}

	public void removeCourse(Course bbCourse) {
		int coursePk = DataUtil.getPkFromBbId(bbCourse.getId());
		for (int i = 0; i < this.size(); i++) {
			Access a = (Access) this.get(i);
			if (coursePk == a.getAllowedPk()) {
				if (a.getAccessCategory().equals(Access.ACCESS_CATEGORY_COURSE)) {  // hard-coded category
					// Only the first match is removed and the loop stops, so duplicates stay;
					// returning at once also avoids the index shift that remove causes.
					this.remove(i);
					return;
				}
			}
		}
	}
	
}
