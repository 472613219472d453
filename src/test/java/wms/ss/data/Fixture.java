package wms.ss.data;

import blackboard.db.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import wms.ss.db.Connect;

/**
 * Rows for the tests: users and courses in the stand-in's Blackboard tables, and sheets, blocks
 * and signups made through the project's own classes. Each call makes new rows, so no test reads
 * another's.
 */
public final class Fixture {

	private static final AtomicInteger lastPk = new AtomicInteger(1000);

	public static void exec(String sqlText, Object... params) throws Exception {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		try (PreparedStatement sql = conn.prepareStatement(sqlText)) {
			for (int i = 0; i < params.length; i++)
				sql.setObject(i + 1, params[i]);
			sql.execute();
		} finally {
			bbConnMgr.releaseConnection(conn);
		}
	}

	/** An active user whose user_id is "u" + its pk, with the mail address u[pk]@example.test. */
	public static int user(String firstName, String lastName) throws Exception {
		int pk = lastPk.incrementAndGet();
		exec("INSERT INTO users (pk1, user_id, firstname, lastname, email, row_status) VALUES (?, ?, ?, ?, ?, 0)",
				pk, "u" + pk, firstName, lastName, email(pk));
		return pk;
	}

	public static String email(int userPk) {
		return "u" + userPk + "@example.test";
	}

	/** An active course whose course_id is "C" + its pk. */
	public static int course() throws Exception {
		int pk = lastPk.incrementAndGet();
		exec("INSERT INTO course_main (pk1, course_id, row_status) VALUES (?, ?, 0)", pk, "C" + pk);
		return pk;
	}

	public static void enrol(int userPk, int coursePk, int rowStatus) throws Exception {
		exec("INSERT INTO course_users (users_pk1, crsmain_pk1, row_status) VALUES (?, ?, ?)", userPk, coursePk, rowStatus);
	}

	/** A new number for a sheet group or block set that no other test uses. */
	public static int newId() {
		return lastPk.incrementAndGet();
	}

	/** The given day of June 2030, at the given time. */
	public static Date at(int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2030, Calendar.JUNE, day, hour, minute);
		return cal.getTime();
	}

	public static Framework sheet(int ownerPk, int groupId, String name) throws Exception {
		Framework f = new Framework(ownerPk, groupId, 0, 0, name, "", "", "");
		f.saveNew();
		return f;
	}

	public static Block block(int ownerPk, Framework f, Date start, Date end, int maxSlots) throws Exception {
		Block b = new Block();
		b.setOwnerUserPk1(ownerPk);
		b.setFrameworkId(f.getFrameworkId());
		b.setStartDatetime(start);
		b.setEndDatetime(end);
		b.setMaxSlots(maxSlots);
		b.saveNew();
		return b;
	}

	public static SlotSignup signup(int userPk, Block b) throws Exception {
		SlotSignup s = new SlotSignup();
		s.setUserPk1(userPk);
		s.setUpdatedByUserPk1(userPk);
		s.setBlockId(b.getBlockId());
		s.saveNew();
		return s;
	}

	/** The ids of the sheets, blocks, signups or sheet groups of a list, in its order. */
	public static List<Integer> ids(List<?> items) {
		List<Integer> ids = new ArrayList<>();
		for (Object item : items)
			ids.add(item instanceof Framework ? ((Framework) item).getFrameworkId()
					: item instanceof Block ? ((Block) item).getBlockId()
					: item instanceof SlotSignup ? ((SlotSignup) item).getSlotSignupId()
					: ((SheetGroup) item).getGroupId());
		return ids;
	}

	public static List<Integer> usedSlots(BlockList blocks) {
		List<Integer> used = new ArrayList<>();
		for (Object b : blocks)
			used.add(((Block) b).getUsedSlots());
		return used;
	}

	private Fixture() {
	}
}
