/*
 * Holds one row of the wms_ss_access table: an owner user key, a framework id, and an allowed key
 * whose kind, user or course, is set by the category. Rows arrive through the ResultSet
 * constructor, as AccessList uses it, or are built from values and inserted with saveNew, which
 * first takes a fresh id from the wms_ss_ids sequence. save then rewrites the row with that id,
 * and the database stamps the stored dates with SYSDATE.
 */
package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;

public class Access {  // table wms_ss_access

	public static String ACCESS_CATEGORY_USER = "USER";
	public static String ACCESS_CATEGORY_COURSE = "COURSE";
	/**
	 * AccessList treats this as a query value meaning no category filter; only USER and COURSE
	 * narrow the search.
	 */
	public static String ACCESS_CATEGORY_ALL = "ALL";

	private int accessId;
	private Date dateCreated;
	private Date dateUpdated;
	private int ownerUserPk1;
	private int frameworkId;
	private int allowedPk;
	/**
	 * AccessList compares this with USER and COURSE by case-sensitive equals, so a lower-case
	 * value never matches hasUser, hasCourse or removeCourse.
	 */
	private String accessCategory;
	
	public Access() {
    }
	
	public Access(int ownerPk1, int frameworkId, int allowedPk1, String accessCategory) {
		this.setOwnerUserPk1(ownerPk1);
		this.setFrameworkId(frameworkId);
		this.setAllowedPk(allowedPk1);
		this.setAccessCategory(accessCategory);
    }

	public Access(ResultSet res) throws SQLException {
    	accessId = res.getInt("SS_ACCESS_ID");
    	dateCreated = res.getTimestamp("DATE_CREATED");
    	this.setDateUpdated(res.getTimestamp("DATE_UPDATED"));
    	this.setOwnerUserPk1(res.getInt("OWNER_USER_PK1"));
    	this.setFrameworkId(res.getInt("SS_FRAMEWORK_ID"));
    	this.setAllowedPk(res.getInt("ALLOWED_PK1"));
    	this.setAccessCategory(res.getString("ACCESS_CATEGORY"));
    }
	
    /**
     * UPDATE of an existing row; the database clock sets date_updated, not the in-memory field.
     */
    public void save() throws ConnectionNotAvailableException, InterruptedException, SQLException {
    	// The WHERE uses accessId, so save reaches a row only after the ResultSet constructor or
    	// saveNew has set it; objects from the other constructors still hold id 0.
    	String sqlText = "UPDATE wms_ss_access "
    		+ " SET date_updated = SYSDATE, owner_user_pk1 = ?, ss_framework_id = ?, allowed_pk1 = ?, access_category = ? "
    		+ " WHERE ss_access_id = ?";
    	ConnectionManager bbConnMgr = Connect.getConnectionManager();
    	Connection conn = Connect.getConnection(bbConnMgr);
    	PreparedStatement sql = conn.prepareStatement(sqlText);
    	try {
    		sql.setInt(1, this.getOwnerUserPk1());
    		sql.setInt(2, this.getFrameworkId());
    		sql.setInt(3, this.getAllowedPk());
    		sql.setString(4, this.getAccessCategory());
    		sql.setInt(5, this.getAccessId());
    		sql.executeUpdate();
    	} finally {
    		sql.close();
    		if (bbConnMgr != null) bbConnMgr.releaseConnection(conn);
    	}
    }
    
    public void saveNew() throws ConnectionNotAvailableException, InterruptedException, SQLException {
    	// The id is drawn from the wms_ss_ids sequence before the insert, so it is known in memory
    	// once saveNew returns.
    	this.accessId = SqlUtil.runSqlGetIntField("SELECT wms_ss_ids.nextval AS new_id FROM dual", "new_id");
    	Calendar cal = Calendar.getInstance();
		dateCreated = cal.getTime();
		// Both fields take one local instant from a single Calendar, while the stored columns get
		// the database SYSDATE, so they can differ slightly.
		dateUpdated = cal.getTime();

		// escape quotes so the category cannot break out of the SQL literal
		String category = this.getAccessCategory();
		if (category != null) {
			// Doubling each single quote turns it's into it''s, which SQL reads back as it's; a
			// null category skips this step.
			category = category.replace("'", "''");
		}

		// Example: id 42, owner 7, framework 3, allowed 11, category COURSE gives VALUES
		// (42,SYSDATE,SYSDATE,'N',7,3,11,'COURSE'); deleted starts as 'N' so the AccessList
		// loaders see the row.
		String sqlText = "INSERT INTO wms_ss_access "
    		+ "( ss_access_id, date_created, date_updated,  deleted, owner_user_pk1, ss_framework_id,  allowed_pk1, access_category)"
    		+ "  VALUES ("
    		+ Integer.toString(this.accessId) + ","
    		+ "SYSDATE," 
    		+ "SYSDATE," 
    		+ "'N',"
    		+ Integer.toString(this.getOwnerUserPk1()) + ","
    		+ Integer.toString(this.getFrameworkId()) + ","
    		+ Integer.toString(this.getAllowedPk()) + ","
    		+ "'" + category + "'"
    		+ ")"
    		;
		
    	SqlUtil.runSql(sqlText);
    }

	public int getAccessId() {
		return accessId;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public Date getDateUpdated() {
		return dateUpdated;
	}

	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	public int getOwnerUserPk1() {
		return ownerUserPk1;
	}

	public void setOwnerUserPk1(int ownerUserPk1) {
		this.ownerUserPk1 = ownerUserPk1;
	}

	public int getFrameworkId() {
		return frameworkId;
	}

	public void setFrameworkId(int frameworkId) {
		this.frameworkId = frameworkId;
	}

	public int getAllowedPk() {
		return allowedPk;
	}

	public void setAllowedPk(int allowedPk) {
		this.allowedPk = allowedPk;
	}

	public String getAccessCategory() {
		return accessCategory;
	}

	public void setAccessCategory(String accessCategory) {
		this.accessCategory = accessCategory;
	}
}
