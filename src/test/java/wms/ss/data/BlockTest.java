/*
 * Checks a Block's life on a sheet. It covers saveNew refusing overlaps, loading and editing
 * dates, slots and comment, and counting live signups. It also covers deleting a block while
 * mailing each signee, and mailing a block's signees or its owner. assertMails reads the
 * extension's server back in any order.
 */
package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.email;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import wms.email.SmtpServer;
import wms.email.WmsEmailer;

class BlockTest {

	@RegisterExtension
	SmtpServer smtp = new SmtpServer();

	@Test
	void storesOnlyBlocksThatDoNotOverlap() throws Exception {
		int owner = user("Ann", "Owner");
		Framework f = sheet(owner, 0, "Overlaps");
		Block morning = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block noon = block(owner, f, at(3, 12, 0), at(3, 12, 30), 2);
		Block afternoon = block(owner, f, at(3, 13, 0), at(3, 14, 0), 2);
		// touching starts at 14:00 just as afternoon ends, so a shared boundary does not count as
		// overlap.
		Block touching = block(owner, f, at(3, 14, 0), at(3, 15, 0), 2);
		// inside sits within afternoon, covering spans all of morning, and overlapping runs past
		// touching's end; saveNew stores none of them and leaves their ids at 0.
		Block inside = block(owner, f, at(3, 13, 15), at(3, 13, 45), 2);
		Block covering = block(owner, f, at(3, 8, 0), at(3, 11, 0), 2);
		Block overlapping = block(owner, f, at(3, 14, 30), at(3, 15, 30), 2);
		// These are afternoon's times on another sheet, so the overlap check is per sheet.
		Block elsewhere = block(owner, sheet(owner, 0, "Other"), at(3, 13, 0), at(3, 14, 0), 2);

		for (Block stored : List.of(morning, noon, afternoon, touching, elsewhere))
			assertEquals(stored.getBlockId(), Block.loadByBlockId(stored.getBlockId()).getBlockId());
		for (Block refused : List.of(inside, covering, overlapping))
			assertEquals(0, refused.getBlockId());
		assertEquals(4, f.getNumberOfBlocks());
	}

	@Test
	void loadsAndEditsABlock() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		Framework f = sheet(owner, 0, "Edits");
		Block b = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup s = signup(student, b);
		assertEquals(b.getBlockId(), Block.loadBySlotSignupId(s.getSlotSignupId()).getBlockId());
		// An unknown signup id yields an empty Block with id 0, not null.
		assertEquals(0, Block.loadBySlotSignupId(-1).getBlockId());

		Block loaded = Block.loadByBlockId(b.getBlockId());
		assertEquals(List.of(owner, f.getFrameworkId(), 2), List.of(loaded.getOwnerUserPk1(), loaded.getFrameworkId(), loaded.getMaxSlots()));
		assertEquals(at(3, 9, 0), loaded.getStartDatetime());
		// setStartDateOnly moves only the date; the 9:00 time stays, as the reload shows.
		loaded.setStartDateOnly(2030, Calendar.JUNE, 6);
		// This overload takes only the date part of its Date and ignores the 23:59, so the end
		// stays at 10:00 on the new day.
		loaded.setEndDateOnly(at(6, 23, 59));
		loaded.setMaxSlots(5);
		loaded.setAdminComment("Bring the 'draft'");
		loaded.save();

		Block edited = Block.loadByBlockId(b.getBlockId());
		assertEquals(at(6, 9, 0), edited.getStartDatetime());
		assertEquals(at(6, 10, 0), edited.getEndDatetime());
		assertEquals(5, edited.getMaxSlots());
		assertEquals("Bring the 'draft'", edited.getAdminComment());
		// Dates format as year/month/day with two-digit month and day, and timing as a 12-hour
		// start and end joined by a dash.
		assertEquals("2030/06/06", edited.getBlockDateStr());
		assertEquals("9:00 AM-10:00 AM", edited.getBlockTimingStr());

