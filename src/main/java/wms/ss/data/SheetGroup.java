/*
 * Maps one group row. Loaders read a single row from the wms_ss_vw_group_nd view, joining through
 * the framework view when they start from a framework, and fall back to an empty group with id 0
 * when nothing matches. save rewrites the editable columns of an existing wms_ss_group row, while
 * saveNew draws a fresh id from a sequence and inserts a row. deleteByGroupId moves the group's
 * frameworks to the owner's default group before flagging the row deleted. usageByUserByTimeRange
 * counts the slots a user holds across the blocks of the group's frameworks.
 */
package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;

public class SheetGroup {
	public static String defaultGroupName = "the default group";
	/**
	 * 0 marks a group that was not found or not yet inserted; saveNew replaces it with a sequence
	 * value.
	 */
	private int sheetGroupId = 0;
	private Date dateCreated;
	private Date dateUpdated;
	private int ownerUserPk1;
	private int maxTotalSlotsPerUser;
	private int maxPendingSlotsPerUser;
	private String name;
	private String description;
	private boolean isDefault;
	/**
	 * setName and setDescription cut longer text to these lengths; for example, a 70-character
	 * name keeps only its first 64 characters.
	 */
	private static int nameSizeLimit = 64;
	private static int descriptionSizeLimit = 255;
	
	/**
	 * Loads the group of the framework that holds the signup, or an empty SheetGroup with id 0.
	 */
	public static SheetGroup loadBySlotSignupId(int slotSignupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByFrameworkId(Framework.loadBySlotSignupId(slotSignupId).getFrameworkId());
	}
	
	/**
	 * Loads the group of the framework that holds the block, or an empty SheetGroup with id 0.
	 */
	public static SheetGroup loadByBlockId(int blockId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByFrameworkId(Framework.loadByBlockId(blockId).getFrameworkId());
	}

	/**
	 * Only the first returned row is used. The query has no ORDER BY, so if an owner has more than
	 * one default group, which one is returned is not fixed.
	 */
	public static SheetGroup loadDefaultForOwnerId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException{		
		return createFromSql("SELECT " + 
							 " ssgroup.ss_group_id, ssgroup.date_created, ssgroup.date_updated, " +
				  			 "  ssgroup.owner_user_pk1, ssgroup.name, " +
				  			 "  ssgroup.description, ssgroup.max_total_slots_per_user, ssgroup.max_pending_slots_per_user, " +
				  			 " ssgroup.is_default " +
				  			 " FROM wms_ss_vw_group_nd ssgroup " +
				  			 " WHERE ssgroup.is_default = 'Y' " +
				  			 " AND ssgroup.owner_user_pk1 = " + Integer.toString(userPk1));
	}
	
