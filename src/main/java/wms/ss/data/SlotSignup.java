package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import wms.email.WmsEmailer;
import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;
import wms.ss.display.HtmlCalendarTool;

/**
 * Represents a slot (i.e., a signup) in a {@link Block time block} for one student.
 * Slot signup data is kept in the database table wms_ss_slot.  
 * <p>
 * All database table fields have methods to publicly access their data.
 * 
 * @see Block
 * @see SlotSignupList
 * 
 */
public class SlotSignup {
	// member variables from this table; ids and creation date have no set methods
	private int slotSignupId;
	private Date dateCreated;
	private Date dateUpdated;
	private int updatedByUserPk1;
	private int blockId;
	private int userPk1;
	
	// member variables from other database tables linked by ids in this table
	private String userId;
	private String userFirstName;
	private String userLastName;
	private String userEmail;
	
	// admin comment from this table, then block and framework info fetched only for emails
	private String adminComment;
	/**
	 * These six stay null until setBlockAndFrameworkInfo() fills them. Only the email methods use
	 * them.
	 */
	private String frameworkName;
	private String frameworkAlertOwnerFlag;
	private String blockTiming;
	private String blockDate;
	private String ownerName;
	private String ownerEmail;

	/****lifecycle methods****/
	
	/**
 	 * @return the slot signup with the input id, or a blank slot signup if not found
	 */
	public static SlotSignup loadBySlotSignupId(int slotSignupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Users whose row_status is not 0 are filtered out, so their signups load as blank
		// objects.
		return createFromSql(
				"SELECT ssslot.ss_slot_id, ssslot.date_created, ssslot.date_updated, ssslot.updated_by_user_pk1, "
				+ "ssslot.ss_block_id, ssslot.user_pk1, ssslot.admin_comment, "
				+ "u.user_id, u.firstname, u.lastname, u.email "
				+ "FROM wms_ss_vw_slot_nd ssslot, users u "
				+ "WHERE u.row_status = 0 "
				+ "AND u.pk1 = ssslot.user_pk1 "
				+ "AND ssslot.ss_slot_id="
				+ Integer.toString(slotSignupId)
		);
	}
	
	/**
	 * @return the slot signup for the input user for the input block, or a blank slot signup if not found
	 */
	public static SlotSignup loadByUserIdBlockId(int userPk1, int blockId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return createFromSql(
				"SELECT ssslot.ss_slot_id, ssslot.date_created, ssslot.date_updated, ssslot.updated_by_user_pk1, "
				+ "ssslot.ss_block_id, ssslot.user_pk1, ssslot.admin_comment, "
				+ "u.user_id, u.firstname, u.lastname, u.email "
				+ "FROM wms_ss_vw_slot_nd ssslot, users u "
				+ "WHERE ssslot.ss_block_id="
				+ Integer.toString(blockId)
				+ " AND u.row_status = 0 "
				+ " AND u.pk1 = ssslot.user_pk1 "
				+ " AND ssslot.user_pk1="
				+ Integer.toString(userPk1)
		);
	}

	/**
	 * Deletes the slot signup.  Internally actually just marks as deleted='Y'... so doesn't really delete
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 * @throws SQLException 
	 */
	public static void deleteBySlotSignupId(int slotSignupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// This only flags the row. Loaders and saveNew() read wms_ss_vw_slot_nd rather than
		// wms_ss_slot.
		SqlUtil.runSql("UPDATE wms_ss_slot SET deleted='Y' WHERE ss_slot_id = " + Integer.toString(slotSignupId));
	}

	/**
	 * @return SlotSignup object representing record of sqlText passed in (assumes single result)
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	private static SlotSignup createFromSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException {		
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		// If no row matches, the caller gets this blank object: id 0, dates and strings null.
		SlotSignup s = new SlotSignup(); 
		try {
			ResultSet res = sql.executeQuery(sqlText);
			
			// Only the first row is read; any further matches are ignored.
			if (res.next()) {
				s = new SlotSignup(res);
			}
		} finally {
			sql.close();
			if (bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		
		return s;
	}

	/****constructor and resulting objects****/
	
	/**
	 * No-args constructor for blank object.
	 */
	public SlotSignup() {	
	}
	
