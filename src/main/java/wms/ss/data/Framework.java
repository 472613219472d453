package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;

import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;

/**
 * Contains the data for a single signup framework. Provides methods to load,
 * save, and delete.
 */
public class Framework
	{
	private int frameworkId;
	private Date dateCreated;
	private Date dateUpdated;
	private Date signupDeadline;
	private int ownerUserPk1;
	private int groupId;
	private int maxTotalSlotsPerUser;
	private int maxPendingSlotsPerUser;
	private String name;
	private String description;
	private String resource;
	private String location;
	private String changeAlertOwnerFlag;
	private String imminentAlertOwnerFlag;

	// Text field length limits.
	private static int nameSizeLimit				= 64;
	private static int descriptionSizeLimit			= 255;
	private static int resourceSizeLimit			= 64;
	private static int locationSizeLimit			= 64;

	/**
	 * Load the framework that contains the given slot signup.
	 * 
	 * @param slotSignupId	ID of the signup to find this framework for
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public static Framework loadBySlotSignupId (int slotSignupId)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return createFromSql(
			"SELECT ssframework.* " +
			"FROM wms_ss_vw_framework_nd ssframework, wms_ss_vw_block_nd ssblock, wms_ss_vw_slot_nd ssslot " +
				"WHERE ssframework.ss_framework_id=ssblock.ss_framework_id " +
				" AND ssblock.ss_block_id=ssslot.ss_block_id " +
				"AND ssslot.ss_slot_id=" + Integer.toString(slotSignupId));
		}

	/**
	 * Load the framework that contains the given block.
	 * 
	 * @param blockId		ID of the block to find this framework for
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public static Framework loadByBlockId (int blockId)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return createFromSql(
			"SELECT ssframework.* " +
			"FROM wms_ss_vw_framework_nd ssframework, wms_ss_vw_block_nd ssblock " +
				"WHERE ssframework.ss_framework_id=ssblock.ss_framework_id " +
				" AND ssblock.ss_block_id=" + Integer.toString(blockId));
		}

	/**
	 * Load the framework with the given ID.
	 * 
	 * @param frameworkId	ID of the framework to load
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public static Framework loadByFrameworkId (int frameworkId)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return createFromSql(
			"SELECT ssframework.* " +
			"FROM wms_ss_vw_framework_nd ssframework " +
				"WHERE ssframework.ss_framework_id=" + Integer.toString(frameworkId));
		}

	/**
	 * Delete a signup framework and its blocks. This marks it as deleted by setting flags.
	 * It does not actually delete anything permanently.
	 * 
	 * @param frameworkId	ID of the signup framework to delete
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public static void deleteByFrameworkId (int frameworkId)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		BlockList bl = BlockList.loadByFrameworkId(frameworkId);
		for (int bli = 0; bli < bl.size(); bli++)
			Block.deleteByBlockId(((Block)bl.get(bli)).getBlockId(), "the signup sheet was deleted");

		// Set the delete flags without actually deleting anything.
		SqlUtil.runSql(
			"UPDATE wms_ss_framework " +
			"SET deleted = 'Y' " +
			"WHERE ss_framework_id=" + Integer.toString(frameworkId));
		SqlUtil.runSql(
			"UPDATE wms_ss_access " +
			"SET deleted = 'Y' " +
			"WHERE ss_framework_id=" + Integer.toString(frameworkId));
		}

	/**
	 * Create a framework object from a SQL statement.
	 * 
	 * @param sqlText		Text of the SQL to load a Framework
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	private static Framework createFromSql (String sqlText)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		Statement sql = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		Framework f = new Framework();
		try
			{
			ResultSet res = sql.executeQuery(sqlText);
			if (res.next())
				f = new Framework(res);
			}
		finally
			{
			sql.close();
			if (bbConnMgr != null)	bbConnMgr.releaseConnection(conn);
			}
		return f;
		}

	/**
	 * Constructor: new but empty framework.
	 */
	public Framework ()
		{
		}

	/**
	 * Constructor: new framework and not from database.
	 */
	public Framework (int ownerUserPk1,
						int groupId,
						int maxTotalSlotsPerUser,
						int maxPendingSlotsPerUser,
						String name,
						String description,
						String resource,
						String location)
		{
		frameworkId				= -1;
		dateCreated				= null;
		dateUpdated				= null;
		this.ownerUserPk1		= ownerUserPk1;
		this.groupId			= groupId;
		this.maxTotalSlotsPerUser	 = maxTotalSlotsPerUser;
		this.maxPendingSlotsPerUser	 = maxPendingSlotsPerUser;
		setName(name);
		setDescription(description);
		setResource(resource);
		setLocation(location);
		}

	/**
	 * Constructor: existing framework and loaded from database.
	 */
	public Framework (int frameworkId,
						Date dateCreated,
						Date dateUpdated,
						int ownerUserPk1,
						int groupId,
						int maxTotalSlotsPerUser,
						int maxPendingSlotsPerUser,
						String name,
						String description,
						String resource,
						String location)
		{
		this.frameworkId		= frameworkId;
		this.dateCreated		= dateCreated;
		this.dateUpdated		= dateUpdated;
		this.ownerUserPk1		= ownerUserPk1;
		this.groupId			= groupId;
		this.maxTotalSlotsPerUser	= maxTotalSlotsPerUser;
		this.maxPendingSlotsPerUser	= maxPendingSlotsPerUser;
		setName(name);
		setDescription(description);
		setResource(resource);
		setLocation(location);
		}

	/**
	 * Constructor: create a Framework from the current row of a database result set.
	 * The result set must contain the columns of the framework view.
	 * 
	 * @param res		Result set of a database query into a framework view.
	 * @throws java.sql.SQLException
	 */
	public Framework (ResultSet res) throws SQLException
		{
		frameworkId				= res.getInt("SS_FRAMEWORK_ID");
		dateCreated				= res.getTimestamp("DATE_CREATED");
		setDateUpdated(res.getTimestamp("DATE_UPDATED"));
		setOwnerUserPk1(res.getInt("OWNER_USER_PK1"));
		setGroupId(res.getInt("SS_GROUP_ID"));
		setMaxTotalSlotsPerUser(res.getInt("MAX_TOTAL_SLOTS_PER_USER"));
		setMaxPendingSlotsPerUser(res.getInt("MAX_PENDING_SLOTS_PER_USER"));
		setName(res.getString("NAME"));
		setDescription(res.getString("DESCRIPTION"));
		setChangeAlertOwnerFlag(res.getString("CHANGE_ALERT_OWNER_FLAG"));
		setImminentAlertOwnerFlag(res.getString("imminent_alert_owner_flag"));
		setSignupDeadline(res.getTimestamp("SIGNUP_DEADLINE"));
		setResource(res.getString("SS_RESOURCE"));
		setLocation(res.getString("SS_LOCATION"));
		}

	/**
	 * UPDATE of existing Framework.
	 * 
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public void save()
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"UPDATE wms_ss_framework " +
			" SET  date_updated               = SYSDATE, " +
			" ss_group_id                = ?, " +
			" name                       = ?, " +
			" description                = ?, " +
			" max_total_slots_per_user   = ?, " +
			" max_pending_slots_per_user = ?, " +
			" change_alert_owner_flag    = ?, " +
			" imminent_alert_owner_flag  = ?, " +
			" signup_deadline            = " + ((getSignupDeadline() == null) ? "NULL," :
				"to_date(?, ?), ") +
			" ss_resource                = ?, " +
			" ss_location                = ? " +
			" WHERE  ss_framework_id            = ?";
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		PreparedStatement sql = conn.prepareStatement(sqlText);
		try
			{
			int p = 1;
			sql.setInt(p++, getGroupId());
			sql.setString(p++, getName());
			sql.setString(p++, getDescription());
			sql.setInt(p++, getMaxTotalSlotsPerUser());
			sql.setInt(p++, getMaxPendingSlotsPerUser());
			sql.setString(p++, getChangeAlertOwnerFlag());
			sql.setString(p++, getImminentAlertOwnerFlag());
			if (getSignupDeadline() != null)
				{
				sql.setString(p++, SqlUtil.dateFormatter.format(getSignupDeadline()));
				sql.setString(p++, SqlUtil.dateFormatStringForDB);
				}
			sql.setString(p++, getResource());
			sql.setString(p++, getLocation());
			sql.setInt(p++, frameworkId);
			sql.executeUpdate();
			}
		finally
			{
			sql.close();
			if (bbConnMgr != null)	bbConnMgr.releaseConnection(conn);
			}
		}

	/**
	 * INSERT of brand new Framework, will automatically set the database-generated ID.
	 * 
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public void saveNew()
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		// Get a new framework ID and assign it to this object. Then, save it to the database.
		frameworkId = SqlUtil.runSqlGetIntField("SELECT wms_ss_ids.nextval AS new_id FROM dual", "new_id");
		Calendar cal = Calendar.getInstance();
		dateCreated = cal.getTime();
		dateUpdated = cal.getTime();
		String sqlText =
			"INSERT INTO wms_ss_framework " +
			"( " +
			"ss_framework_id, " +
			"date_created, " +
			"date_updated, " +
			" deleted, " +
			"owner_user_pk1, " +
			"ss_group_id, " +
			" name, " +
			"description, " +
			"max_total_slots_per_user, " +
			"max_pending_slots_per_user, " +
			"change_alert_owner_flag, " +
			"imminent_alert_owner_flag, " +
			"signup_deadline, " +
			"ss_resource, " +
			"ss_location" +
			")  " +
			"VALUES (" +
			"?," +
			"SYSDATE," +
			"SYSDATE," +
			"'N'," +
			"?," +
			"?," +
			"?," +
			"?," +
			"?," +
			"?," +
			"?, " +
			"?, " +
			((getSignupDeadline() == null) ? "NULL," :
				"to_date(?, ?), ") +
			"?," +
			"?" +
			")";
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		PreparedStatement sql = conn.prepareStatement(sqlText);
		try
			{
			int p = 1;
			sql.setInt(p++, frameworkId);
			sql.setInt(p++, getOwnerUserPk1());
			sql.setInt(p++, getGroupId());
			sql.setString(p++, getName());
			sql.setString(p++, getDescription());
			sql.setInt(p++, getMaxTotalSlotsPerUser());
			sql.setInt(p++, getMaxPendingSlotsPerUser());
			sql.setString(p++, getChangeAlertOwnerFlag());
			sql.setString(p++, getImminentAlertOwnerFlag());
			if (getSignupDeadline() != null)
				{
				sql.setString(p++, SqlUtil.dateFormatter.format(getSignupDeadline()));
				sql.setString(p++, SqlUtil.dateFormatStringForDB);
				}
			sql.setString(p++, getResource());
			sql.setString(p++, getLocation());
			sql.executeUpdate();
			}
		finally
			{
			sql.close();
			if (bbConnMgr != null)	bbConnMgr.releaseConnection(conn);
			}
		}

	/**
	 * Get the name of a Framework's owner, taken from its ownerUserPk1.
	 * 
	 * @return		The owner's last name
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public String getOwnerName()
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String lastName = SqlUtil.runSqlGetStringField(
				"select lastname from users where pk1=" + getOwnerUserPk1(),
				"lastname");
		if (lastName.length() < 1)
			lastName = "unknown";
		return lastName;
		}

	/**
	 * See how many slots a user took up within this framework (total).
	 * 
	 * @param userPk1	User to check
	 * @return			Number of taken slots
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public int usageTotalByUser (int userPk1)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return usageByUserByTimeRange(userPk1, null, null);
		}

	/**
	 * See how many slots a user took up within this framework during a date range.
	 * 
	 * @param userPk1	User to check
	 * @param startDate	Earliest date to count. Use null for any start.
	 * @param endDate	Latest date to count. Use null for any end.
	 * @return			Number of taken slots
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public int usageByUserByTimeRange (int userPk1, Date startDate, Date endDate)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"SELECT ssframework.ss_framework_id, count(ssslot.ss_slot_id) as framework_usage " +
			" FROM wms_ss_vw_framework_nd ssframework, wms_ss_vw_block_nd ssblock, wms_ss_vw_slot_nd ssslot " +
			" WHERE ssframework.ss_framework_id = ssblock.ss_framework_id " +
			"  AND ssblock.ss_block_id = ssslot.ss_block_id " +
			"  AND ssframework.ss_framework_id = " + Integer.toString(getFrameworkId()) + " " +
			"  AND ssslot.user_pk1 = " + Integer.toString(userPk1) + " ";
		sqlText = SqlUtil.appendDateRangeCheck(sqlText,
			"ssblock.start_datetime",
			"ssblock.end_datetime",
			startDate, endDate);
		sqlText += " GROUP BY ssframework.ss_framework_id ";
		return SqlUtil.runSqlGetIntField(sqlText, "framework_usage");
		}

	/**
	 * Get the number of blocks in this framework.
	 * 
	 * @return			Number of total blocks (both open and filled).
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public int getNumberOfBlocks ()
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return getNumberOfBlocks(false);
		}

	/**
	 * Get the number of blocks in this framework that have open slots.
	 * 
	 * @return			Number of blocks that have at least one slot open.
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public int getNumberOfOpenBlocks ()
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		return getNumberOfBlocks(true);
		}

	private int getNumberOfBlocks (boolean openOnlyFlag)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		String sqlText =
			"SELECT count(ss_block_id) AS block_count " +
			"FROM wms_ss_vw_block_use ssblock " +
			" WHERE ssblock.ss_framework_id = " + Integer.toString(getFrameworkId());
		// A max_slots of -1 means the block has no slot limit.
		if (openOnlyFlag)
			sqlText +=
				" AND ((ssblock.max_slots = -1) " +
				" OR (ssblock.max_slots > ssblock.block_usage)) ";
		return SqlUtil.runSqlGetIntField(sqlText, "block_count");
		}

  /***************************************************************************
   * Primitive access methods follow
   **************************************************************************/

	public int getFrameworkId ()
		{
		return frameworkId;
		}

	public Date getDateCreated ()
		{
		return dateCreated;
		}

	public Date getDateUpdated ()
		{
		return dateUpdated;
		}

	public void setDateUpdated (Date dateUpdated)
		{
		this.dateUpdated = dateUpdated;
		}

	public int getOwnerUserPk1 ()
		{
		return ownerUserPk1;
		}

	public void setOwnerUserPk1 (int ownerUserPk1)
		{
		this.ownerUserPk1 = ownerUserPk1;
		}

	public int getGroupId ()
		{
		return groupId;
		}

	public void setGroupId (int groupId)
		{
		this.groupId = groupId;
		}

	public int getMaxTotalSlotsPerUser ()
		{
		return maxTotalSlotsPerUser;
		}

	public void setMaxTotalSlotsPerUser (int maxTotalSlotsPerUser)
		{
		this.maxTotalSlotsPerUser = maxTotalSlotsPerUser;
		}

	public int getMaxPendingSlotsPerUser ()
		{
		return maxPendingSlotsPerUser;
		}

	public void setMaxPendingSlotsPerUser (int maxPendingSlotsPerUser)
		{
		this.maxPendingSlotsPerUser = maxPendingSlotsPerUser;
		}

	public String getName ()
		{
		return name;
		}

	public void setName (String name)
		{
		if (name == null)
			name = "";
		if (name.length() > nameSizeLimit)
			name = name.substring(0, nameSizeLimit);
		this.name = name;
		}

	public String getDescription ()
		{
		return description;
		}

	public void setDescription (String description)
		{
		if (description == null)
			description = "";
		if (description.length() > descriptionSizeLimit)
			description = description.substring(0, descriptionSizeLimit);
		this.description = description;
		}

	public String getResource ()
		{
		return resource;
		}

	public void setResource (String resource)
		{
		if (resource == null)
			resource = "";
		if (resource.length() > resourceSizeLimit)
			resource = resource.substring(0, resourceSizeLimit);
		this.resource = resource;
		}

	public String getLocation ()
		{
		return location;
		}

	public void setLocation (String location)
		{
		if (location == null)
			location = "";
		if (location.length() > locationSizeLimit)
			location = location.substring(0, locationSizeLimit);
		this.location = location;
		}

	public Date getSignupDeadline ()
		{
		return signupDeadline;
		}

	public void setSignupDeadline (Date signupDeadline)
		{
		this.signupDeadline = signupDeadline;
		}

	public String getChangeAlertOwnerFlag ()
		{
		return changeAlertOwnerFlag;
		}

	public void setChangeAlertOwnerFlag (String changeAlertOwnerFlag)
		{
		// Force this to Y or N.
		if (
		(changeAlertOwnerFlag != null)
		&& (changeAlertOwnerFlag.length() >= 1)
		&& (!changeAlertOwnerFlag.equalsIgnoreCase("N"))
		&& (!changeAlertOwnerFlag.equalsIgnoreCase("0")))
			changeAlertOwnerFlag = "Y";
			else changeAlertOwnerFlag = "N";
		this.changeAlertOwnerFlag = changeAlertOwnerFlag;
		}

	public String getImminentAlertOwnerFlag ()
		{
		return imminentAlertOwnerFlag;
		}

	public void setImminentAlertOwnerFlag (String imminentAlertOwnerFlag)
		{
		this.imminentAlertOwnerFlag = imminentAlertOwnerFlag;
		}

	/**
	 * Send a message to the signees of every block in this framework.
	 * 
	 * @param subject	Title of the message
	 * @param message	Body of the message
	 * @throws blackboard.db.ConnectionNotAvailableException
	 * @throws java.lang.InterruptedException
	 * @throws java.sql.SQLException
	 */
	public void sendEmailToSignees (String subject, String message)
	throws ConnectionNotAvailableException, InterruptedException, SQLException
		{
		BlockList bl = BlockList.loadByFrameworkId(getFrameworkId());
		for (int i = 0; i < bl.size(); i++)
			{
			Block b = (Block)bl.get(i);
			b.sendEmailToSignees(subject, message);
			}
		}

	}
