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
 * A raw list of Block objects, so callers cast on get(). The constructor is private, so lists come
 * only from the static loaders.
 */
public class BlockList extends ArrayList {

	// dataSourceTable is the table of block information that will be queried.
	// The table must have the same fields in it (names and data types)
	private static String dataSourceTable = "wms_ss_vw_block_nd";

	// A framework (ssframework) shared with the course of the ? by a COURSE access row not deleted
	static String sharedWithCourseCondition = "EXISTS (SELECT ssaccess.ss_access_id FROM wms_ss_access ssaccess " +
			" WHERE ssaccess.ss_framework_id = ssframework.ss_framework_id " +
			" AND ssaccess.deleted != 'Y' " +
			" AND ssaccess.access_category = 'COURSE' " +
			" AND ssaccess.allowed_pk1 = ?) ";



	public static BlockList loadByUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByUserId(userPk1, null, null);
	}



	/**
	 * Load a BlockList by user (student) signed up.  If the user has not signed up
	 * for a slot in a block, the block will not be loaded.
	 * 
	 * @param userPk1 User ID of the user to query for
	 * @return BlockList of blocks to which the user belongs
	 */
	public static BlockList loadByUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadUsedByUserId(userPk1, startDate, endDate);
	}



	public static BlockList loadByOwnerUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByOwnerUserId(userPk1, null, null);
	}



	/**
	 * Load the blocks that the user owns, or whose framework the user owns, with signups or without.
	 */
	public static BlockList loadByOwnerUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("(ssblock.owner_user_pk1 = ? OR ssframework.owner_user_pk1 = ?) ", startDate, endDate, userPk1, userPk1);
	}

	

	public static BlockList loadByGroupId(int groupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByGroupId(groupId, null, null);
	}



	/**
	 * Load a BlockList from the database using a group ID
	 * 
	 * @param groupId GroupId to pull information for
	 * @return BlockList Blocks of the frameworks in that sheet group
	 */
	public static BlockList loadByGroupId(int groupId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssframework.ss_group_id = ? ", startDate, endDate, groupId);
	}



	/**
	 * Load a BlockList from the database using a framework ID
	 * 
	 * @param frameworkId FrameworkId to pull information for
	 * @return BlockList Blocks in the framework specified
	 */
	public static BlockList loadByFrameworkId(int frameworkId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByFrameworkId(frameworkId, null, null);
	}



	/**
	 * Load a BlockList from the database using a framework ID and a date range
	 * 
	 * @param frameworkId Framework ID to pull information for
	 * @param startDate Date to begin query at
	 * @param endDate Date to stop query at
	 * @return BlockList Blocks in that framework during that time period
	 */
	public static BlockList loadByFrameworkId(int frameworkId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText;

		// The Oracle (+) outer join keeps blocks with no signups. Since count(ssslot.ss_slot_id)
		// skips NULLs, those blocks get a usage of 0 instead of 1. Every non-aggregated column
		// selected here must also appear in the GROUP BY below.
		sqlText = "select ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment, count(ssslot.ss_slot_id) as BLOCK_USAGE " +
					"FROM " + dataSourceTable + " ssblock, wms_ss_vw_slot_nd ssslot " +
				   "WHERE  ssblock.ss_framework_id = " + Integer.toString(frameworkId) + " " +
				   " AND ssblock.ss_block_id = ssslot.ss_block_id(+) ";

		// The range check is appended while the statement still ends in its WHERE conditions. It
		// must stay ahead of GROUP BY and ORDER BY.
		sqlText = SqlUtil.appendDateRangeCheck(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate);
		sqlText = sqlText + " GROUP BY ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment";
		sqlText = sqlText + " ORDER BY ssblock.start_datetime";

		return BlockList.createFromSql(sqlText);
	}



	/**
	 * Loads all blocks of a framework for the given user.  Blocks in which the user
	 * already has a slot signup get a block usage of -1; the other blocks get their
	 * actual block usage.
	 */
	 public static BlockList loadByUserIdFrameworkId(int userPk1, int frameworkId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText;

		// The first half covers blocks where this user has no signup and counts every signup
		// there. The second half covers blocks where the user has a signup and fixes usage at -1.
		// The two halves are disjoint by block. UNION also merges the identical rows the second
		// half yields when the user holds several slots in one block.
		sqlText = "SELECT ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment, count(ssslot.ss_slot_id) as BLOCK_USAGE " +
					"FROM " + dataSourceTable + " ssblock, wms_ss_vw_slot_nd ssslot  " +
				   "WHERE  ssblock.ss_framework_id = " + Integer.toString(frameworkId) + " " +
				   " AND ssblock.ss_block_id = ssslot.ss_block_id(+) " +
				   " AND NOT EXISTS (select ss_slot_id from wms_ss_vw_slot_nd sss2 where sss2.ss_block_id = ssblock.ss_block_id and sss2.user_pk1=" + Integer.toString(userPk1) + ") " +
				"GROUP BY ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment " +

				"union " +

				"SELECT ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment, -1 as BLOCK_USAGE " +
					"FROM " + dataSourceTable + " ssblock, wms_ss_vw_slot_nd ssslot  " +
				   "WHERE  ssblock.ss_framework_id = " + Integer.toString(frameworkId) + " " +
				   " AND ssblock.ss_block_id = ssslot.ss_block_id " +
				   " AND ssslot.user_pk1 = " + Integer.toString(userPk1) + " " +
				" ORDER BY start_datetime";


		return BlockList.createFromSql(sqlText);
	}



	/**
	 * Load a BlockList from the database using a course ID
	 * All blocks within a course will be returned, regardless of time period.
	 * 
	 * @param courseId Course ID to pull information for
	 * @return BlockList Blocks to which the course has access, will be a subset of the block list as determined by ss_access
	 */
	public static BlockList loadByCourseId(int courseId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByCourseId(courseId, null, null);
	}



	/**
	 * Load a BlockList from the database using a course ID
	 * 
	 * @param courseId Course ID to pull information for
	 * @param startDate Date to begin query at
	 * @param endDate Date to stop query at
	 * @return BlockList Blocks that are valid within that course ID during that time period
	 */
	public static BlockList loadByCourseId(int courseId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere(sharedWithCourseCondition, startDate, endDate, courseId);
	}



	/**
	 * Load a BlockList from the database using an BLOCK_GROUP ID (the block set, ss_block_set_id)
	 * 
	 * @param blockGroupId Block group ID to pull information for
	 * @return BlockList Blocks associated with the group
	 */
	public static BlockList loadByBlockGroupId(int blockGroupId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadByBlockGroupId(blockGroupId, null, null);
	}



	/**
	 * Load a BlockList from the database using an BLOCK_GROUP ID (the block set, ss_block_set_id)
	 * 
	 * @param blockGroupId Block group ID to pull information for
	 * @param startDate Date to begin query at
	 * @param endDate Date to stop query at
	 * @return BlockList Blocks that are valid within that group ID during that time period
	 */
	public static BlockList loadByBlockGroupId(int blockGroupId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadWhere("ssblock.ss_block_set_id = ? ", startDate, endDate, blockGroupId);
	}



	/**
	 * Loads the blocks, with or without signups, whose block (ssblock) and framework (ssframework)
	 * meet the condition, with its ? marks set to the ids, within the dates that are given, in the
	 * order of their start. BLOCK_USAGE is the number of signups of each block.
	 */
	private static BlockList loadWhere(String condition, Date startDate, Date endDate, Object... ids) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		List<Object> params = new ArrayList<Object>(Arrays.asList(ids));
		String sqlText = "SELECT ssblock.* " +
				" FROM wms_ss_vw_block_use ssblock, wms_ss_vw_framework_nd ssframework " +
				" WHERE ssframework.ss_framework_id = ssblock.ss_framework_id " +
				" AND " + condition;
		sqlText = SqlUtil.appendDateRangeParameters(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate, params);
		return BlockList.createFromSql(sqlText + " ORDER BY ssblock.start_datetime", params.toArray());
	}



	// Standard constructor
	private BlockList () {
		
	}



	/**
	 * Returns a blocklist of blocks owned by the specified user ID
	 * Note that all blocks returned will have a blockUsage field
	 * 
	 * @param userPk1 User primary key (user.pk1) for the user that owns the blocks
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByOwnerUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadUsedByOwnerUserId(userPk1, null, null);
	}



	/**
	 * Returns a list of blocks that were owned by the specified user ID and have actual slot signups (usage)
	 * Note that all blocks returned will have a blockUsage field
	 * 
	 * @param userPk1 User primary key (user.pk1) for the user that owns the blocks
	 * @param startDate Date that the DATES of the block must be after
	 * @param endDate Date that the DATES of the block must be before
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByOwnerUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// 0 turns off the user and course filters.
		return loadUsedByUserIdOwnerIdAndCourseId(0, userPk1, 0, startDate, endDate);
	}



	/**
	 * Returns a list of blocks that the user signed up for a slot in.
	 * ONLY returns blocks that the user is signed up in, and no others!
	 * Note that all blocks returned will have a blockUsage field
	 * 
	 * @param userPk1 User primary key (user.pk1) for the user signed up in the blocks
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByUserId(int userPk1) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadUsedByUserId(userPk1, null, null);
	}



	/**
	 * Returns a list of blocks that the user signed up for a slot in.
	 * ONLY returns blocks that the user is signed up in, and no others!
	 * Note that all blocks returned will have a blockUsage field
	 * 
	 * @param userPk1 User primary key (user.pk1) for the user signed up in the blocks
	 * @param startDate Date that the DATES of the block must be after
	 * @param endDate Date that the DATES of the block must be before
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByUserId(int userPk1, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// 0 turns off the owner and course filters.
		return loadUsedByUserIdOwnerIdAndCourseId(userPk1, 0, 0, startDate, endDate);
	}



	/**
	 * Returns a list of blocks with at least one person signed up that are part
	 * of the course specified.
	 * ONLY returns blocks with users in them!
	 * Note that the returned blocks will have a blockUsage field
	 * 
	 * @param courseId Course ID for the course that owns blocks
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByCourseId(int courseId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return loadUsedByCourseId(courseId, null, null);
	}



	/**
	 * Returns a list of blocks with at least one person signed up that are part
	 * of the course specified, within the given time period.
	 * ONLY returns blocks with users in them!
	 * 
	 * Note that the returned blocks will have a blockUsage field
	 * 
	 * @param courseId Course ID for the course that owns blocks
	 * @param startDate Date that the DATES of the block must be after
	 * @param endDate Date that the DATES of the block must be before
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByCourseId(int courseId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// 0 turns off the user and owner filters.
		return loadUsedByUserIdOwnerIdAndCourseId(0, 0, courseId, startDate, endDate);
	}




	/**
	 * Returns a list of blocks in which the user has a slot signup and whose
	 * framework is allowed for the given course.  All of these conditions must be met.
	 * 
	 * Note that the returned blocks will have a blockUsage field
	 * 
	 * @param userId User ID for the specific user
	 * @param courseId ID of the course that people are signed up in blocks
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByUserIdAndCourseId(int userId, int courseId) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		// The dates are null, and the owner filter is off (0).
		return BlockList.loadUsedByUserIdOwnerIdAndCourseId(userId, 0, courseId, null, null);
	}



	/**
	 * Returns a list of blocks in which the user has a slot signup within the given
	 * time period and whose framework is allowed for the given course.  All of these
	 * conditions must be met.
	 * 
	 * Note that the returned blocks will have a blockUsage field
	 * 
	 * @param userId User ID for the specific user
	 * @param courseId ID of the course that people are signed up in blocks
	 * @param startDate The start date of the time period
	 * @param endDate The end date of the time period
	 * @return Generated BlockList of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByUserIdAndCourseId(int userId, int courseId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		return BlockList.loadUsedByUserIdOwnerIdAndCourseId(userId, 0, courseId, startDate, endDate);
	}



	/**
	 * Finds list of blocks with the following elements
	 * 
	 * 1. A user's slot signup is in the block (matches slot signup table and userId if userId != 0)
	 * 2. The block owner or the framework owner is the given owner (if ownerId != 0)
	 * 3. The course ID is allowed access to the framework of the blocks (matches framework, access, and courseId if courseId != 0)
	 * 
	 * @param userId If not 0, this is the user ID of the person in the slot signups
	 * @param ownerId If not 0, the block or its framework is owned by this user ID
	 * @param courseId If not 0, this is the course ID associated with the framework owning the block.  (wms_ss_access must satisfy this condition)
	 * @param startDate If not null, all blocks returned must have DATES after this ONE or be on the same date
	 * @param endDate If not null, all blocks returned must have DATES before this ONE or be on the same date
	 * @return BlockList containing a list of blocks
	 * @throws ConnectionNotAvailableException Blackboard connection error
	 * @throws InterruptedException JVM interrupted
	 * @throws SQLException
	 */
	public static BlockList loadUsedByUserIdOwnerIdAndCourseId(int userId, int ownerId, int courseId, Date startDate, Date endDate) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		String sqlText;

		// A 0 argument turns that filter off, so a real ID of 0 cannot be searched for. The inner
		// join with slots keeps only blocks that have signups. When userId is set, BLOCK_USAGE
		// counts only that user's signups. For example, a block with 5 signups, one of them this
		// user's, reports 1.
		sqlText = "SELECT ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment, count(ssslot.ss_slot_id) as BLOCK_USAGE " +
				" FROM " + dataSourceTable + " ssblock, wms_ss_vw_slot_nd ssslot, wms_ss_vw_framework_nd ssframework " +
				(courseId != 0 ? ", wms_ss_access ssaccess " : " ") + " WHERE  1=1 " +

				// Check if the framework's owner is the given ID OR if the block's owner is this ID
				" AND ssframework.ss_framework_id = ssblock.ss_framework_id " +
				(ownerId == 0? "" : "AND (ssblock.owner_user_pk1 = " + Integer.toString(ownerId) + " OR ssframework.owner_user_pk1 = " + Integer.toString(ownerId) + ") ") +

				// Check if the user was signed up
				(userId == 0? "" : "AND ssslot.user_pk1 = " + Integer.toString(userId) + " ") +

				" AND ssblock.ss_block_id = ssslot.ss_block_id ";

		// Add the course ID check if it is not 0
		if (courseId != 0) {
			// The course must be granted access to the block's framework through a 'COURSE' row in
			// wms_ss_access.
			sqlText = sqlText +
					  " AND ssaccess.ss_framework_id = ssframework.ss_framework_id " +
					  " AND ssaccess.access_category = 'COURSE' " +
					  " AND ssaccess.allowed_pk1 = " + Integer.toString(courseId) + " ";
		}

		sqlText = SqlUtil.appendDateRangeCheck(sqlText, "ssblock.start_datetime", "ssblock.end_datetime", startDate, endDate);

		// Add the GROUP BY
		sqlText = sqlText + " GROUP BY ssblock.ss_block_id, ssblock.date_created, ssblock.date_updated, ssblock.deleted, ssblock.owner_user_pk1, ssblock.ss_framework_id, ssblock.ss_block_set_id, ssblock.start_datetime, ssblock.end_datetime, ssblock.max_slots, ssblock.admin_comment";

		// Add the ORDER BY
		sqlText = sqlText + " ORDER BY ssblock.start_datetime";

		return BlockList.createFromSql(sqlText);
	}



	// Private function that loads blocks from a SQL query, with its ? marks set to the params
	private static BlockList createFromSql(String sqlText, Object... params) throws ConnectionNotAvailableException, InterruptedException, SQLException {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);

		// Get the results into the list
		PreparedStatement sql = conn.prepareStatement(sqlText, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
		Block b;
		BlockList bl = new BlockList();
		try {
			for (int p = 0; p < params.length; p++)
				sql.setObject(p + 1, params[p]);
			// Every row becomes one Block, in the order the query returns them. A query with no rows
			// gives an empty list, never null.
			ResultSet res = sql.executeQuery();

			while (res.next()) {
				b = new Block(res);

				// Take the block usage from the query when the column is present
				try {
					// Block(ResultSet) has already read this column. When the column is absent, the
					// constructor's -1 is left as it is.
					res.findColumn("BLOCK_USAGE");
					b.setUsedSlots(res.getInt("BLOCK_USAGE"));
				} catch(SQLException e) {
					// Do nothing
				}

				bl.add(b);
			}
		} finally {
			sql.close();
			if (bbConnMgr != null) bbConnMgr.releaseConnection(conn);
		}

		return bl;
	}

}