		// These calls swap the overloads and save nothing, so they change the in-memory block
		// alone.
		edited.setStartDateOnly(at(7, 0, 0));
		edited.setEndDateOnly(2030, Calendar.JUNE, 7);
		assertEquals(at(7, 9, 0), edited.getStartDatetime());
		assertEquals(at(7, 10, 0), edited.getEndDatetime());
	}

	@Test
	void computesUsageFromSignupsNotDeleted() throws Exception {
		int owner = user("Ann", "Owner");
		Block b = block(owner, sheet(owner, 0, "Usage"), at(3, 9, 0), at(3, 10, 0), 5);
		b.computeBlockUsage();
		assertEquals(0, b.getUsedSlots());

		signup(user("A", "One"), b);
		signup(user("B", "Two"), b);
		// The third signup is deleted straight away, leaving two live signups of the three made.
		SlotSignup.deleteBySlotSignupId(signup(user("C", "Three"), b).getSlotSignupId());
		b.computeBlockUsage();
		assertEquals(2, b.getUsedSlots());
	}

	@Test
	void deletesABlockMailingEachSignupWithOrWithoutAReason() throws Exception {
		int owner = user("Ann", "Owner"), cy = user("Cy", "Student"), bo = user("Bo", "Other");
		Framework f = sheet(owner, 0, "Drop-in");
		Block withReason = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block noReason = block(owner, f, at(4, 9, 0), at(4, 10, 0), 2);
		signup(cy, withReason);
		signup(bo, withReason);
		signup(cy, noReason);
		// Without a reason, the mail says the time block was deleted; an empty reason drops the
		// because clause, so the text ends at the sheet name.
		Block.deleteByBlockId(withReason.getBlockId());
		Block.deleteByBlockId(noReason.getBlockId(), "");

		// Each removal mail comes from the alerts address with the subject Removed plus the sheet
		// name plus signup, one per signup, so cy gets two and bo gets one.
		String removed = " | " + WmsEmailer.alertsFromEmailAddress + " | Removed Drop-in signup | Your ";
		String monday = "Monday, 2030/06/03, 9:00 AM-10:00 AM sign up has been removed from the Drop-in signup sheet";
		smtp.assertMails(email(cy) + removed + monday + " because the time block was deleted.",
				email(bo) + removed + monday + " because the time block was deleted.",
				email(cy) + removed + "Tuesday, 2030/06/04, 9:00 AM-10:00 AM sign up has been removed from the Drop-in signup sheet.");
		// Deletion takes the signups too, so loading either block returns id 0 and finds no
		// signups.
		for (Block b : List.of(withReason, noReason)) {
			assertEquals(0, Block.loadByBlockId(b.getBlockId()).getBlockId());
			assertEquals(0, SlotSignupList.loadByBlockId(b.getBlockId()).size());
		}
	}

	@Test
	void mailsABlocksSigneesAndItsOwner() throws Exception {
		int owner = user("Ann", "Owner"), cy = user("Cy", "Student"), bo = user("Bo", "Other");
		Framework f = sheet(owner, 0, "Lab");
		Block b = block(owner, f, at(3, 9, 0), at(3, 10, 0), 3);
		signup(cy, b);
		signup(bo, b);
		signup(user("Not", "Mailed"), block(owner, f, at(4, 9, 0), at(4, 10, 0), 3));
		// Signee mail goes out from the block owner's address, while owner mail comes from the
		// general address; the other block's signee gets nothing.
		b.sendEmailToSignees("Moved", "Room 4 today.");
		b.sendEmailToOwner("Full", "Your block is full.");
		smtp.assertMails(email(cy) + " | " + email(owner) + " | Moved | Room 4 today.",
				email(bo) + " | " + email(owner) + " | Moved | Room 4 today.",
				email(owner) + " | " + WmsEmailer.generalFromEmailAddress + " | Full | Your block is full.");
	}
}
