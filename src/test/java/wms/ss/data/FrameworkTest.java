/*
 * Checks Framework and FrameworkList against the database. A sheet's fields survive save and
 * reload, with long text cut to column size. Sheets are found by owner, group, course, access user
 * and admin, and block and signup usage is counted. Deleting a sheet or mailing its signees
 * reaches the SmtpServer extension's server.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.email;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wms.email.SmtpServer;
import wms.email.WmsEmailer;

class FrameworkTest {

	@RegisterExtension
	SmtpServer smtp = new SmtpServer();

	@Test
	void createsLoadsAndEditsASheet() throws Exception {
		int owner = user("Ada", "Owner");
		// The arguments give group 7, 3 total slots and 1 pending slot per user; name and resource
		// are 70 characters and the description 300, all longer than their columns.
		Framework f = new Framework(owner, 7, 3, 1, "n".repeat(70), "d".repeat(300), "r".repeat(70), "Room 1");
		// The flag takes free text and is stored as Y or N: yes becomes Y and, below, 0 becomes N.
		f.setChangeAlertOwnerFlag("yes");
		f.saveNew();

		Framework loaded = Framework.loadByFrameworkId(f.getFrameworkId());
		// Text is cut, not refused: name, resource and location keep 64 characters, the
		// description 255.
		assertEquals("n".repeat(64), loaded.getName());
		assertEquals("d".repeat(255), loaded.getDescription());
		assertEquals("r".repeat(64), loaded.getResource());
		assertEquals("Room 1", loaded.getLocation());
		assertEquals(List.of(owner, 7, 3, 1), List.of(loaded.getOwnerUserPk1(), loaded.getGroupId(),
				loaded.getMaxTotalSlotsPerUser(), loaded.getMaxPendingSlotsPerUser()));
		assertEquals("Y", loaded.getChangeAlertOwnerFlag());
		assertNull(loaded.getSignupDeadline());

		loaded.setName("Office hours");
		loaded.setLocation("l".repeat(65));
		loaded.setChangeAlertOwnerFlag("0");
		loaded.setSignupDeadline(at(3, 17, 30));
		loaded.save();
		Framework edited = Framework.loadByFrameworkId(f.getFrameworkId());
		assertEquals("Office hours", edited.getName());
		assertEquals("l".repeat(64), edited.getLocation());
		assertEquals("N", edited.getChangeAlertOwnerFlag());
		assertEquals(at(3, 17, 30), edited.getSignupDeadline());

		// Setting the deadline back to null clears it in the table as well.
		edited.setSignupDeadline(null);
		edited.save();
		assertNull(Framework.loadByFrameworkId(f.getFrameworkId()).getSignupDeadline());
		// A missing id loads an empty Framework with id 0 instead of null.
		assertEquals(0, Framework.loadByFrameworkId(-1).getFrameworkId());
	}

	@Test
	void findsSheetsByOwnerGroupCourseAccessAndAdmin() throws Exception {
		int owner = user("Ann", "Owner"), other = user("Bob", "Other"), student = user("Cy", "Student");
		int admin = user("Di", "Admin");
		int course = Fixture.course(), otherCourse = Fixture.course();
		int group = Fixture.newId();
		Fixture.enrol(student, course, 0);
		// row_status 1 leaves this enrolment inactive, so sheet c, shared only with otherCourse,
		// never reaches the student.
		Fixture.enrol(student, otherCourse, 1);
		Framework b = sheet(owner, group, "B sheet"), a = sheet(owner, 0, "A sheet"), c = sheet(other, group, "C sheet");
		new Access(owner, b.getFrameworkId(), course, Access.ACCESS_CATEGORY_COURSE).saveNew();
		new Access(owner, b.getFrameworkId(), student, Access.ACCESS_CATEGORY_USER).saveNew();
		new Access(owner, a.getFrameworkId(), student, Access.ACCESS_CATEGORY_USER).saveNew();
		new Access(other, c.getFrameworkId(), otherCourse, Access.ACCESS_CATEGORY_COURSE).saveNew();
		new Admin(c.getFrameworkId(), admin, other).saveNew();

		// a was saved after b but is listed first, so this list follows the sheet names, not their
		// ids.
		assertEquals(ids(List.of(a, b)), ids(FrameworkList.loadByOwnerUserId(owner)));
		assertEquals(ids(List.of(b, c)), ids(FrameworkList.loadByGroupId(group)));
		assertEquals(ids(List.of(b)), ids(FrameworkList.loadByCourseId(course)));
		// The student reaches a by user access and b by both user and course access, yet b appears
		// only once.
		assertEquals(ids(List.of(a, b)), ids(FrameworkList.loadByAccessUserId(student)));
		assertEquals(ids(List.of(c)), ids(FrameworkList.loadByAdminUserId(admin)));
		// An owner finds their own sheets through the admin lookup even without Admin rows.
		assertEquals(ids(List.of(a, b)), ids(FrameworkList.loadByAdminUserId(owner)));
		assertEquals(ids(List.of(b)), ids(FrameworkList.loadByCourseIdAdminUserId(course, owner)));
		assertEquals(ids(List.of(c)), ids(FrameworkList.loadByCourseIdAdminUserId(otherCourse, admin)));
		// Both conditions must hold: admin administers only c, which is not shared with course.
		assertEquals(ids(List.of()), ids(FrameworkList.loadByCourseIdAdminUserId(course, admin)));

		Block inA = block(owner, a, at(3, 9, 0), at(3, 10, 0), 1);
		SlotSignup s = signup(student, inA);
		assertEquals(a.getFrameworkId(), Framework.loadByBlockId(inA.getBlockId()).getFrameworkId());
		assertEquals(a.getFrameworkId(), Framework.loadBySlotSignupId(s.getSlotSignupId()).getFrameworkId());
	}

	@Test
	void countsBlocksUsageAndTellsTheOwner() throws Exception {
		int owner = user("Ada", "Lovelace"), student = user("Cy", "Student");
		Framework f = sheet(owner, 0, "Figures");
		assertEquals("Lovelace", f.getOwnerName());
		// getOwnerName gives the owner's last name, or unknown when no user has that pk.
		assertEquals("unknown", sheet(-1, 0, "Orphan").getOwnerName());

		Block full = block(owner, f, at(3, 9, 0), at(3, 10, 0), 1);
		Block unlimited = block(owner, f, at(4, 9, 0), at(4, 10, 0), -1);
		block(owner, f, at(5, 9, 0), at(5, 10, 0), 2);
		signup(student, full);
		signup(student, unlimited);
		assertEquals(3, f.getNumberOfBlocks());
		// full is taken by its one signup, while unlimited's -1 keeps it open despite a signup, so
		// two blocks are open.
		assertEquals(2, f.getNumberOfOpenBlocks());
		assertEquals(2, f.usageTotalByUser(student));
		// Null leaves one side of the range open: from day 4 counts only unlimited, and up to day
		// 3 at 23:00 counts only full.
		assertEquals(1, f.usageByUserByTimeRange(student, at(4, 0, 0), null));
		assertEquals(1, f.usageByUserByTimeRange(student, null, at(3, 23, 0)));
		assertEquals(0, f.usageTotalByUser(owner));
	}

	@Test
	void deletesASheetWithItsBlocksAndAccessMailingEachSignee() throws Exception {
		int owner = user("Ann", "Owner"), cy = user("Cy", "Student");
		Framework f = sheet(owner, 0, "Retired");
		signup(cy, block(owner, f, at(3, 9, 0), at(3, 10, 0), 2));
		signup(cy, block(owner, f, at(4, 9, 0), at(4, 10, 0), 2));
		new Access(owner, f.getFrameworkId(), Fixture.course(), Access.ACCESS_CATEGORY_COURSE).saveNew();
		// Deleting the sheet removes its blocks, their signups and its access rows, and mails each
		// signee that the signup sheet was deleted.
		Framework.deleteByFrameworkId(f.getFrameworkId());

		String removed = email(cy) + " | " + WmsEmailer.alertsFromEmailAddress + " | Removed Retired signup | Your ";
		String because = ", 9:00 AM-10:00 AM sign up has been removed from the Retired signup sheet because the signup sheet was deleted.";
		smtp.assertMails(removed + "Monday, 2030/06/03" + because, removed + "Tuesday, 2030/06/04" + because);
		assertEquals(0, Framework.loadByFrameworkId(f.getFrameworkId()).getFrameworkId());
		assertEquals(0, f.getNumberOfBlocks());
		assertEquals(0, SlotSignupList.loadByUserId(cy).size());
		assertEquals(0, AccessList.loadAllAccessByFrameworkId(f.getFrameworkId()).size());
	}

	@Test
	void mailsEverySignupOfASheetFromItsBlocksOwner() throws Exception {
		int owner = user("Ann", "Owner"), helper = user("Hal", "Helper"), cy = user("Cy", "Student"), bo = user("Bo", "Other");
		Framework f = sheet(owner, 0, "Seminar");
		// theirs is owned by helper, not by the sheet's owner.
		Block theirs = block(helper, f, at(4, 9, 0), at(4, 10, 0), 2);
		signup(cy, block(owner, f, at(3, 9, 0), at(3, 10, 0), 2));
		signup(cy, theirs);
		signup(bo, theirs);
		// Each mail comes from the owner of the block that holds the signup, so helper sends the
		// two mails for theirs.
		f.sendEmailToSignees("Reminder", "Bring notes.");
		smtp.assertMails(email(cy) + " | " + email(owner) + " | Reminder | Bring notes.",
				email(cy) + " | " + email(helper) + " | Reminder | Bring notes.",
				email(bo) + " | " + email(helper) + " | Reminder | Bring notes.");
	}
}
