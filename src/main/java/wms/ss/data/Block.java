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
 * One time block of a signup framework. Rows are read through the view wms_ss_vw_block_nd and
 * written to the table wms_ss_block. Deleting a block sets its deleted flag to 'Y'; the row stays
 * in the table.
 */
public class Block {



	private int blockId;
	private Date dateCreated;
	private Date dateUpdated;
	private int ownerUserPk1;
	private int frameworkId;
	private int blockSetId;
	private int maxSlots;
	private int usedSlots;
	private Date startDatetime;
	private Date endDatetime;
	private String adminComment;



	/**
	 * Load the Block that contains the given slot signup.
	 * 
	 * @param slotSignupId
	 * @return
	 * @throws ConnectionNotAvailableException
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public static Block loadBySlotSignupId(int slotSignupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// The slot signup ID is matched against ss_slot_id in the slot view. If no slot matches,
		// the result is an empty Block whose blockId is 0.
		return Block.createFromSql(
			"SELECT ssblock.* " +
			"FROM wms_ss_vw_block_nd ssblock, wms_ss_vw_slot_nd ssslot " +
			"WHERE ssblock.ss_block_id = ssslot.ss_block_id " +
				"AND ssslot.ss_slot_id = " + Integer.toString(slotSignupId)
		);
	}



	/**
	 * Load a Block by block ID.
	 * 
	 * @param blockId
	 * @return
	 * @throws ConnectionNotAvailableException
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public static Block loadByBlockId(int blockId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
			return Block.createFromSql("SELECT * FROM wms_ss_vw_block_nd WHERE ss_block_id = " + Integer.toString(blockId));
	}



	/**
	 * Delete a block in the database and emails the users who signed up for slots
	 * in that block that their slot has been deleted
	 * 
	 * @param blockId       Primary key for the block being deleted (ss_block_id in wms_ss_block)
	 * @throws ConnectionNotAvailableException  These are standard SQL exceptions
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public static void deleteByBlockId(int blockId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Passes a fixed reason, so users always get the reason-bearing removal email.
		deleteByBlockId(blockId, "the time block was deleted");
	}



	/**
	 * Each signup is emailed before its row is deleted, so the email is built while the signup
	 * still exists. The block is flagged deleted only after every signup has been handled. If an
	 * email or a delete throws, the block keeps its current flag, and the connection is still
	 * released.
	 */
	public static void deleteByBlockId(int blockId, String removalReason) throws ConnectionNotAvailableException, InterruptedException, SQLException {

		// Grab each slot from slot signup for this block and remove them, emailing each user
		String sqlText = "SELECT * FROM wms_ss_vw_slot_nd WHERE ss_block_id=" + Integer.toString(blockId);
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			ResultSet res = sql.executeQuery(sqlText);

			while (res.next()) {
				SlotSignup ss = new SlotSignup(res);

				// A null or empty reason falls back to the removal email that takes no reason.
				if (removalReason != null && removalReason.length() > 0) {
					ss.emailRemoveAlertToUser(removalReason);
				} else {
					ss.emailRemoveAlertToUser();
				}

				SlotSignup.deleteBySlotSignupId(ss.getSlotSignupId());
			}
		} finally {
			sql.close();
			// The connection is released through the manager that supplied it, and the release is
			// skipped when there is no manager.
			if (bbConnMgr != null) bbConnMgr.releaseConnection(conn);
		}


