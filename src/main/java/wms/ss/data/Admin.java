/*
 * Holds one row of the wms_ss_admin table, or of a query over it that may also carry USER_ID: a
 * framework id, the admin user key and the key of the user who granted it. Rows come from the
 * ResultSet constructor, new ones are inserted with saveNew using an id from the wms_ss_ids
 * sequence, and deleteByAdminId marks a row deleted by id. getUserId fills in the login id lazily
 * from the users table when the row did not supply it.
 */
package wms.ss.data;

import blackboard.db.ConnectionNotAvailableException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.SqlUtil;

public class Admin {
	
	private int adminId;
	private Date dateCreated;
	private Date dateUpdated;
	private int frameworkId;
	private int adminUserPk;
	private int grantedByUserPk;
	
	private String userId;

	
	public Admin() {
    }
	
	public Admin(int frameworkId, int adminUserPk, int grantedByUserPk) {
		this.setFrameworkId(frameworkId);
		this.setAdminUserPk(adminUserPk);
		this.setGrantedByUserPk(grantedByUserPk);
    }

	public Admin(ResultSet res) throws SQLException {
    	adminId = res.getInt("SS_ADMIN_ID");
    	dateCreated = res.getTimestamp("DATE_CREATED");
    	this.setDateUpdated(res.getTimestamp("DATE_UPDATED"));
    	this.setFrameworkId(res.getInt("SS_FRAMEWORK_ID"));
    	this.setAdminUserPk(res.getInt("ADMIN_USER_PK"));
    	this.setGrantedByUserPk(res.getInt("GRANTED_BY_USER_PK"));
    	// findColumn throws SQLException when USER_ID is absent, so the catch leaves an empty id
    	// that getUserId later looks up.
    	try {
    		res.findColumn("USER_ID");
    		this.setUserId(res.getString("USER_ID"));
    	} catch (SQLException e) {
    		this.setUserId("");
    	}
    }
	
	public static void deleteByAdminId(int adminId) 
    		throws ConnectionNotAvailableException, InterruptedException, SQLException {
    	// A soft delete: the row stays and only its deleted flag becomes 'Y', which the list
    	// loaders filter out.
    	SqlUtil.runSql("UPDATE wms_ss_admin SET deleted = 'Y' WHERE ss_admin_id = " + Integer.toString(adminId));
    }

    
    
    public void saveNew() throws ConnectionNotAvailableException, InterruptedException, SQLException {
    	this.adminId = SqlUtil.runSqlGetIntField("SELECT wms_ss_ids.nextval AS new_id FROM dual", "new_id");
    	Calendar cal = Calendar.getInstance();
		dateCreated = cal.getTime();
		dateUpdated = cal.getTime();

		// As in Access, the stored dates come from SYSDATE while the fields hold the local time,
		// and deleted starts as 'N'.
		String sqlText = "INSERT INTO wms_ss_admin "
    		+ "( ss_admin_id, date_created, date_updated,  deleted, ss_framework_id, admin_user_pk, granted_by_user_pk)"
    		+ "  VALUES ("
    		+ Integer.toString(this.getAdminId()) + ","
    		+ "SYSDATE," 
    		+ "SYSDATE," 
    		+ "'N',"
    		+ Integer.toString(this.getFrameworkId()) + ","
    		+ Integer.toString(this.getAdminUserPk()) + ","
    		+ Integer.toString(this.getGrantedByUserPk()) + ")"
    		;
		
    	SqlUtil.runSql(sqlText);
    }


	public int getAdminId() {
		return adminId;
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

	public int getFrameworkId() {
		return frameworkId;
	}

	public void setFrameworkId(int frameworkId) {
		this.frameworkId = frameworkId;
	}

	public int getAdminUserPk() {
		return adminUserPk;
	}

	public void setAdminUserPk(int adminUserPk) {
		this.adminUserPk = adminUserPk;
	}

	public int getGrantedByUserPk() {
		return grantedByUserPk;
	}

	public void setGrantedByUserPk(int grantedByUserPk) {
		this.grantedByUserPk = grantedByUserPk;
	}

	public String getUserId() {
		// Each call with a null or empty id runs the lookup again; if the lookup throws, the error
		// is swallowed and the prior null or empty value is returned.
		if (userId == null || userId.length() < 1) {
			String sqlText = "SELECT user_id FROM users WHERE pk1 = " + Integer.toString(this.getAdminUserPk());
			try {
				this.setUserId(SqlUtil.runSqlGetStringField(sqlText, "user_id"));
			} catch (Exception exc) {
				// silent failure
			}
		}
		return userId;
	}

	private void setUserId(String userId) {
		this.userId = userId;
	}


}
