package wms.ss.data;

import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import wms.ss.db.Connect;
import wms.ss.db.SqlUtil;

/**
 * Represents a list of slot signups (for individual students in time blocks).
 * This is the abstracted storage level -- real validation or error checking needs to happen elsewhere.
 * Lots of static special-purpose load methods.
 * 
 * @see Block
 * @see SlotSignup
 * 
 */
public class SlotSignupList extends ArrayList {

	/*****lifecycle methods, loading from database*****/
	
	/**
	 * Create SlotSignupList of all slots signed up for by the input user id,
	 * optionally limited to blocks within the input date range.
	 * Retrieves data from database.
	 */
	public static SlotSignupList loadByUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// Passes null for both bounds. How a null bound affects the range is decided by
		// SqlUtil.appendDateRangeCheck.
		return SlotSignupList.loadByUserId(userPk1, null, null);
	}
	public static SlotSignupList loadByUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// No email column is selected, so each signup's email starts as "" and is fetched on
		// demand. There is no ORDER BY, so row order is not fixed.
		String sqlText = "SELECT ssslot.ss_slot_id, ssslot.date_created, ssslot.date_updated, ssslot.updated_by_user_pk1, "
						+ "ssslot.ss_block_id, ssslot.user_pk1, ssslot.admin_comment, "
						+ "u.user_id, u.firstname, u.lastname "
						+ " FROM wms_ss_vw_slot_nd ssslot, users u, wms_ss_vw_block_nd ssblock "
						+ " WHERE u.row_status = 0 "
						+ " AND u.pk1 = ssslot.user_pk1 "
						+ " AND ssslot.user_pk1 = "
						+ Integer.toString(userPk1)
						+ " AND ssblock.ss_block_id = ssslot.ss_block_id ";
		// The date filter applies to the block's start and end times, not to when the signup was
		// made.
		sqlText = SqlUtil.appendDateRangeCheck(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate);
		return createFromSql(sqlText);
	}

	/**
	 * Create SlotSignupList of all slots for blocks owned by the input user id.
	 * The optional dates bound the start and end of the blocks.
	 */
	public static SlotSignupList loadByOwnerUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return SlotSignupList.loadByOwnerUserId(userPk1, null, null);
	}
	public static SlotSignupList loadByOwnerUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssblock.owner_user_pk1 = ? ", startDate, endDate, userPk1);
	}

	/**
	 * Create SlotSignupList of all slots for blocks in the input group id.
	 * The optional dates bound the start and end of the blocks.
	 */
	public static SlotSignupList loadByGroupId(int groupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return SlotSignupList.loadByGroupId(groupId, null, null);
	}
	public static SlotSignupList loadByGroupId(int groupId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssframework.ss_group_id = ? ", startDate, endDate, groupId);
	}

	/**
	 * Create SlotSignupList of all slots for blocks in the input framework id.
	 * The optional dates bound the start and end of the blocks.
	 */
	public static SlotSignupList loadByFrameworkId(int frameworkId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return SlotSignupList.loadByFrameworkId(frameworkId, null, null);
	}
	public static SlotSignupList loadByFrameworkId(int frameworkId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssblock.ss_framework_id = ? ", startDate, endDate, frameworkId);
	}

	/**
	 * Create SlotSignupList of all slots for blocks in the input course id.
	 * The optional dates bound the start and end of the blocks.
	 */
	public static SlotSignupList loadByCourseId(int coursePk) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return SlotSignupList.loadByCourseId(coursePk, null, null);
	}
	public static SlotSignupList loadByCourseId(int coursePk, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere(BlockList.sharedWithCourseCondition, startDate, endDate, coursePk);
	}

	/**
	 * Create SlotSignupList of all slots for blocks in the input block group id.
	 * The optional dates bound the start and end of the blocks.
	 */
	public static SlotSignupList loadByBlockGroupId(int blockGroupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return SlotSignupList.loadByBlockGroupId(blockGroupId, null, null);
	}
	public static SlotSignupList loadByBlockGroupId(int blockGroupId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssblock.ss_block_set_id = ? ", startDate, endDate, blockGroupId);
	}
	
	/**
	 * Create SlotSignupList of all slots signed up for in the input block id.
	 * Retrieves data from database.
	 * Puts results in order of user last name, then first name
	 */
	public static SlotSignupList loadByBlockId(int blockId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// No email is selected here either. ORDER BY gives last name, then first name, so users
		// with the same last name sort by first name.
		String sqlText = "SELECT ssslot.ss_slot_id, ssslot.date_created, ssslot.date_updated, ssslot.updated_by_user_pk1, "
						+ "ssslot.ss_block_id, ssslot.user_pk1, ssslot.admin_comment, "
						+ "u.user_id, u.firstname, u.lastname "
						+ "FROM wms_ss_vw_slot_nd ssslot, users u "
						+ "WHERE u.row_status = 0 "
						+ "AND u.pk1 = ssslot.user_pk1 "
						+ "AND ssslot.ss_block_id = "
						+ Integer.toString(blockId)
						+ " ORDER BY u.lastname, u.firstname";
		
		return createFromSql(sqlText);
	}

	/**
	 * Loads the signups of active users whose signup (ssslot), block (ssblock) and framework
	 * (ssframework) meet the condition, with its ? marks set to the ids, in blocks within the dates
	 * that are given.
	 */
	private static SlotSignupList loadWhere(String condition, Date startDate, Date endDate, Object... ids) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		List<Object> params = new ArrayList<Object>(Arrays.asList(ids));
		String sqlText = "SELECT ssslot.ss_slot_id, ssslot.date_created, ssslot.date_updated, ssslot.updated_by_user_pk1, "
						+ "ssslot.ss_block_id, ssslot.user_pk1, ssslot.admin_comment, "
						+ "u.user_id, u.firstname, u.lastname "
						+ " FROM wms_ss_vw_slot_nd ssslot, users u, wms_ss_vw_block_nd ssblock, wms_ss_vw_framework_nd ssframework "
						+ " WHERE u.row_status = 0 "
						+ " AND u.pk1 = ssslot.user_pk1 "
						+ " AND ssblock.ss_block_id = ssslot.ss_block_id "
						+ " AND ssframework.ss_framework_id = ssblock.ss_framework_id "
						+ " AND " + condition;
		sqlText = SqlUtil.appendDateRangeParameters(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate, params);
		return createFromSql(sqlText, params.toArray());
	}

	/**
	 * @return SlotSignupList object representing list of records from query, with its ? marks set to the params
	 * @throws InterruptedException 
	 * @throws SQLException 
	 * @throws ConnectionNotAvailableException 
	 */
	private static SlotSignupList createFromSql(String sqlText, Object... params) throws ConnectionNotAvailableException, InterruptedException, SQLException {		
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		PreparedStatement sql = conn.prepareStatement(sqlText, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		SlotSignupList ssl = new SlotSignupList();
		try {
			for (int p = 0; p < params.length; p++)
				sql.setObject(p + 1, params[p]);
			ResultSet res = sql.executeQuery();
			
			// Each row becomes one SlotSignup. A query with no matches gives an empty list, never
			// null.
			while (res.next()) {
				SlotSignup s = new SlotSignup(res);
				// The raw list holds SlotSignup objects, so callers must cast elements when reading
				// them.
				ssl.add(s);
			}
		} finally {
			// The statement is closed before the connection goes back to the manager, also when
			// the query or a row fails. The ResultSet is not used after this point.
			sql.close();
			if (bbConnMgr != null) {
				bbConnMgr.releaseConnection(conn);
			}
		}
		
		return ssl;
	}

	/**
	 * No-args constructor for blank object.
	 */
	private SlotSignupList() {	
	}
}
