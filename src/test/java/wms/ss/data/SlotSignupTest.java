/*
 * Checks a signup's alert and message mails, as caught by an SMTP extension, against their exact
 * text. It also covers refusing a second signup, deleting a signup, and loading signups, where
 * inactive users are hidden. Edits to the admin comment and updated-by user are saved and
 * reloaded. The tutoringSignup helper builds the sheet, block and signup that the mail tests
 * share.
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

class SlotSignupTest {

	/**
	 * Catches the mails sent during each test; each expected mail is recipient, sender, subject
	 * and body joined by " | ".
	 */
	@RegisterExtension
	SmtpServer smtp = new SmtpServer();

	/**
	 * Alerts are sent from this address, while owner messages use the owner's own address.
	 */
	private static final String ALERTS = WmsEmailer.alertsFromEmailAddress;
	/**
	 * The day that at(3, ...) falls on, as the mails write it.
	 */
	private static final String WHEN = "Monday, 2030/06/03";

	/** A signup of Cy Student to a 1 to 2 PM block of Ann Owner's sheet Tutoring. */
	private static SlotSignup tutoringSignup(String changeAlertOwnerFlag) throws Exception {
		int owner = user("Ann", "Owner");
		Framework f = sheet(owner, 0, "Tutoring");
		// The flag decides whether the block owner gets alerts; the tests use "Y" and "N".
		f.setChangeAlertOwnerFlag(changeAlertOwnerFlag);
		f.save();
		SlotSignup s = signup(user("Cy", "Student"), block(owner, f, at(3, 13, 0), at(3, 14, 0), 2));
		// Returns a freshly loaded copy rather than the instance that signup gave back.
		return SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
	}

	private static String ownerEmail(SlotSignup s) throws Exception {
		return email(Block.loadBySlotSignupId(s.getSlotSignupId()).getOwnerUserPk1());
	}

	@Test
	void alertsTheUserAndTheOwnerOnlyWhenTheSheetSaysSo() throws Exception {
		SlotSignup quiet = tutoringSignup("N");
		// The user is alerted even when the flag is "N", and the text says the owner signed them
		// up.
		quiet.emailAddAlertToUser();
		// With the flag "N" this sends nothing, which is why only two mails are expected.
		quiet.emailAddAlertToBlockOwner();
		SlotSignup told = tutoringSignup("Y");
		told.emailAddAlertToBlockOwner();
		smtp.assertMails(
				email(quiet.getUserPk1()) + " | " + ALERTS + " | New Tutoring signup | Ann Owner has signed you up on the "
						+ "Tutoring signup sheet for the 1:00 PM-2:00 PM time block on " + WHEN + ".",
				ownerEmail(told) + " | " + ALERTS + " | New Tutoring signup | Cy Student has signed up on Tutoring for "
						+ WHEN + ", 1:00 PM-2:00 PM.");
	}

	@Test
	void alertsOfARemovalWithAndWithoutAReason() throws Exception {
		SlotSignup s = tutoringSignup("Y");
		// A reason is added as " because <reason>" before the closing period; without one the
		// sentence just ends.
		s.emailRemoveAlertToUser("the tutor is ill");
		s.emailRemoveAlertToUser();
		// Sent because this sheet's flag is "Y".
		s.emailRemoveAlertToBlockOwner();
		String removed = email(s.getUserPk1()) + " | " + ALERTS + " | Removed Tutoring signup | Your " + WHEN
				+ ", 1:00 PM-2:00 PM sign up has been removed from the Tutoring signup sheet";
		smtp.assertMails(removed + " because the tutor is ill.", removed + ".",
				ownerEmail(s) + " | " + ALERTS + " | Removed Tutoring signup | Cy Student has removed his/her " + WHEN
						+ ", 1:00 PM-2:00 PM sign up from the Tutoring signup sheet.");
	}

	@Test
	void mailsTheOwnersMessageToTheUser() throws Exception {
		SlotSignup s = tutoringSignup("N");
		// The owner's message is sent from the owner's address with the given subject and body as
		// they are.
		s.emailMessageFromBlockOwnerToUser("Room change", "We meet in room 2.");
		smtp.assertMails(email(s.getUserPk1()) + " | " + ownerEmail(s) + " | Room change | We meet in room 2.");
	}

	@Test
	void signsUpOnceAndRemovesTheSignup() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		Block b = block(owner, sheet(owner, 0, "Once"), at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup first = signup(student, b);
		// A second signup of the same user to the same block gets id -1, and the block still lists
		// only the first.
		assertEquals(-1, signup(student, b).getSlotSignupId());
		assertEquals(ids(List.of(first)), ids(SlotSignupList.loadByBlockId(b.getBlockId())));

		SlotSignup.deleteBySlotSignupId(first.getSlotSignupId());
		// Loading a deleted signup gives an empty one with id 0.
		assertEquals(0, SlotSignup.loadBySlotSignupId(first.getSlotSignupId()).getSlotSignupId());
		assertEquals(0, SlotSignupList.loadByBlockId(b.getBlockId()).size());
	}

	@Test
	void loadsAndEditsASignup() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student"), gone = user("Old", "Gone");
		Block b = block(owner, sheet(owner, 0, "Edit"), at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup s = signup(student, b);
		SlotSignup inactive = signup(gone, b);
		// Setting the user's row_status to 1 hides that user's signup, so loading it by id yields
		// id 0.
		Fixture.exec("UPDATE users SET row_status = 1 WHERE pk1 = ?", gone);

		SlotSignup loaded = SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
		assertEquals(List.of("u" + student, "Cy", "Student", "u" + student + "@example.test"),
				List.of(loaded.getUserId(), loaded.getUserFirstName(), loaded.getUserLastName(), loaded.getUserEmail()));
		assertEquals(0, SlotSignup.loadBySlotSignupId(inactive.getSlotSignupId()).getSlotSignupId());
		assertEquals(s.getSlotSignupId(), SlotSignup.loadByUserIdBlockId(student, b.getBlockId()).getSlotSignupId());
		// With no signup for this user and block, the result has id 0 and a null user id.
		SlotSignup blank = SlotSignup.loadByUserIdBlockId(owner, b.getBlockId());
		assertEquals(0, blank.getSlotSignupId());
		assertNull(blank.getUserId());

		loaded.setAdminComment("It's O'Brien's");
		loaded.setUpdatedByUserPk1(owner);
		loaded.save();
		SlotSignup edited = SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
		assertEquals("It's O'Brien's", edited.getAdminComment());
		assertEquals(owner, edited.getUpdatedByUserPk1());
		// Clears the comment in SQL so the next save runs with a null admin comment; the
		// updated-by user must still be stored.
		Fixture.exec("UPDATE wms_ss_slot SET admin_comment = NULL WHERE ss_slot_id = ?", s.getSlotSignupId());
		SlotSignup uncommented = SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
		uncommented.setUpdatedByUserPk1(student);
		uncommented.save();
		assertEquals(student, SlotSignup.loadBySlotSignupId(s.getSlotSignupId()).getUpdatedByUserPk1());

		SlotSignup listed = (SlotSignup) SlotSignupList.loadByBlockId(b.getBlockId()).get(0);
		// Rows from the list loader have an empty email, and findUserEmail looks it up for the
		// signup's user.
		assertEquals("", listed.getUserEmail());
		assertEquals("u" + student + "@example.test", listed.findUserEmail());
	}
}
