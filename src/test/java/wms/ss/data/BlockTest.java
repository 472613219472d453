package wms.ss.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static wms.ss.data.Fixture.at;
import static wms.ss.data.Fixture.block;
import static wms.ss.data.Fixture.sheet;
import static wms.ss.data.Fixture.signup;
import static wms.ss.data.Fixture.user;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class BlockTest {

	@Test
	void storesOnlyBlocksThatDoNotOverlap() throws Exception {
		int owner = user("Ann", "Owner");
		Framework f = sheet(owner, 0, "Overlaps");
		Block morning = block(owner, f, at(3, 9, 0), at(3, 10, 0), 2);
		Block noon = block(owner, f, at(3, 12, 0), at(3, 12, 30), 2);
		Block afternoon = block(owner, f, at(3, 13, 0), at(3, 14, 0), 2);
		Block touching = block(owner, f, at(3, 14, 0), at(3, 15, 0), 2);
		Block inside = block(owner, f, at(3, 13, 15), at(3, 13, 45), 2);
		Block covering = block(owner, f, at(3, 8, 0), at(3, 11, 0), 2);
		Block overlapping = block(owner, f, at(3, 14, 30), at(3, 15, 30), 2);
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
		assertEquals(0, Block.loadBySlotSignupId(-1).getBlockId());

		Block loaded = Block.loadByBlockId(b.getBlockId());
		assertEquals(List.of(owner, f.getFrameworkId(), 2), List.of(loaded.getOwnerUserPk1(), loaded.getFrameworkId(), loaded.getMaxSlots()));
		assertEquals(at(3, 9, 0), loaded.getStartDatetime());
		loaded.setStartDateOnly(2030, Calendar.JUNE, 6);
		loaded.setEndDateOnly(at(6, 23, 59));
		loaded.setMaxSlots(5);
		loaded.setAdminComment("Bring the 'draft'");
		loaded.save();

		Block edited = Block.loadByBlockId(b.getBlockId());
		assertEquals(at(6, 9, 0), edited.getStartDatetime());
		assertEquals(at(6, 10, 0), edited.getEndDatetime());
		assertEquals(5, edited.getMaxSlots());
		assertEquals("Bring the 'draft'", edited.getAdminComment());
		assertEquals("2030/06/06", edited.getBlockDateStr());
		assertEquals("9:00 AM-10:00 AM", edited.getBlockTimingStr());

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
		SlotSignup.deleteBySlotSignupId(signup(user("C", "Three"), b).getSlotSignupId());
		b.computeBlockUsage();
		assertEquals(2, b.getUsedSlots());
	}
}