	/**
	 * The join is an inner join, so a framework whose ss_group_id has no row in the group view
	 * yields the empty group with id 0.
	 */
	public static SheetGroup loadByFrameworkId(int frameworkId) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		return createFromSql("SELECT " + 
				 " ssgroup.ss_group_id, ssgroup.date_created, ssgroup.date_updated, " +
	  			 "  ssgroup.owner_user_pk1, ssgroup.name, " +
	  			 "  ssgroup.description, ssgroup.max_total_slots_per_user, ssgroup.max_pending_slots_per_user, " +
	  			 " ssgroup.is_default " +
	  			 " FROM wms_ss_vw_framework_nd ssframework, wms_ss_vw_group_nd ssgroup " +
	  			 " WHERE ssgroup.ss_group_id = ssframework.ss_group_id " +
	  			 " AND ssframework.ss_framework_id = " + Integer.toString(frameworkId));
	}
	
	public static SheetGroup loadByGroupId(int sheetGroupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return createFromSql("SELECT " + 
				 " ssgroup.ss_group_id, ssgroup.date_created, ssgroup.date_updated, " +
				 "  ssgroup.owner_user_pk1, ssgroup.name, " +
				 "  ssgroup.description, ssgroup.max_total_slots_per_user, ssgroup.max_pending_slots_per_user, " +
				 " ssgroup.is_default " +
				 " FROM wms_ss_vw_group_nd ssgroup " +
				 " WHERE ssgroup.ss_group_id = " + Integer.toString(sheetGroupId));
	}
	
	/**
	 * Frameworks move to the owner's default group before this group is marked deleted, so none is
	 * left on a deleted group. The row is kept with deleted = 'Y'. If the owner has no default
	 * group, or this group is the default, the frameworks get group id 0.
	 */
	public static void deleteByGroupId(int sheetGroupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		//reassigning any frameworks which claim this group, to the 'default' group for their owner
		int userPk1 = SqlUtil.runSqlGetIntField("SELECT owner_user_pk1 FROM wms_ss_vw_group_nd WHERE ss_group_id = " + Integer.toString(sheetGroupId), "owner_user_pk1");
		// Loaded once and reused for every framework below.
		SheetGroup defaultSheetGroup = loadDefaultForOwnerId(userPk1);
		FrameworkList fl = FrameworkList.loadByGroupId(sheetGroupId);
		for(int flIndex = 0; flIndex < fl.size(); flIndex++) {
			Framework f = (Framework) fl.get(flIndex);
			// Example: deleting group 12 whose owner's default is group 5 moves each framework to
			// 5. Deleting group 5 itself sets them to 0, since moving them into the group being
			// deleted would leave them on a deleted group.
			f.setGroupId(defaultSheetGroup.getGroupId() == sheetGroupId ? 0 : defaultSheetGroup.getGroupId());
			// Each framework is saved in its own call before the group is flagged. If one save
			// fails, the group stays undeleted while the frameworks saved before it have already
			// moved.
			f.save();
		}
		//deleting the group		
		SqlUtil.runSql("UPDATE wms_ss_group SET deleted = 'Y' WHERE ss_group_id = " + Integer.toString(sheetGroupId));
	}
	
	/**
	 * Reads only the first row. With no row, the default-constructed group is returned: id 0, with
	 * null name, description and dates. Errors propagate after the statement is closed and the
	 * connection is released.
	 */
	private static SheetGroup createFromSql(String sqlText) throws ConnectionNotAvailableException, InterruptedException, SQLException{
		ConnectionManager bbConnMgr = null;
		Connection conn = null;
		Statement sql = null;
		ResultSet res = null;
		SheetGroup g = null;
		bbConnMgr = Connect.getConnectionManager();
		conn = Connect.getConnection(bbConnMgr);
		sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		try {
			res = sql.executeQuery(sqlText);
			g = new SheetGroup();
			if(res.next()) { 
				g = new SheetGroup(res);
			}
		} finally {
			sql.close();
			if(bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		return g;
	}
	
	public SheetGroup() {
	}
	
	/**
	 * The id and creation date are assigned directly, while the other fields go through setters,
	 * so a NULL name or description becomes an empty string and long text is truncated. IS_DEFAULT
	 * counts as true for 'Y' in either case; any other value gives false.
	 */
	public SheetGroup(ResultSet res) throws SQLException {
		sheetGroupId = res.getInt("SS_GROUP_ID");
		dateCreated = res.getTimestamp("DATE_CREATED");
		this.setDateUpdated(res.getTimestamp("DATE_UPDATED"));
		this.setOwnerUserPk1(res.getInt("OWNER_USER_PK1"));
		this.setName(res.getString("NAME"));
		this.setDescription(res.getString("DESCRIPTION"));
		this.setMaxTotalSlotsPerUser(res.getInt("MAX_TOTAL_SLOTS_PER_USER"));
		this.setMaxPendingSlotsPerUser(res.getInt("MAX_PENDING_SLOTS_PER_USER"));
		this.setIsDefault(res.getString("IS_DEFAULT").equalsIgnoreCase("Y"));
	}
	
	/**
	 * Writes the name, the description and both slot limits, and sets date_updated from the
	 * database clock. Owner and is_default are not written, and the in-memory dateUpdated is left
	 * unchanged. Single quotes are doubled, so it's is stored as 'it''s'. ss_group_id is set to
	 * its own value, so the key does not change.
	 */
	public void save() throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "UPDATE wms_ss_group " +
						 " SET " +
						 " date_updated               = SYSDATE, " +
						 " ss_group_id                = " + Integer.toString(this.getGroupId()) + ", " +
						 " name                       = '" + this.getName().replaceAll("'", "''") + "', " +
						 " description                = '" + this.getDescription().replaceAll("'", "''") + "', " +
						 " max_total_slots_per_user   = " + Integer.toString(this.getMaxTotalSlotsPerUser()) + ", " +
						 " max_pending_slots_per_user = " + Integer.toString(this.getMaxPendingSlotsPerUser()) + 
						 " WHERE  ss_group_id            = " + Integer.toString(this.getGroupId());
		SqlUtil.runSql(sqlText);
	}
	
	public void saveNew() throws ConnectionNotAvailableException, InterruptedException,SQLException {
		// Reads the next value of the wms_ss_ids sequence through Oracle's dual table. The id is
		// assigned to this object before the insert runs, so it stays set even if the insert then
		// fails.
		sheetGroupId = SqlUtil.runSqlGetIntField("SELECT wms_ss_ids.nextval AS new_id FROM dual", "new_id");
		// The in-memory dates come from the JVM clock while the row gets SYSDATE, so the two can
		// differ slightly.
		Calendar cal = Calendar.getInstance();
		dateCreated = cal.getTime();
		dateUpdated = cal.getTime();
		String sqlText = "INSERT INTO wms_ss_group" +
						 " ( ss_group_id, date_created, date_updated, " +
						 " deleted, owner_user_pk1, name, " + 
						 " description, max_total_slots_per_user, max_pending_slots_per_user, is_default) " +
						 " VALUES (" +
						 Integer.toString(sheetGroupId) + "," +
						 "SYSDATE," +
						 "SYSDATE," +
						 "'N'," +
						 Integer.toString(this.getOwnerUserPk1()) + "," +
						 "'" + this.getName().replaceAll("'", "''") + "'," +
						 "'" + this.getDescription().replaceAll("'", "''") + "'," +
						 Integer.toString(this.getMaxTotalSlotsPerUser()) + "," +
						 Integer.toString(this.getMaxPendingSlotsPerUser()) + "," + 
						 ((this.getIsDefault()) ? "'Y'" : "'N'") +
						 ")";
		SqlUtil.runSql(sqlText);
	}
	
	public int usageTotalByUser(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return usageByUserByTimeRange(userPk1, null, null);
	}
	
	/**
	 * Counts this user's slots in blocks that belong to frameworks of this group, joining the
	 * group, framework, block and slot views. The bounds are handed to appendDateRangeCheck
	 * together with the block's start and end column names. Grouping on the single fixed group id
	 * gives at most one row. That row is read back as GROUP_USAGE, which matches the group_usage
	 * alias because JDBC column labels are case-insensitive.
	 */
	public int usageByUserByTimeRange(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText = "SELECT ssgroup.ss_group_id, count(ssslot.ss_slot_id) as group_usage " +
				" FROM wms_ss_vw_group_nd ssgroup, wms_ss_vw_framework_nd ssframework, wms_ss_vw_block_nd ssblock, wms_ss_vw_slot_nd ssslot " +
				" WHERE ssgroup.ss_group_id = ssframework.ss_group_id " +
				"  AND ssframework.ss_framework_id = ssblock.ss_framework_id " +
				"  AND ssblock.ss_block_id = ssslot.ss_block_id " +
				"  AND ssgroup.ss_group_id = " + Integer.toString(this.getGroupId()) + " " +
				"  AND ssslot.user_pk1 = " + Integer.toString(userPk1) + " ";
		sqlText = SqlUtil.appendDateRangeCheck(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate);
		sqlText += " GROUP BY ssgroup.ss_group_id ";
		return SqlUtil.runSqlGetIntField(sqlText, "GROUP_USAGE");
	}
	
	/**
	 * Returns the same value as getSheetGroupId; the class itself uses this name.
	 */
	public int getGroupId() {
		return getSheetGroupId();
	}
	
	public int getSheetGroupId() {
		return sheetGroupId;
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
	
	public int getMaxTotalSlotsPerUser() {
		return maxTotalSlotsPerUser;
	}
	
	public void setMaxTotalSlotsPerUser(int maxTotalSlotsPerUser) {    
		this.maxTotalSlotsPerUser = maxTotalSlotsPerUser;
	}
	
	public int getMaxPendingSlotsPerUser() {
		return maxPendingSlotsPerUser;
	}
	
	public void setMaxPendingSlotsPerUser(int maxPendingSlotsPerUser) {
		this.maxPendingSlotsPerUser = maxPendingSlotsPerUser;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * A null name becomes an empty string, so save and saveNew can call replaceAll on it.
	 */
	public void setName(String name) {
		if(name == null) {
			name = "";
		}
		if(name.length() > nameSizeLimit) {
			name = name.substring(0, nameSizeLimit);
		}
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	/**
	 * Follows the same rules as setName, with a 255-character limit.
	 */
	public void setDescription(String description) {
		if(description == null) {
			description = "";
		}
		if(description.length() > descriptionSizeLimit) {
			description = description.substring(0, descriptionSizeLimit);
		}
		this.description = description;		
	}
	
	public boolean getIsDefault() {
		return isDefault;
	}
	
	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
