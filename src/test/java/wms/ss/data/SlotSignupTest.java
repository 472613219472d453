package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.ids;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.List;

import org.junit.jupiter.api.Test;

class SlotSignupTest {

	@Test
	void signsUpOnceAndRemovesTheSignup() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student");
		Block b = block(owner, sheet(owner, 0, "Once"), at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup first = signup(student, b);
		assertEquals(-1, signup(student, b).getSlotSignupId());
		assertEquals(ids(List.of(first)), ids(SlotSignupList.loadByBlockId(b.getBlockId())));

		SlotSignup.deleteBySlotSignupId(first.getSlotSignupId());
		assertEquals(0, SlotSignup.loadBySlotSignupId(first.getSlotSignupId()).getSlotSignupId());
		assertEquals(0, SlotSignupList.loadByBlockId(b.getBlockId()).size());
	}

	@Test
	void loadsAndEditsASignup() throws Exception {
		int owner = user("Ann", "Owner"), student = user("Cy", "Student"), gone = user("Old", "Gone");
		Block b = block(owner, sheet(owner, 0, "Edit"), at(3, 9, 0), at(3, 10, 0), 2);
		SlotSignup s = signup(student, b);
		SlotSignup inactive = signup(gone, b);
		Fixture.exec("UPDATE users SET row_status = 1 WHERE pk1 = ?", gone);

		SlotSignup loaded = SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
		assertEquals(List.of("u" + student, "Cy", "Student", "u" + student + "@example.test"),
				List.of(loaded.getUserId(), loaded.getUserFirstName(), loaded.getUserLastName(), loaded.getUserEmail()));
		assertEquals(0, SlotSignup.loadBySlotSignupId(inactive.getSlotSignupId()).getSlotSignupId());
		assertEquals(s.getSlotSignupId(), SlotSignup.loadByUserIdBlockId(student, b.getBlockId()).getSlotSignupId());
		SlotSignup blank = SlotSignup.loadByUserIdBlockId(owner, b.getBlockId());
		assertEquals(0, blank.getSlotSignupId());
		assertNull(blank.getUserId());

		loaded.setAdminComment("It's O'Brien's");
		loaded.setUpdatedByUserPk1(owner);
		loaded.save();
		SlotSignup edited = SlotSignup.loadBySlotSignupId(s.getSlotSignupId());
		assertEquals("It's O'Brien's", edited.getAdminComment());
		assertEquals(owner, edited.getUpdatedByUserPk1());

		SlotSignup listed = (SlotSignup) SlotSignupList.loadByBlockId(b.getBlockId()).get(0);
		assertEquals("", listed.getUserEmail());
		assertEquals("u" + student + "@example.test", listed.findUserEmail());
	}
}
