/*
 * Drives the library's main flow once against the database that Connect reaches. Raw inserts
 * create Blackboard users, a course and enrolments. The library then saves a default sheet group,
 * a sheet, its course access, three blocks and the signups. It renders the stored blocks as a
 * calendar and deletes one block with a reason. Each save supplies an id that the next step reads,
 * so the group comes before the sheet, the sheet before its access and blocks, and blocks before
 * their signups.
 */
package example;

import blackboard.db.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;

import wms.ss.data.Access;
import wms.ss.data.Block;
import wms.ss.data.BlockList;
import wms.ss.data.Framework;
import wms.ss.data.FrameworkList;
import wms.ss.data.SheetGroup;
import wms.ss.data.SlotSignup;
import wms.ss.db.Connect;
import wms.ss.display.HtmlCalendarTool;

/**
 * What a building block's page does with the library, run once on the stand-ins: an owner's
 * signup sheet shared with a course, its blocks, two signups, its calendar, and a block deleted
 * with a reason. Its mail goes to the server that mail.smtp.host and mail.smtp.port name.
 */
public class SignupExample {

	public static void main(String[] args) throws Exception {
		// Blackboard's own rows, which Blackboard would hold: an owner, two users and a course.
		int owner = 1, ann = 2, bo = 3, course = 10;
		insert("INSERT INTO users (pk1, user_id, firstname, lastname, email) VALUES (?, ?, ?, ?, ?)", owner, "olivia", "Olivia", "Owner", "olivia@example.test");
		insert("INSERT INTO users (pk1, user_id, firstname, lastname, email) VALUES (?, ?, ?, ?, ?)", ann, "ann", "Ann", "Able", "ann@example.test");
		insert("INSERT INTO users (pk1, user_id, firstname, lastname, email) VALUES (?, ?, ?, ?, ?)", bo, "bo", "Bo", "Baker", "bo@example.test");
		insert("INSERT INTO course_main (pk1, course_id) VALUES (?, ?)", course, "BIO-101");
		insert("INSERT INTO course_users (users_pk1, crsmain_pk1) VALUES (?, ?)", ann, course);
		insert("INSERT INTO course_users (users_pk1, crsmain_pk1) VALUES (?, ?)", bo, course);

		SheetGroup group = new SheetGroup();
		group.setOwnerUserPk1(owner);
		group.setName(SheetGroup.defaultGroupName);
		group.setDescription("");
		group.setIsDefault(true);
		group.saveNew();
		System.out.println("Default sheet group saved: id " + group.getGroupId());

		// As FrameworkTest's round trip shows, 2 and 1 are the per-user caps on total and pending
		// slots; the strings that follow are name, description, resource and location.
		Framework sheet = new Framework(owner, group.getGroupId(), 2, 1, "Office hours", "Talk about your project", "Dr. Owner", "Room 101");
		sheet.saveNew();
		new Access(owner, sheet.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		System.out.println("Sheet saved: id " + sheet.getFrameworkId() + ", shared with BIO-101; sheets Ann can reach: "
				+ FrameworkList.loadByAccessUserId(ann).size());

		Block morning = addBlock(owner, sheet, 9, 0, 10, 0);
		Block afternoon = addBlock(owner, sheet, 14, 0, 15, 0);
		// 14:30-15:30 overlaps the stored 14:00-15:00 block on the same sheet, so saveNew refuses
		// it and its id stays 0.
		Block overlapping = addBlock(owner, sheet, 14, 30, 15, 30);
		System.out.println("Blocks saved: morning id " + morning.getBlockId() + ", afternoon id " + afternoon.getBlockId()
				+ ", overlapping id " + overlapping.getBlockId() + " (0: not stored)");

		System.out.println("Ann signed up: id " + signUp(ann, morning).getSlotSignupId());
		System.out.println("Bo signed up: id " + signUp(bo, afternoon).getSlotSignupId());
		System.out.println("Ann signed up again: id " + signUp(ann, morning).getSlotSignupId() + " (-1: already signed up)");

		// The reload fills in each block's used-slot count, so morning and afternoon each report 1
		// of 2.
		BlockList blocks = BlockList.loadByFrameworkId(sheet.getFrameworkId());
		HtmlCalendarTool calendar = new HtmlCalendarTool();
		String html = "";
		for (int i = 0; i < blocks.size(); i++) {
			Block b = (Block) blocks.get(i);
			System.out.println("Block " + b.getBlockDateStr() + " " + b.getBlockTimingStr() + ": "
					+ b.getUsedSlots() + " of " + b.getMaxSlots() + " slots taken");
			// Each later block adds the gap from the previous block's start to its own, so the
			// html follows the list's order.
			html += (i == 0) ? calendar.startCalendar(b.getStartDatetime())
					: calendar.emptyTimeBetween(((Block) blocks.get(i - 1)).getStartDatetime(), b.getStartDatetime());
			html += b.getBlockTimingStr() + "<br>\n";
		}
		// Reading the last block needs a non-empty list, which the stored morning block ensures.
		html += calendar.endCalendar(((Block) blocks.get(blocks.size() - 1)).getStartDatetime());
		System.out.println("Calendar of the sheet's blocks:\n" + html);

		// bo's mail gives this reason; the one-argument form says instead that the time block was
		// deleted.
		Block.deleteByBlockId(afternoon.getBlockId(), "the owner is away that afternoon");
		System.out.println("Afternoon block deleted with a reason, Bo's alert sent (a failed send is ignored); blocks left: "
				+ BlockList.loadByFrameworkId(sheet.getFrameworkId()).size());
	}

	/** A block tomorrow, from one time to another. */
	private static Block addBlock(int owner, Framework sheet, int startHour, int startMinute, int endHour, int endMinute) throws Exception {
		// Moving one day ahead of now, with seconds and milliseconds zeroed, puts start and end on
		// whole minutes.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, 1);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, startHour);
		cal.set(Calendar.MINUTE, startMinute);
		Date start = cal.getTime();
		// Reusing the Calendar keeps the end on the start's date.
		cal.set(Calendar.HOUR_OF_DAY, endHour);
		cal.set(Calendar.MINUTE, endMinute);
		Block b = new Block();
		b.setOwnerUserPk1(owner);
		b.setFrameworkId(sheet.getFrameworkId());
		b.setStartDatetime(start);
		b.setEndDatetime(cal.getTime());
		b.setMaxSlots(2);
		b.saveNew();
		return b;
	}

	private static SlotSignup signUp(int user, Block b) throws Exception {
		SlotSignup s = new SlotSignup();
		s.setUserPk1(user);
		s.setUpdatedByUserPk1(user);
		s.setBlockId(b.getBlockId());
		s.saveNew();
		return s;
	}

	/**
	 * Parameters bind by position starting from 1, and the finally returns the connection to the
	 * manager even if the statement throws.
	 */
	private static void insert(String sqlText, Object... params) throws Exception {
		ConnectionManager bbConnMgr = Connect.getConnectionManager();
		Connection conn = Connect.getConnection(bbConnMgr);
		try (PreparedStatement sql = conn.prepareStatement(sqlText)) {
			for (int i = 0; i < params.length; i++)
				sql.setObject(i + 1, params[i]);
			sql.executeUpdate();
		} finally {
			bbConnMgr.releaseConnection(conn);
		}
	}
}