		// Mark the block as deleted
		SqlUtil.runSql("UPDATE wms_ss_block " +
					"SET deleted = 'Y' " +
				   "WHERE ss_block_id = " + Integer.toString(blockId) );
	}



	// Private function that loads a single block from a SQL query
	private static Block createFromSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);

		// Take the first row of the results, or an empty block if there is none
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		Block b = new Block();
		try {
			ResultSet res = sql.executeQuery(sqlText);

			if (res.next()) {
				b = new Block(res);
			}
		} finally {
			sql.close();
			if (bbConnMgr != null) bbConnMgr.releaseConnection(conn);
		}

		return b;
	}



	public Block() {

	}

	/**
	 * Create a new Block object from an SQL ResultSet.
	 * The ResultSet needs to contain data for a block.
	 * Other data is OK, but will be ignored.
	 * An exception will be thrown if the ResultSet does not
	 * have the needed columns.
	 * 
	 * @param res
	 * @throws SQLException
	 */
	public Block(ResultSet res) throws SQLException {

		// Columns are read by name, so any view fed in here must use these exact column names.
		// Integer columns holding NULL come back as 0, as JDBC's getInt does.
		this.blockId = res.getInt("SS_BLOCK_ID");
		this.dateCreated = res.getTimestamp("DATE_CREATED");
		this.setDateUpdated(res.getTimestamp("DATE_UPDATED"));
		this.setOwnerUserPk1(res.getInt("OWNER_USER_PK1"));
		this.setFrameworkId(res.getInt("SS_FRAMEWORK_ID"));
		this.setBlockSetId(res.getInt("SS_BLOCK_SET_ID"));
		this.setStartDatetime(res.getTimestamp("START_DATETIME"));
		this.setEndDatetime(res.getTimestamp("END_DATETIME"));
		this.setMaxSlots(res.getInt("MAX_SLOTS"));
		this.setAdminComment(res.getString("ADMIN_COMMENT"));

		// This column isn't in the table.  It can be pulled separately.
		// If it's not present, we just give block usage a value of -1
		try {
			// findColumn throws SQLException when the column is absent. That case is caught below
			// and sets the -1 marker.
			res.findColumn("BLOCK_USAGE");
			this.setUsedSlots(res.getInt("BLOCK_USAGE"));

		// It'll throw a SQLException if the column is not present
		} catch(SQLException e) {
			// Here -1 means usage was not queried. It is not a count.
			this.setUsedSlots(-1);
		}
	}



	/**
	 * Save a block that is already existing in the database.
	 * To create a new block entry in the database, call saveNew() instead of save()
	 */
	public void save() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Only the start, end, max_slots and admin_comment columns are written. Owner, framework
		// and block set are left unchanged. The database sets date_updated, so the in-memory
		// dateUpdated is not refreshed. Start, end and admin comment must be non-null. Single
		// quotes in the comment are doubled so the value stays inside its SQL literal.
		String sqlText = "UPDATE wms_ss_block " +
			" SET  date_updated               = SYSDATE, " +
			" start_datetime              = to_date('" + SqlUtil.dateFormatter.format(this.getStartDatetime()) + "','" + SqlUtil.dateFormatStringForDB + "'), " +
			" end_datetime                = to_date('" + SqlUtil.dateFormatter.format(this.getEndDatetime()) + "','" + SqlUtil.dateFormatStringForDB + "'), " +
			" max_slots                   = " + Integer.toString(this.getMaxSlots()) + "," +
			" admin_comment               = '" + this.getAdminComment().replaceAll("'", "''") + "'" +
			" WHERE  ss_block_id = " + Integer.toString(this.getBlockId());
		SqlUtil.runSql(sqlText);
	}



	/**
	 * Stores the block in the DB as a new entry, unless it conflicts in time
	 * with another block in the same framework.
	 * The block's ID and dateCreated will be generated automatically and updated.
	 * 
	 * @throws ConnectionNotAvailableException If there is a connection error
	 * @throws InterruptedException If the JVM interrupts when connecting to the DB
	 * @throws SQLException If there is an SQL error
	 */
	public void saveNew() throws ConnectionNotAvailableException, InterruptedException, SQLException {

		// When the times conflict, nothing is stored and no exception is thrown. blockId and the
		// dates stay as they were, so callers must check for that.
		if (!this.hasTimeConflictInThisFramework()) {

			// Create a unique ID for the new block object. The ID is taken from the sequence
			// wms_ss_ids before the insert and is written into this object even if the insert later
			// fails.
			this.blockId = SqlUtil.runSqlGetIntField(
				"SELECT wms_ss_ids.nextval AS new_id " +
				"FROM dual",
				"new_id"
			);
	
			// Put in the date created into the block, and save it to the DB
			Calendar cal = Calendar.getInstance();
			// The in-memory dates come from the application clock, while the row gets the
			// database's SYSDATE. The two can differ slightly.
			this.dateCreated = cal.getTime();
			this.dateUpdated = cal.getTime();

			if (this.getAdminComment() == null) {
				// A null comment would fail at replaceAll below. A single space is stored instead
				// of an empty string, because Oracle stores an empty string as NULL.
				this.setAdminComment(" ");
			}
	
			// Insert the new block into the database
			String sqlText = "INSERT INTO wms_ss_block (" +
				" ss_block_id, date_created, date_updated, " +
				" deleted, owner_user_pk1, ss_framework_id, " +
				" ss_block_set_id, start_datetime, end_datetime, " +
				" max_slots, admin_comment) " +
			" VALUES (" +
				Integer.toString(this.getBlockId()) + "," +
				"SYSDATE," +
				"SYSDATE," +
				"'N'," +
				Integer.toString(this.getOwnerUserPk1()) + "," +
				Integer.toString(this.getFrameworkId()) + "," +
				Integer.toString(this.getBlockSetId()) + "," +
				"to_date('" + SqlUtil.dateFormatter.format(this.getStartDatetime()) + "','" + SqlUtil.dateFormatStringForDB + "')," +
				"to_date('" + SqlUtil.dateFormatter.format(this.getEndDatetime()) + "','" + SqlUtil.dateFormatStringForDB + "')," +
				Integer.toString(this.getMaxSlots()) + "," +
				"'" + this.getAdminComment().replaceAll("'", "''") + "'" +
			")";
	
			SqlUtil.runSql(sqlText);
		}
	}



	/**
	 * Checks if the start and end times for this block conflict in time with
	 * another block of time in the same framework.
	 * 
	 * @return A boolean of whether there are or are not conflicts
	 * @throws ConnectionNotAvailableException  These are standard SQL exceptions
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public boolean hasTimeConflictInThisFramework() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Datetimes of this block, formatted for SQL
		String formattedStartDatetime = "to_date('" + SqlUtil.checkConflictDateFormatter.format(this.getStartDatetime()) + "','" + SqlUtil.dateFormatStringForDBConflictChecking + "')";
		// Both bounds use the conflict-checking format, and existing rows are truncated to the
		// minute before comparing.
		String formattedEndDatetime = "to_date('" + SqlUtil.checkConflictDateFormatter.format(this.getEndDatetime()) + "','" + SqlUtil.dateFormatStringForDBConflictChecking + "')";

		// There are three overlap cases. An existing block covers the new one; an existing block
		// starts in [start, end); or an existing block ends in (start, end]. Blocks that only
		// touch do not conflict. With an existing block of 10:00-11:00, a new 11:00-12:00 block
		// gives 0 conflicts, but 10:30-11:30 matches the third case. A block that is already
		// stored matches itself.
		String sqlText = "SELECT count(*) AS conflict_count " +
						   "FROM wms_ss_vw_block_nd " +
						  "WHERE ss_framework_id=" + Integer.toString(this.getFrameworkId()) + " " +
						  	"AND (" +
						  		 "   (trunc(start_datetime,'MI') <= " + formattedStartDatetime + " AND trunc(end_datetime,'MI') >= " + formattedEndDatetime + ") " +
						  		 " OR (trunc(start_datetime,'MI') >= " + formattedStartDatetime + " AND trunc(start_datetime,'MI') < " + formattedEndDatetime + ") " +
						  		 " OR (trunc(end_datetime,'MI') > " + formattedStartDatetime + " AND trunc(end_datetime,'MI') <= " + formattedEndDatetime + ") " +
						  	   ")";

		int numConflicts = SqlUtil.runSqlGetIntField(sqlText, "conflict_count");
		// Any count above zero is a conflict.
		return (numConflicts != 0);
	}



	// Block ID.  PK in database.  Also called block_id in other tables.
	public int getBlockId() {
		return blockId;
	}



	// Date the block was created.
	public Date getDateCreated() {
		return dateCreated;
	}



	public Date getDateUpdated() {
		return dateUpdated;
	}



	public void setDateUpdated(Date dateUpdated) {
		this.dateUpdated = dateUpdated;
	}



	// User ID of the owner of this block (who created this block)
	public int getOwnerUserPk1() {
		return ownerUserPk1;
	}



	public void setOwnerUserPk1(int ownerUserPk1) {
		this.ownerUserPk1 = ownerUserPk1;
	}



	// ID of the signup framework that this block belongs to
	public int getFrameworkId() {
		return frameworkId;
	}



	public void setFrameworkId(int frameworkId) {
		this.frameworkId = frameworkId;
	}



	// ID of the block set that this time block belongs to
	public int getBlockSetId() {
		return blockSetId;
	}



	public void setBlockSetId(int blockSetId) {
		this.blockSetId = blockSetId;
	}



	// Max number of slots that can be signed up for by students.
	public int getMaxSlots() {
		return maxSlots;
	}



	public void setMaxSlots(int maxSlots) {
		this.maxSlots = maxSlots;
	}



	// Number of slots that have actually been taken up by students
	public int getUsedSlots() {
		return usedSlots;
	}



	public void setUsedSlots(int usedSlots) {
		this.usedSlots = usedSlots;
	}



	// The date and time that this time block starts at.  The block signup period starts at this datetime.
	public Date getStartDatetime() {
		return startDatetime;
	}



	public void setStartDatetime(Date startDatetime) {
		this.startDatetime = startDatetime;
	}



	/**
	 * Sets the start date of the block.
	 * Leaves the start time unaffected.
	 * Will raise an exception if startDate is null.
	 * 
	 * @param startDate  Date that will be the new startDatetime.  Only the date will be copied
	 */
	public void setStartDateOnly(Date startDate) {
		// startDate and the current startDatetime must both be non-null. Year, month and day are
		// taken in the default time zone. Hours through milliseconds are kept.
		Calendar newcal = Calendar.getInstance();
		newcal.setTime(startDate);

		Calendar cal = Calendar.getInstance();
		cal.setTime(this.startDatetime);
		cal.set(Calendar.YEAR, newcal.get(Calendar.YEAR) );
		cal.set(Calendar.MONTH, newcal.get(Calendar.MONTH) );
		cal.set(Calendar.DAY_OF_MONTH, newcal.get(Calendar.DAY_OF_MONTH) );

		this.startDatetime = cal.getTime();
	}



	/**
	 * Sets the date of the start datetime field for this block
	 * This does not change the time.
	 * @param year  The year to set to, based on Calendar's integers
	 * @param month  Also based on Calendar's built-in integer constants
	 * @param dayOfMonth  The day of the month.  Indexed starting from 1
	 */
	public void setStartDateOnly(int year, int month, int dayOfMonth) {
		// Month is zero-based, as in Calendar. The calendar is lenient, so an out-of-range day
		// rolls forward: day 31 in a 30-day month becomes day 1 of the next month.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.startDatetime);
		cal.set(Calendar.YEAR, year );
		cal.set(Calendar.MONTH, month );
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth );
		this.startDatetime = cal.getTime();
	}



	// The date and time that this time block ends at.  The block signup period ends at this datetime.
	public Date getEndDatetime() {
		return endDatetime;
	}



	public void setEndDatetime(Date endDatetime) {
		this.endDatetime = endDatetime;
	}



	/**
	 * Sets the end date of the block.
	 * Leaves the end time unaffected.
	 * Will raise an exception if endDate is null.
	 * 
	 * @param endDate  Date that will be the new endDatetime.  Only the date will be copied
	 */
	public void setEndDateOnly(Date endDate) {
		// endDate and the current endDatetime must both be non-null. Only year, month and day are
		// replaced.
		Calendar newcal = Calendar.getInstance();
		newcal.setTime(endDate);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.endDatetime);
		cal.set(Calendar.YEAR, newcal.get(Calendar.YEAR) );
		cal.set(Calendar.MONTH, newcal.get(Calendar.MONTH) );
		cal.set(Calendar.DAY_OF_MONTH, newcal.get(Calendar.DAY_OF_MONTH) );
		this.endDatetime = cal.getTime();
	}



	/**
	 * Sets the date of the end datetime field for this block.
	 * This does not change the time.
	 * 
	 * @param year  The year to set to, based on Calendar's integers
	 * @param month  Also based on Calendar's built-in integer constants
	 * @param dayOfMonth  The day of the month.  Indexed starting from 1
	 */
	public void setEndDateOnly(int year, int month, int dayOfMonth) {
		// Month is zero-based, and out-of-range values roll over as in setStartDateOnly.
		Calendar cal = Calendar.getInstance();
		cal.setTime(this.endDatetime);
		cal.set(Calendar.YEAR, year );
		cal.set(Calendar.MONTH, month );
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth );
		this.endDatetime = cal.getTime();
	}



	/**
	 * Queries the DB to get the number of slots that are taken up in the block,
	 * and stores it in memory.
	 * 
	 * @throws ConnectionNotAvailableException  These are standard SQL exceptions
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public void computeBlockUsage() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// This is an inner join, so a block with no signups produces no row at all. What is stored
		// then depends on how runSqlGetIntField treats an empty result.
		String sqlText = "SELECT ssblock.ss_block_id, count(ssslot.ss_slot_id) AS block_usage " +
							"FROM wms_ss_vw_block_nd ssblock, wms_ss_vw_slot_nd ssslot " +
						   "WHERE ssblock.ss_block_id = " + Integer.toString(this.getBlockId()) + " " +
						   "AND ssslot.ss_block_id = ssblock.ss_block_id " +
					    "GROUP BY ssblock.ss_block_id";
		this.setUsedSlots( SqlUtil.runSqlGetIntField(sqlText, "block_usage") );
	}



	/**
	 * Send an email to all the people who signed up for slots in this block.
	 * @throws SQLException
	 * @throws InterruptedException
	 * @throws ConnectionNotAvailableException
	 */
	public void sendEmailToSignees(String subject, String message) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// One email is sent per signup, so a user holding two slots in this block gets two emails.
		SlotSignupList ssl = SlotSignupList.loadByBlockId(this.getBlockId());

		for (int i=0; i < ssl.size(); i++) {
			SlotSignup ss = (SlotSignup) ssl.get(i);
			ss.emailMessageFromBlockOwnerToUser(subject, message);
		}
	}



	/** Sends a message to the block owner from the WMS program.
	 * 
	 * @param message  Message to be sent
	 * @throws ConnectionNotAvailableException  These are standard SQL exceptions
	 * @throws InterruptedException
	 * @throws SQLException
	 */
	public void sendEmailToOwner(String subject, String message) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		WmsEmailer emailer = new WmsEmailer();

		// Get the owner's email address
		String sqlText = "SELECT email FROM users WHERE pk1=" + Integer.toString(this.getOwnerUserPk1());
		// The label is upper case because Oracle returns unquoted aliases in upper case.
		String ownerEmail = SqlUtil.runSqlGetStringField(sqlText, "EMAIL");

		// Send failures stop here. Only the email lookup can throw to the caller.
		try {
			emailer.sendMessage(WmsEmailer.generalFromEmailAddress, ownerEmail, subject, message);
		} catch (Exception e) {}
	}



	/**
	 * Returns a string representation of the start date of the block
	 */
	public String getBlockDateStr() {
		return HtmlCalendarTool.downToDayDateFormatter.format(this.getStartDatetime());
	}



	/**
	 * Returns the start and end times of the block, separated by "-"
	 */
	public String getBlockTimingStr() {
		// Needs non-null start and end times. The result has the form "start-end", with no spaces.
		return HtmlCalendarTool.hourMinAmPmFormatter.format(this.getStartDatetime()) + "-" + HtmlCalendarTool.hourMinAmPmFormatter.format(this.getEndDatetime());
	}



	// String containing any administrator comment that pertains to this block
	public String getAdminComment() {
		return adminComment;
	}



	public void setAdminComment(String adminComment) {
		this.adminComment = adminComment;
	}
}