	/**
	 * Constructor for one ResultSet record.
	 * @param res = ResultSet from JDBC
	 * @throws SQLException
	 */
	public SlotSignup(ResultSet res) throws SQLException {
		// dateCreated and slotSignupId are assigned directly because they have no setters. Column
		// names must match the query's select list.
		slotSignupId = res.getInt("SS_SLOT_ID");
		dateCreated = res.getTimestamp("DATE_CREATED");
		setDateUpdated(res.getTimestamp("DATE_UPDATED"));
		setUpdatedByUserPk1(res.getInt("UPDATED_BY_USER_PK1"));
		setBlockId(res.getInt("SS_BLOCK_ID"));
		setUserPk1(res.getInt("USER_PK1"));
		setAdminComment(res.getString("ADMIN_COMMENT"));
		
		//may or may not have user_id, firstname, lastname, and email fields
		try {
			 // findColumn throws SQLException when the query did not select the column. That falls
			 // through to "", so one constructor serves queries with and without user fields.
			 res.findColumn("USER_ID");
			 setUserId(res.getString("USER_ID"));
		}
		catch (SQLException e1) {
			setUserId("");
		}
		
		try {
			 res.findColumn("FIRSTNAME");
			 setUserFirstName(res.getString("FIRSTNAME"));
		}
		catch (SQLException e1) {
			setUserFirstName("");
		}
		
		try {
			 res.findColumn("LASTNAME");
			 setUserLastName(res.getString("LASTNAME"));
		}
		catch (SQLException e1) {
			setUserLastName("");
		}
		
		try {
			 res.findColumn("EMAIL");
			 // List queries select no EMAIL, so their signups get "" here and findUserEmail()
			 // fetches the address later.
			 setUserEmail(res.getString("EMAIL"));
		}
		catch (SQLException e1) {
			setUserEmail("");
		}
	}

	/*****update and support methods*****/
	
	/**
	 * Update slot signup in database with new content... can't modify ids or date created.
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void save() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// A null admin comment (a blank object, or a row whose admin_comment is null) is saved as a
		// space, as in saveNew(). Single quotes are doubled to fit the SQL string literal.
		// date_updated comes from the database clock, and the dateUpdated field is not refreshed.
		if (getAdminComment() == null) {
			setAdminComment(" ");
		}
		String sqlText = "UPDATE wms_ss_slot SET date_updated=SYSDATE,"
		                 + "updated_by_user_pk1=" + Integer.toString(getUpdatedByUserPk1()) + ","
		                 + "admin_comment='" + getAdminComment().replaceAll("'", "''") + "'"
		                 + " WHERE"
		                 + " ss_slot_id=" + Integer.toString(getSlotSignupId());
		
		SqlUtil.runSql(sqlText);
	}

	/**
	 * Create a new (i.e. nonexisting) entry for slot signup in database and update member variables accordingly.
	 * If a slot for the same user and block already exists,
	 * this signup's slotSignupId is set to -1 to indicate already saved, as clearly already there.
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void saveNew() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// just in case, make sure doesn't already exist, based on block id and user pk1
		int existingSlotId = SqlUtil.runSqlGetIntField(
				"SELECT ss_slot_id FROM wms_ss_vw_slot_nd WHERE ss_block_id = " + Integer.toString(getBlockId())
				+ " AND user_pk1=" + Integer.toString(getUserPk1()),
				"ss_slot_id"
		);

		// A zero id from the lookup is read as no live signup for this block and user, and only
		// then is a row inserted.
		if (existingSlotId == 0) {
			//get the id from the database sequence
			// The id is taken from the sequence before the insert, so this object already carries
			// the new row's key.
			slotSignupId = SqlUtil.runSqlGetIntField("SELECT wms_ss_ids.nextval AS new_id FROM dual", "new_id");
			
			// Both in-memory dates come from one Calendar read, so they are equal. The row itself
			// gets SYSDATE, which may differ slightly from these values.
			Calendar cal = Calendar.getInstance();
			this.dateCreated = cal.getTime();
			this.dateUpdated = cal.getTime();
			
			// force an admin comment to be a string so the insert and update statements can escape it
			if (getAdminComment() == null) {
				// A space, not null, so the replaceAll below and a later save() have a string to
				// escape.
				this.setAdminComment(" ");
			}
			
			// long insert statement in several parts for readability... ints and dates don't need quotes
			String sqlText = "INSERT INTO wms_ss_slot ("
							 + " ss_slot_id, date_created, date_updated, "
							 + " deleted, updated_by_user_pk1, ss_block_id, "
							 + " user_pk1,admin_comment)"
							 + " VALUES ("
							 + Integer.toString(this.getSlotSignupId()) + ","
							 + "SYSDATE,"
							 + "SYSDATE,"
							 + "'N',"
							 + Integer.toString(this.getUpdatedByUserPk1()) + ","
							 + Integer.toString(this.getBlockId()) + ","
							 + Integer.toString(this.getUserPk1()) + ","
							 + "'" + this.getAdminComment().replaceAll("'", "''") + "'"
							 + ")";
			SqlUtil.runSql(sqlText);
		}
		else {
			// The existing row's id is not kept. -1 tells the caller nothing was inserted, but
			// this object then can't be used to reload or email that signup.
			slotSignupId = -1;
		}	
	}
	
	/**
	 * @return email address of user, from Bb database if needed
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public String findUserEmail() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Both null and "" (the constructor's fallback) trigger a lookup by userPk1. The result is
		// cached in userEmail.
		if (getUserEmail() == null || getUserEmail().length() < 1) {
			String sqlText = "SELECT email FROM users WHERE pk1=" + Integer.toString(getUserPk1());
			setUserEmail(SqlUtil.runSqlGetStringField(sqlText, "EMAIL"));
		}
		
		return getUserEmail();
	}
	
	/****methods to getting and setting slot signup member variables*****/

	/*
	 * Getters - note that no setSlotSignupId
	 */
	public int getSlotSignupId() {
		return slotSignupId;
	}
	
	public Date getDateCreated() {
		return dateCreated;
	}
	
	public Date getDateUpdated() {
		return dateUpdated;
	}

	/*
	 * Getters and setters
	 */
	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}
	
	public int getUpdatedByUserPk1() {
		return updatedByUserPk1;
	}

	public void setUpdatedByUserPk1(int updatedByUserPk1) {
		this.updatedByUserPk1 = updatedByUserPk1;
	}

	public int getBlockId() {
		return blockId;
	}

	public void setBlockId(int blockId) {
		this.blockId = blockId;
	}

	public int getUserPk1() {
		return userPk1;
	}

	public void setUserPk1(int userPk1) {
		this.userPk1 = userPk1;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserFirstName() {
		return userFirstName;
	}

	public void setUserFirstName(String userFirstName) {
		this.userFirstName = userFirstName;
	}

	public String getUserLastName() {
		return userLastName;
	}

	public void setUserLastName(String userLastName) {
		this.userLastName = userLastName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}
	
	/**
	 * Sends email to tell signup owner what s/he signed up for
	 * 
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void emailAddAlertToUser() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		setBlockAndFrameworkInfo();
		String emailMessage = ownerName + " has signed you up on the " + frameworkName + 
						 " signup sheet for the " + blockTiming + " time block on " + blockDate + ".";
		sendTheEmail(WmsEmailer.alertsFromEmailAddress, findUserEmail(), 
				"New " + frameworkName + " signup",
				emailMessage);
	}
	
	/**
	 * Email user to let them know they were removed from the block
	 * 
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void emailRemoveAlertToUser() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Sends the removal notice with no reason clause.
		emailRemoveAlertToUser("");
	}
	
	public void emailRemoveAlertToUser(String removalReason) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		setBlockAndFrameworkInfo();
		String emailMessage = "Your " + blockDate 
						 + ", " + blockTiming +  " sign up has been removed from the " + frameworkName + " signup sheet";
		
		// A null or empty reason leaves out the "because" clause, and the sentence still ends with
		// a period.
		if (removalReason != null && removalReason.length() > 0) {
			emailMessage = emailMessage + " because " + removalReason;
		}
			
		emailMessage = emailMessage + ".";
		
		sendTheEmail(WmsEmailer.alertsFromEmailAddress, findUserEmail(),
					 "Removed " + frameworkName + " signup",
					 emailMessage);		
	}
	
	/**
	 * Sends email to tell block owner about signup, as specified by framework preference
	 * 
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void emailAddAlertToBlockOwner() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		setBlockAndFrameworkInfo();
		// Only the exact value "Y" sends mail. Any other flag value silently skips the owner.
		if (frameworkAlertOwnerFlag.equals("Y")) {
			String emailMessage = getUserFirstName() + " " + getUserLastName() + 
							 " has signed up on " + frameworkName + " for " + blockDate + ", " + blockTiming + ".";
			sendTheEmail(WmsEmailer.alertsFromEmailAddress, ownerEmail, 
					"New " + frameworkName + " signup", 
					emailMessage);
		}		
	}
	
	/**
	 * Email block owner, if specified by framework preference, to let them know user was removed from block
	 * 
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void emailRemoveAlertToBlockOwner() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		setBlockAndFrameworkInfo();
		if (frameworkAlertOwnerFlag.equals("Y")) {
			String emailMessage = getUserFirstName() + " " + getUserLastName() 
							 + " has removed his/her " + blockDate + ", " + blockTiming
							 + " sign up from the " + frameworkName + " signup sheet.";
			
			sendTheEmail(WmsEmailer.alertsFromEmailAddress, ownerEmail,
						 "Removed " + frameworkName + " signup",
						 emailMessage);		
		}
	}
	
	/**
	 * Email message from block owner to user specified by slot signup id
	 * 
	 * @param subject
	 * @param message
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	public void emailMessageFromBlockOwnerToUser(String subject, String message) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		setBlockAndFrameworkInfo();
		// Sent from the block owner's address, unlike the alerts, which use the fixed alerts
		// sender.
		sendTheEmail(ownerEmail, findUserEmail(), subject, message);
	}
	
	private void sendTheEmail(String fromAddr, String toAddr, String subject, String msg) {
		WmsEmailer emailer = new WmsEmailer();
		try {
			// Any exception from sending is swallowed, so the alert methods never fail on mail
			// errors and callers cannot tell whether mail went out.
			emailer.sendMessage(fromAddr, toAddr, subject, msg);
		}
		catch (Exception e) {
			// email failures are ignored
		}
	}
	
	/**
	 * Set a few private fields if blank.  Right now only used for email notification methods,
	 * so put together in one place rather than recreating in each method.  Can set all 6 (block and
	 * framework info) in one pass through the database fetching.  Note field values don't change
	 * for a given instance of a SlotSignup.
	 * 
	 * @throws SQLException 
	 * @throws InterruptedException 
	 * @throws ConnectionNotAvailableException 
	 */
	private void setBlockAndFrameworkInfo() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// The block fields are fetched once per instance and then reused by every email method.
		// ownerEmail is not tested, but it is always set in the same pass.
		if (blockTiming == null || blockDate == null || ownerName == null) {
			// This is looked up by this signup's id, so the object needs a real id, not 0 from a
			// blank load or -1 from a duplicate saveNew().
			Block curBlock = Block.loadBySlotSignupId(getSlotSignupId());
			
			//would be efficient to slap all these together, but let's make it readable for now
			String sqlText = "SELECT firstname || ' ' || lastname as user_full_name"
							 + " FROM users"
							 + " WHERE pk1="
							 + Integer.toString(curBlock.getOwnerUserPk1());
			ownerName = SqlUtil.runSqlGetStringField(sqlText, "user_full_name");
			
			sqlText = "SELECT email FROM users WHERE pk1=" + Integer.toString(curBlock.getOwnerUserPk1());
			ownerEmail = SqlUtil.runSqlGetStringField(sqlText, "email");
			
			Date d = curBlock.getStartDatetime();
			blockDate = HtmlCalendarTool.dayOfWeekDateFormatter.format(d) + ", " + HtmlCalendarTool.downToDayDateFormatter.format(d);
			
			//has a.m. or p.m. on each
			blockTiming = HtmlCalendarTool.hourMinAmPmFormatter.format(curBlock.getStartDatetime()) 
					    + "-" + HtmlCalendarTool.hourMinAmPmFormatter.format(curBlock.getEndDatetime());			
		}
		
		// These are filled separately from the block fields, so they may be loaded even when the
		// block info is already cached.
		if (frameworkName == null || frameworkAlertOwnerFlag == null) {
			Framework curFramework = Framework.loadBySlotSignupId(getSlotSignupId());
			frameworkName = curFramework.getName();
			frameworkAlertOwnerFlag = curFramework.getChangeAlertOwnerFlag();
		}
	}

	public String getAdminComment() {
		return adminComment;
	}

	public void setAdminComment(String comment) {
		adminComment = comment;
	}

}
